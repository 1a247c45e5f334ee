/*
 * Stands in for pjsip's pjsua2 native library (not served here): whether an account's media uses IPv6.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_ipv6_use extends SwigEnum {
    public final static pjsua_ipv6_use PJSUA_IPV6_DISABLED = new pjsua_ipv6_use("PJSUA_IPV6_DISABLED", 0);
    public final static pjsua_ipv6_use PJSUA_IPV6_ENABLED = new pjsua_ipv6_use("PJSUA_IPV6_ENABLED", 1);

    private static pjsua_ipv6_use[] values = {
        PJSUA_IPV6_DISABLED, PJSUA_IPV6_ENABLED
    };

    private pjsua_ipv6_use(String name, int value) {
        super(name, value);
    }

    public static pjsua_ipv6_use swigToEnum(int swigValue) {
        for (pjsua_ipv6_use v : values) {
            if (v.swigValue() == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_ipv6_use.class + " with value " + swigValue);
    }
}
