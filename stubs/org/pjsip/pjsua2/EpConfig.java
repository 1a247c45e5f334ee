/*
 * Stands in for pjsip's pjsua2 native library (not served here): the settings of the endpoint.
 */
package org.pjsip.pjsua2;

public class EpConfig {
    private final LogConfig logConfig = new LogConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }
}
