/*
 * Looks up a currency's display symbol from a locale or a currency code, and keeps lookup errors
 * from reaching the caller.
 */
package com.nh.tadu.utils;

import com.nh.LogManager;

import java.util.Currency;
import java.util.Locale;

public class CurrencyUtils {
    /**
     * Any failure, including a null locale or one with no country, gives an empty string.
     */
    public static String getCurrencySynbol(Locale currencyLocale) {
        try {
            LogManager.v("Locale", currencyLocale.toString());
            Currency currency = Currency.getInstance(currencyLocale);
            return currency.getSymbol();
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * An unknown code gives back the code itself.
     */
    public static String getCurrencySynbol(String currencyCode) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            return currency.getSymbol();
        } catch (Exception e) { LogManager.e("Taldazo Utils", e);}
        return currencyCode;
    }
}
