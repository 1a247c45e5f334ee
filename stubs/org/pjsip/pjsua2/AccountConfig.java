/*
 * Stands in for pjsip's pjsua2 native library (not served here): the settings of a SIP account.
 */
package org.pjsip.pjsua2;

public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountPresConfig presConfig = new AccountPresConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();
    private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public void setIdUri(String value) {
        idUri = value;
    }

    public String getIdUri() {
        return idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountPresConfig getPresConfig() {
        return presConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }
}
