/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of the registration state callback.
 */
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final pjsip_status_code code;
    private final String reason;
    private final int expiration;

    OnRegStateParam(pjsip_status_code code, String reason, int expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Seconds the registration lasts; 0 after un-registering.
     */
    public int getExpiration() {
        return expiration;
    }
}
