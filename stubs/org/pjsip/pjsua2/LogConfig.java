/*
 * Stands in for pjsip's pjsua2 native library (not served here): the log settings of the endpoint.
 */
package org.pjsip.pjsua2;

public class LogConfig {
    private long level = 5;
    private long consoleLevel = 4;
    private LogWriter writer;

    public void setLevel(long value) {
        level = value;
    }

    /**
     * Messages up to this level go to the writer.
     */
    public void setConsoleLevel(long value) {
        consoleLevel = value;
    }

    public long getConsoleLevel() {
        return consoleLevel;
    }

    public void setWriter(LogWriter value) {
        writer = value;
    }

    public LogWriter getWriter() {
        return writer;
    }
}
