/*
 * Parses and formats dates, reads the system date-format and 12/24-hour settings through the
 * Application instance, and builds human-readable labels. timestampToHumanDate checks isToday and
 * then isYesterday, both built on isSameDay, and falls back to getSystemFormat. Every method
 * creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.nh.tadu.utils;

import android.provider.Settings;
import android.text.TextUtils;

import com.nh.LogManager;
import com.nh.tadu.Application;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TaldazoDateTimeUtils {
    /**
     * On any parse failure the current date and time is returned instead of null, so callers
     * cannot tell failure from success.
     */
    public static Date getDateFromString(String value, String dateformat) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(dateformat, Locale.getDefault());
        Date convertedCurrentDate = new Date();
        try {
            convertedCurrentDate = simpleDate.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertedCurrentDate;
    }

    // Formats a millisecond timestamp with the given pattern, in the default locale and time zone.
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Uses the user's DATE_FORMAT system setting when it is set. A null or empty setting falls
     * back to the locale's medium date format for the app context.
     */
    public static DateFormat getSystemFormat() {
        String format = Settings.System.getString(Application.getInstance().getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat dateFormat;
        if (TextUtils.isEmpty(format)) {
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(Application.getInstance().getApplicationContext());
        } else {
            dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        }
        return dateFormat;
    }

    /**
     * Prints the instant as UTC wall-clock text and then parses that text as local time. In a
     * UTC+7 zone, 10:00 UTC becomes 10:00 local, so the result is 7 hours earlier. Milliseconds
     * are dropped because the pattern stops at seconds, and a parse failure returns 0.
     */
    public static long getUTCTimeStamp(long timstamp) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        LogManager.d(Application.class, utcFormat.format(new Date(timstamp)));
        SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long currenttime = 0;
        try {
            Date convertedCurrentDate = localFormat.parse(utcFormat.format(new Date(timstamp)));
            currenttime = convertedCurrentDate.getTime();
        } catch (ParseException e) {
            // handle exception
            e.printStackTrace();
        }

        return currenttime;
    }

    /**
     * Only the setting "24" gives true; "12" or an unset (null) value gives false.
     */
    public static boolean is24Hour() {
        String value = Settings.System.getString(Application.getInstance().getContentResolver(), Settings.System.TIME_12_24);
        if ("24".equalsIgnoreCase(value))
            return true;
        else
            return false;
    }

    /**
     * Era, year and day of year together identify one calendar day. A null on either side gives
     * false.
     */
    public static boolean isSameDay(Calendar date1, Calendar date2) {
        return date1 != null && date2 != null
                && date1.get(Calendar.ERA) == date2.get(Calendar.ERA)
                && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

    // Verify if is the same day of now
    public static boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance());
    }

    // Verify if is  the same day of yesterday
    public static boolean isYesterday(Calendar date) {
        Calendar yesterday = Calendar.getInstance();
        // Subtracting a day rolls across month and year edges, so 1 January gives 31 December of
        // the previous year.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(date, yesterday);
    }

    // Convert a date to "Today", "Yesterday" or the system date format.
    public static String timestampToHumanDate(Calendar date) {
        if (isToday(date)) {
            return "Today";
        } else if (isYesterday(date)) {
            return "Yesterday";
        } else {
            // Any date other than today or yesterday is shown with the system date format. The two
            // labels are fixed English strings.
            return getSystemFormat().format(date.getTime());
        }
    }

    /**
     * Gives only the time of day, never the date, so callers pair it with timestampToHumanDate for
     * older items.
     */
    public static String timestampToHumanTimer(Calendar date) {
        final long past = date.getTime().getTime();
        final long current = Calendar.getInstance().getTime().getTime();

        String timestampMessage = "";
        long milliseconds = current - past;
        // The window covers both directions: 30 seconds ago or 30 seconds ahead both give "Just
        // now", while 90 seconds gives a clock time.
        if (milliseconds < 60 * 1000 && milliseconds > -60 * 1000) { //Less than 1 minute
            timestampMessage = "Just now";
        } else {
            SimpleDateFormat sdf;
            // "HH:mm" gives 14:05; "hh:mm aa" gives 02:05 PM.
            if (TaldazoDateTimeUtils.is24Hour())
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            else
                sdf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            timestampMessage = sdf.format(date.getTime());
        }

        return timestampMessage;
    }
}
