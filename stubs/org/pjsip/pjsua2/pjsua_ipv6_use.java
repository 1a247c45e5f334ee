/*
 * Stands in for pjsip's pjsua2 native library (not served here): whether an account's media uses IPv6.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_ipv6_use {
    public final static pjsua_ipv6_use PJSUA_IPV6_DISABLED = new pjsua_ipv6_use("PJSUA_IPV6_DISABLED", 0);
    public final static pjsua_ipv6_use PJSUA_IPV6_ENABLED = new pjsua_ipv6_use("PJSUA_IPV6_ENABLED", 1);

    private static pjsua_ipv6_use[] values = {
        PJSUA_IPV6_DISABLED, PJSUA_IPV6_ENABLED
    };

    private final String name;
    private final int value;

    private pjsua_ipv6_use(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjsua_ipv6_use swigToEnum(int swigValue) {
        for (pjsua_ipv6_use v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_ipv6_use.class + " with value " + swigValue);
    }
}
