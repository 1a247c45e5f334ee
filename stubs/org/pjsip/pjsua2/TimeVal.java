/*
 * Stands in for pjsip's pjsua2 native library (not served here): a time span in seconds and the milliseconds left over.
 */
package org.pjsip.pjsua2;

public class TimeVal {
    private final int sec;
    private final int msec;

    TimeVal(long millis) {
        sec = (int) (millis / 1000);
        msec = (int) (millis % 1000);
    }

    public int getSec() {
        return sec;
    }

    public int getMsec() {
        return msec;
    }
}
