package com.nh.tadu.utils;

/**
 * Base64 codec used by TaldazoStringUtils. The work is handed on to the platform's
 * android.util.Base64.
 */
public class Base64 {
    /**
     * Option bit for output on one line, with no line breaks.
     */
    public static final int ONE_LINE = 8;

    /**
     * Encodes len bytes of source from offset. With ONE_LINE in options the result has no line
     * breaks; without it, lines are wrapped at 76 characters.
     */
    public static String encodeBytes(byte[] source, int offset, int len, int options) {
        int flags = (options & ONE_LINE) != 0 ? android.util.Base64.NO_WRAP : android.util.Base64.DEFAULT;
        return new String(android.util.Base64.encode(source, offset, len, flags));
    }

    /**
     * Line breaks and other whitespace in s are skipped. Text that is not Base64 throws an
     * IllegalArgumentException.
     */
    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
