/*
 * Stands in for pjsip's pjsua2 native library (not served here): one log line handed to the LogWriter.
 */
package org.pjsip.pjsua2;

public class LogEntry {
    private final String msg;

    LogEntry(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
