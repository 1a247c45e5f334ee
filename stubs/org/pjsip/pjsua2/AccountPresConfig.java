/*
 * Stands in for pjsip's pjsua2 native library (not served here): the presence settings of an account.
 */
package org.pjsip.pjsua2;

public class AccountPresConfig {
    private SipHeaderVector headers = new SipHeaderVector();

    public void setHeaders(SipHeaderVector value) {
        headers = value;
    }

    public SipHeaderVector getHeaders() {
        return headers;
    }
}
