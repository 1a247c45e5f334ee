/*
 * Stands in for pjsip's pjsua2 native library (not served here): the media settings of an account.
 */
package org.pjsip.pjsua2;

public class AccountMediaConfig {
    private pjsua_ipv6_use ipv6Use = pjsua_ipv6_use.PJSUA_IPV6_DISABLED;

    public void setIpv6Use(pjsua_ipv6_use value) {
        ipv6Use = value;
    }

    public pjsua_ipv6_use getIpv6Use() {
        return ipv6Use;
    }
}
