/*
 * Stands in for pjsip's pjsua2 native library (not served here): the registration settings of an account.
 */
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";
    private SipHeaderVector headers = new SipHeaderVector();
    private long timeoutSec = 300;

    public void setRegistrarUri(String value) {
        registrarUri = value;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setHeaders(SipHeaderVector value) {
        headers = value;
    }

    public SipHeaderVector getHeaders() {
        return headers;
    }

    /**
     * How long a registration lasts, in seconds.
     */
    public long getTimeoutSec() {
        return timeoutSec;
    }
}
