/*
 * Stands in for pjsip's pjsua2 native library (not served here): the SIP settings of an account (credentials, outbound proxies).
 */
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }
}
