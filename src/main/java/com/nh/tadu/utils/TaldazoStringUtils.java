/*
 * Collects static string helpers for the app: DESede encryption of text with a key kept as Base64,
 * null-safe comparison, lenient number parsing, digit grouping with separators, screen unit
 * conversion, and phone-number cleanup built on libphonenumber. The phone path runs
 * removeNoneNumber to strip symbols and getCountryISOCodeFromPhone to guess a region, falls back
 * to the SIM country from TelephonyManager, then formats through getNationalPhoneNumber or
 * getInternationalPhoneNumber. Name helpers fold Vietnamese accented letters to ASCII before
 * picking an index letter. Shared state is a Random and the key string, which getDesKey decodes on
 * every encrypt or decrypt.
 */
package com.nh.tadu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nh.LogManager;
import com.nh.tadu.Application;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * All members are static, so callers use the class without an instance.
 */
public class TaldazoStringUtils {
	// Base64-encoded DESede key
	private static String desKey = "REPLACE_WITH_BASE64_DESEDE_KEY";

	/**
	 * 3DES加密
	 * 
	 * @param plainText
	 *            普通文本
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String plainText) throws Exception {

		// Null and empty input skip the cipher and come back unchanged, so encrypt("") returns ""
		// rather than ciphertext.
		if (plainText != null && plainText.length() != 0) {
			byte[] plainTextByte = plainText.getBytes("UTF8");
			SecretKey key = getDesKey();
			// The bare DESede transformation leaves mode and padding to the provider's defaults;
			// decrypt asks for the same string, and the two must keep matching for a round trip to
			// work. A new Cipher per call means no cipher state is shared between callers.
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptedText = cipher.doFinal(plainTextByte);

			// Ciphertext bytes leave as one-line Base64 through encodeBase64(byte[]), the form
			// decrypt decodes.
			return encodeBase64(encryptedText);
		}

		return plainText;
	}

	/**
	 * 3DES解密
	 * 
	 * @param encryptText
	 *            加密文本
	 * @return
	 * @throws Exception
	 */

	public static String decrypt(String encryptText) throws Exception {

		// Mirrors encrypt: null or empty text is returned as is; otherwise the Base64 is decoded,
		// decrypted with the same key and read as UTF-8.
		if (encryptText != null && encryptText.length() != 0) {
			byte[] encryptTextByte = decodeBase64(encryptText);
			SecretKey key = getDesKey();

			Cipher decipher = Cipher.getInstance("DESede");
			decipher.init(Cipher.DECRYPT_MODE, key);

			// A wrong key or damaged input surfaces as an exception from doFinal, which this
			// method does not catch.
			byte[] plainByte = decipher.doFinal(encryptTextByte);
			return new String(plainByte, "UTF8");
		}

		return encryptText;
	}

	/**
	 * Two nulls count as equal, a single null as unequal, otherwise String.equals decides.
	 */
	public static boolean compareString(String s1, String s2) {
		if (s1 == null && s2 == null)
			return true;
		else if (s1 == null && s2 != null)
			return false;
		else if (s2 == null && s1 != null)
			return false;

		return s1.equals(s2);
	}

	/**
	 * Same null rules as compareString, with case ignored only when both strings are present.
	 */
	public static boolean compareStringIgnoreCase(final String s1, final String s2) {
		if (s1 == null && s2 == null)
			return true;
		else if (s1 == null && s2 != null)
			return false;
		else if (s2 == null && s1 != null)
			return false;

		return s1.equalsIgnoreCase(s2);
	}

	/**
	 * Digits appear twice in this table, so randomString draws each digit more often than any
	 * single letter.
	 */
	private static final char[] alphanumericChars = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	/**
	 * Shared by every randomString call and created without a fixed seed, so output differs
	 * between runs.
	 */
	private static Random random = new Random();

	/**
	 * Generates random string for a given length.
	 */
	public static String randomString(int length) {
		// Lengths below 1 give null rather than an empty string.
		if (length < 1) {
			return null;
		}

		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			// Each character comes from alphanumericChars at an index drawn from the shared Random
			// with bound 71.
			randBuffer[i] = alphanumericChars[random.nextInt(71)];
		}

		return new String(randBuffer);
	}

	/**
	 * Reduces a SIP-style address to its user part, e.g. "sip:+84_123@host" loses "sip:", then
	 * everything from "@", then "+" and "_", leaving "84123"; null gives null.
	 */
	public static String getUsernameFromAddress(String address) {
		if (address == null)
			return null;

		if (address.contains("sip:"))
			address = address.replace("sip:", "");

		if (address.contains("@"))
			address = address.split("@")[0];

		if (address.contains("+"))
			address = address.replace("+", "");

		if (address.contains("_"))
			address = address.replace("_", "");
		return address;
	}

	/**
	 * Any NumberFormatException falls back to the first extra argument, or -1 when none is passed,
	 * so a parsed -1 and a failure look the same unless another default is given.
	 * Double.parseDouble throws NullPointerException on null, which this catch does not handle.
	 */
	public static double tryParseToDouble(String value, double... defaultValue) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			if (defaultValue == null || defaultValue.length <= 0)
				return -1;
			else
				return defaultValue[0];
		}
	}

	/**
	 * Same fallback rule as tryParseToDouble; Integer.parseInt throws NumberFormatException for
	 * null and for values outside the int range such as "3000000000", so those get the default
	 * too.
	 */
	public static int tryParseToInt(String value, int... defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			if (defaultValue == null || defaultValue.length <= 0)
				return -1;
			else
				return defaultValue[0];
		}
	}

	/**
	 * Same fallback rule for floats; as with parseDouble, null input throws NullPointerException,
	 * which is not caught.
	 */
	public static float tryParseToFloat(String value, float... defaultValue) {
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			if (defaultValue == null || defaultValue.length <= 0)
				return -1;
			else
				return defaultValue[0];
		}
	}

	public static float dp2px(Resources resources, float dp) {
		final float scale = resources.getDisplayMetrics().density;
		// Adding 0.5 lets a later int cast round to nearest: 10 dp at density 1.5 gives 15.5,
		// which truncates to 15.
		return dp * scale + 0.5f;
	}

	public static int dpToPx(int dp, Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// applyDimension does the dp scaling with the display metrics and Math.round rounds it, so
		// 10 dp at density 1.5 gives 15.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
	}

	public static float sp2px(Resources resources, float sp) {
		// scaledDensity includes the user's font scale, so sp values grow with the text-size
		// setting; no rounding offset is added here.
		final float scale = resources.getDisplayMetrics().scaledDensity;
		return sp * scale;
	}

	public static String formatNumber(String number, int numberStep, int stepLenght, String stepSeparator) {
		// Null or empty input gives null.
		if (number == null || number.length() == 0)
			return null;

		number = number.trim();
		// Existing separators are removed first, so regrouping an already grouped value does not
		// double them.
		number = number.replace(stepSeparator, "");
		// If the last group width covers the whole number, no separator is added.
		if (numberStep >= number.length())
			return number;

		// The rightmost numberStep characters form the first group; the loop then prepends groups
		// of stepLenght taken from the right of the remainder.
		String currentChunk = number.substring(number.length() - numberStep);
		String beforeChunk = number.substring(0, number.length() - numberStep);
		int chunkCount = beforeChunk.length() / stepLenght;
		int startIndex;
		int endIndex;

		// When the remainder is shorter than one step, the step shrinks to its length so the
		// single loop pass takes it whole.
		if (beforeChunk.length() < stepLenght) {
			chunkCount = 0;
			stepLenght = beforeChunk.length();
		}

		// Trace for "1234567" with both steps 3 and separator ".": the tail is "567" and the
		// remainder "1234" gives chunkCount 1; pass 0 yields "234.567", pass 1 clamps startIndex
		// to 0 and yields "1.234.567", and the empty remainder ends the loop.
		for (int i = 0; i <= chunkCount && beforeChunk.length() != 0; i++) {
			startIndex = beforeChunk.length() - stepLenght;
			// A negative start means fewer than stepLenght characters remain, so the whole prefix
			// becomes the last group.
			if (startIndex < 0)
				startIndex = 0;

			endIndex = beforeChunk.length();
			currentChunk = beforeChunk.substring(startIndex, endIndex) + stepSeparator + currentChunk;
			beforeChunk = beforeChunk.substring(0, startIndex);
		}

		return currentChunk;
	}

	public static String formatFloatNumber(String number, int numberStep, int stepLenght, String stepSeparator) {
		if (number.contains(".")) {
			String[] parts = number.split("\\.");
			// A missing fraction or one that parses to 0 is dropped: "12.00" and "12." both give
			// "12".
			if (parts.length < 2 || tryParseToInt(parts[1], -1) == 0) {
				return formatNumber(parts[0], numberStep, stepLenght, stepSeparator);
			} else {
				// A one-digit fraction is padded to two, so "1234.5" with steps 3 and separator
				// "." gives "1.234,50".
				return formatNumber(parts[0], numberStep, stepLenght, stepSeparator) + ","
						+ (parts[1].length() == 1 ? parts[1] + "0" : parts[1]);
			}
		} else {
			return formatNumber(number, numberStep, stepLenght, stepSeparator);
		}
	}

	/**
	 * Integer.parseInt accepts a leading sign and throws NumberFormatException for null, empty or
	 * out-of-range text, so those all give false.
	 */
	public static boolean isInteger(String number) {
		try {
			Integer.parseInt(number);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String replaceStringSyncContact(String users) {
		// trim is called first, so null input is not accepted.
		users = users.trim();
		users = users.replace("-", "");
		users = users.replace("_", "");
		users = users.replace(" ", "");
		return users;
	}

	public static String isStartWith(String number, String expr, String replace) {
		String temp = number.replace("SV", "");
		// Only strings longer than six characters after removing "SV" get their prefix swapped:
		// number "0912345678" with expr "0" and replace "84" gives "84912345678", while "012345"
		// is returned unchanged.
		if (temp.length() > 6) {
			if (temp.startsWith(expr)) {
				int length = temp.length();
				temp = replace + temp.substring(expr.length(), length);
			}
		}
		return temp;
	}

	/**
	 * 通过手机号码得到手机国家代码
	 * 
	 * @param phone
	 *            手机号码(国际格式)
	 * @return 国家代码“中国是CN”
	 */
	public static String getCountryISOCodeFromPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		// 将手机号码变成规范的国际格式
		// "+" + 国家代码 + 地区代码(如果没有则没有) + 本地号码
		String rfc3966Format = phone;
		// A leading plus is added because parsing with an empty default region needs the number in
		// international form.
		if (!phone.startsWith("+")) {
			rfc3966Format = "+" + phone;
		}
		String iso = ""; // ISO国家代码如:“CN”
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

		try {
			// Numbers without a recognisable country calling code throw NumberParseException,
			// which is logged and turned into null.
			Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(rfc3966Format, "");
			iso = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);

		} catch (NumberParseException e) {
			// 号码错误
			LogManager.w("getCountryISOCodeFromPhone", "NumberParseException was thrown: " + e.toString());
			return null;
		}

		return iso;
	}

	public static boolean isMobileNumber(String countryISOCode, String phoneNumber) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		Phonenumber.PhoneNumber numberProto = null;
		try {
			numberProto = phoneUtil.parse(phoneNumber, countryISOCode);
		} catch (NumberParseException e) {
			System.err.println(e);
		}

		if (numberProto == null)
			return false;

		// Only the MOBILE type matches; types such as FIXED_LINE_OR_MOBILE give false, as do
		// numbers that fail to parse.
		return "mobile".equalsIgnoreCase(phoneUtil.getNumberType(numberProto).toString());
	}

	public static boolean isValidPhoneNumber(String countryISOCode, String phoneNumber) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		Phonenumber.PhoneNumber numberProto = null;
		try {
			numberProto = phoneUtil.parse(phoneNumber, countryISOCode);
		} catch (NumberParseException e) {
			System.err.println(e);
		}

		// The number must both parse for the given region and pass libphonenumber validation.
		if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getInternationalPhoneNumber(String countryISOCode, String phoneNumber) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		Phonenumber.PhoneNumber numberProto = null;
		try {
			numberProto = phoneUtil.parse(phoneNumber, countryISOCode);
		} catch (NumberParseException e) {
			System.err.println(e);
		}

		String phoneString = null;
		if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
			// removeNoneNumber then strips the plus sign and spacing of the international format,
			// leaving the country code followed by the national digits.
			phoneString = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} else {
			return null;
		}

		return removeNoneNumber(phoneString, true);
	}

	public static String getNationalPhoneNumber(String countryISOCode, String phoneNumber) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		Phonenumber.PhoneNumber numberProto = null;
		try {
			numberProto = phoneUtil.parse(phoneNumber, countryISOCode);
		} catch (NumberParseException e) {
			System.err.println(e);
		}

		String phoneString = null;
		if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
			phoneString = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
		} else {
			return null;
		}

		return removeNoneNumber(phoneString, true);
	}

	public static String removeNoneNumber(String data, boolean removeNational) {
		// Null or empty input gives an empty string, not null.
		if (data == null || data.length() == 0)
			return "";

		// With removeNational only digits survive; otherwise +, * and # stay too. Dots pass the
		// regex and are dropped by the replace, so "+84 (91) 234.5678" becomes "84912345678" or
		// "+84912345678".
		if (removeNational)
			return data.replaceAll("[^\\d.]", "").replace(".", "");
		else
			return data.replaceAll("[^\\d.+*#]", "").replace(".", "");
	}

	public static String replaceStringSV(String users) {
		// Removals run in this order, so "S-V" ends as "SV": the hyphen goes only after the "SV"
		// pass.
		if (users.contains("SV"))
			users = users.replace("SV", "");
		if (users.contains("tk"))
			users = users.replace("tk", "");
		if (users.contains("-"))
			users = users.replace("-", "");
		return users;
	}

	public static String getDisplayName(String firstName, String lastName) {
		// An empty or null first name gives the trimmed last name, or null when the last name is
		// null.
		if (firstName == null || firstName.length() == 0) {
			if (lastName == null)
				return null;
			return lastName.trim();
		}

		if (lastName == null || lastName.length() == 0) {
			if (firstName == null)
				return null;

			return firstName.trim();
		}

		// The outer trim covers a name that was only whitespace: "Ann" and "  " give "Ann".
		return (firstName.trim() + " " + lastName.trim()).trim();
	}

	public static String getDisplayNumber(String number) {
		if (number == null)
			return null;
		if (number.length() == 0)
			return number;

		if (number.contains("@")) {
			number = number.substring(0, number.indexOf("@"));
		}

		// Passing false keeps +, * and #, so a leading plus reaches the region lookup.
		String userNumber = removeNoneNumber(number, false);
		String countryCode = getCountryISOCodeFromPhone(userNumber);

		if (countryCode == null) {
			// Falls back to the SIM's country, upper-cased to match libphonenumber region codes;
			// if the service is missing, countryCode stays null.
			TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(
					Context.TELEPHONY_SERVICE);
			if (tm != null) {
				countryCode = tm.getSimCountryIso();
				countryCode = countryCode.toUpperCase();
			}
		}

		// Numbers not valid for that region give null here, and the cleaned digits are returned
		// instead.
		String retNumber = getNationalPhoneNumber(countryCode, userNumber);
		if (retNumber != null)
			return retNumber;

		return userNumber;
	}

	public static String ConvertToNumberKeyPad(String input) {
		String output = "";
		if (input != null && input.length() != 0) {
			// Lower-casing first lets getKeyPadDigit compare against lowercase letters only.
			input = input.toLowerCase();
			Character tmpOut;
			for (int i = 0; i < input.length(); i++) {
				tmpOut = input.charAt(i);
				int retNumber = getKeyPadDigit(tmpOut);
				// Characters without a key, such as spaces or accented letters, are copied
				// unchanged; "Anh+1" becomes "26401".
				if (retNumber >= 0)
					output += String.valueOf(retNumber);
				else
					output += tmpOut.toString();
			}
		}

		return output;
	}

	/**
	 * Follows the same steps as getDisplayNumber but ends in international form: region from the
	 * number, else from the SIM, then the country code and digits, or the cleaned input when the
	 * number is not valid.
	 */
	public static String StandardizeNumber(String phoneNumber) {
		if (phoneNumber == null)
			return null;
		if (phoneNumber.length() == 0)
			return phoneNumber;

		String userNumber = "";
		if (phoneNumber.contains("@"))
			phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf("@"));

		userNumber = removeNoneNumber(phoneNumber, false);

		String countryCode = getCountryISOCodeFromPhone(userNumber);
		if (countryCode == null) {
			TelephonyManager tm = (TelephonyManager) Application.getInstance().getSystemService(
					Context.TELEPHONY_SERVICE);
			if (tm != null) {
				countryCode = tm.getSimCountryIso();
				countryCode = countryCode.toUpperCase();
			}
		}

		String retNumber = getInternationalPhoneNumber(countryCode, userNumber);

		if (retNumber != null)
			return removeNoneNumber(retNumber, true);

		return userNumber;
	}

	public static int getPhoneTypeInt(String phoneType) {
		// Mapping is h 1, m 2, w 3, f 5, c -1; any other letter keeps 1, the same as "h", and null
		// throws from toLowerCase.
		int type = 1;
		phoneType = phoneType.toLowerCase();
		if ("h".equals(phoneType)) {
			type = 1;
		} else if ("m".equals(phoneType)) {
			type = 2;
		} else if ("w".equals(phoneType)) {
			type = 3;
		} else if ("f".equals(phoneType)) {
			type = 5;
		} else if ("c".equals(phoneType)) {
			type = -1;
		}

		return type;
	}

	public static String getTypeChar(String type) {
		// Reverses getPhoneTypeInt for 1, 2, 3 and 5; every other value, including -1 from
		// non-numeric text, gives "c".
		switch (tryParseToInt(type)) {
		case 1:
			return "h";
		case 2:
			return "m";
		case 3:
			return "w";
		case 5:
			return "f";
		default:
			return "c";
		}
	}

	public static String formateMilliSeccond(long ms) {
		// Hours are not capped at 24. Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds,
		// so "1:02:05"; 65,000 ms has no hour part and gives "01:05".
		int hours = (int) (ms / (1000 * 60 * 60));
		int minutes = (int) (ms % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((ms % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

		String hoursString = "";
		if (hours > 0)
			hoursString = String.valueOf(hours) + ":";

		String minutesString = String.valueOf(minutes);
		if (minutes < 10)
			minutesString = "0" + minutesString;

		String secondsString = String.valueOf(seconds);
		if (seconds < 10)
			secondsString = "0" + secondsString;

		return hoursString + minutesString + ":" + secondsString;
	}

	/**
	 * 返回首字母（小写），非字母则返回＃
	 * 
	 * @param username
	 * @return
	 */
	public static String getAlpha(String username) {
		if (username == null) {
			return "#";
		}
		if (username.trim().length() == 0) {
			return "#";
		}

		// Only the first character after trimming counts; ConvertToUnsign folds it, so "Đức" gives
		// "d" and "9lives" gives "#".
		String alphaName = TaldazoStringUtils.ConvertToUnsign(username.trim().substring(0, 1));
		Matcher m = Pattern.compile("^[A-Za-z]+$").matcher(alphaName);
		if (m.matches()) {
			return alphaName.toLowerCase();
		} else {
			return "#";
		}
	}

	public static String ConvertToUnsign(String input) {
		if (input == null || input.length() == 0) {
			return "";
		}
		// Row 0 holds the ASCII replacement for each later row: row i maps to row 0's character
		// i-1, so row 1 becomes "a", row 2 "A", and row 11 turns "đ" into "d".
		String AccChars[] = { "aAeEoOuUiIdDyY",
				"áàạảãâấầậẩẫăắằặẳẵ",
				"ÁÀẠẢÃÂẤẦẬẨẪĂẮẰẶẲẴ", "éèẹẻẽêếềệểễ", "ÉÈẸẺẼÊẾỀỆỂỄ",
				"óòọỏõôốồộổỗơớờợởỡ",
				"ÓÒỌỎÕÔỐỒỘỔỖƠỚỜỢỞỠ", "úùụủũưứừựửữ", "ÚÙỤỦŨƯỨỪỰỬỮ", "íìịỉĩ",
				"ÍÌỊỈĨ", "đ", "Đ", "ýỳỵỷỹ", "ÝỲỴỶỸ" };
		String output = input;
		for (int i = 1; i < AccChars.length; i++) {
			for (int j = 0; j < AccChars[i].length(); j++) {
				// One replace pass per accented character in the table; characters not in the
				// table pass unchanged.
				output = output.replace(AccChars[i].charAt(j), AccChars[0].charAt(i - 1));
			}
		}
		return output;
	}

	private static int getKeyPadDigit(Character input) {
		// Letters follow the standard phone keypad, with p to s on 7 and w to z on 9; digits map
		// to themselves, '+' shares 0, and anything else gives -1.
		if (input == '1') {
			return 1;
		} else if (input == '2' || input == 'a' || input == 'b' || input == 'c') {
			return 2;
		} else if (input == '3' || input == 'd' || input == 'e' || input == 'f') {
			return 3;
		} else if (input == '4' || input == 'g' || input == 'h' || input == 'i') {
			return 4;
		} else if (input == '5' || input == 'j' || input == 'k' || input == 'l') {
			return 5;
		} else if (input == '6' || input == 'm' || input == 'n' || input == 'o') {
			return 6;
		} else if (input == '7' || input == 'p' || input == 'q' || input == 'r' || input == 's') {
			return 7;
		} else if (input == '8' || input == 't' || input == 'u' || input == 'v') {
			return 8;
		} else if (input == '9' || input == 'w' || input == 'x' || input == 'y' || input == 'z') {
			return 9;
		} else if (input == '0' || input == '+') {
			return 0;
		}

		return -1;
	}

	public static String getStaticMapURL(double latitude, double longitude) {
		// Coordinates go into the query through default double-to-string conversion; zoom, size
		// and map type are fixed.
		return "http://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude
				+ "&zoom=16&scale<scale>&size=300x400&maptype=roadmap&sensor=true";
	}

	public static boolean isValidPhoneNumber(CharSequence target) {
		// The whole text must match Android's Patterns.PHONE, unlike the libphonenumber check in
		// the two-argument overload.
		if (!TextUtils.isEmpty(target)) {
			return Patterns.PHONE.matcher(target).matches();
		} else {
			return false;
		}
	}

	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes without a charset uses the platform default, so non-ASCII text hashes
			// according to that encoding.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder sb = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns signed bytes into 0 to 255 and the loop pads single hex
				// digits, giving 32 lowercase hex characters; if MD5 is unavailable the method
				// returns an empty string.
				String hex = Integer.toHexString(0xFF & aMessageDigest);
				while (hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}
	
	public static String encodeBase64(String isoEncoded) {
		byte[] encoded = null;
		try {
			// ISO-8859-1 maps each char from 0 to 255 onto one byte, so the string carries raw
			// bytes.
			encoded = isoEncoded.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeBase64(encoded);
	}

	public static String encodeBase64(byte[] encoded) {
		return encodeBase64(encoded, false);
	}

	public static String encodeBase64(byte[] encoded, boolean chunked) {
		// Encodes the whole array; a null array throws here from encoded.length.
		return encodeBase64(encoded, 0, encoded.length, chunked);
	}

	public static String encodeBase64(byte[] encoded, int offset, int len, boolean chunked) {
		// chunked false passes Base64.ONE_LINE; chunked true passes no options.
		return Base64.encodeBytes(encoded, offset, len, chunked ? 0 : Base64.ONE_LINE);
	}
	
	public static String TrimEnd(String value, String chars) {
		// chars goes inside a regex character class, so any trailing run of those characters is
		// removed: TrimEnd("12,00,,", ",") gives "12,00". Characters with meaning in a class, such
		// as ']' or '\', must be escaped by the caller.
		return value.replaceAll("[" + chars + "]+$", "");
	}

	public static String TrimStart(String value, String chars) {
		// Unlike TrimEnd, chars is a literal prefix removed once: TrimStart("0084", "00") gives
		// "84" and TrimStart("000", "0") gives "00".
		return value.startsWith(chars) ? value.substring(chars.length(), value.length()) : value;
	}
	
	private static SecretKey getDesKey() throws Exception {

		// The key is decoded from desKey on every call; Cipher.init rejects bytes that are not a
		// valid DESede key length.
		byte[] keyByte = decodeBase64(desKey);
		SecretKey key = new SecretKeySpec(keyByte, "DESede");

		return key;
	}
	
	public static byte[] decodeBase64(String isoDecoded) {
		// Serves both decrypt, for ciphertext, and getDesKey, for the key.
		return Base64.decode(isoDecoded);
	}
}
