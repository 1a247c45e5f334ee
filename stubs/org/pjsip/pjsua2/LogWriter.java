/*
 * Stands in for pjsip's pjsua2 native library (not served here): the receiver of the library's log; the app overrides write.
 */
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
