/*
 * Stands in for pjsip's pjsua2 native library (not served here): how DTMF digits are sent: in the audio stream (RFC 2833) or as SIP INFO.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_dtmf_method {
    public final static pjsua_dtmf_method PJSUA_DTMF_METHOD_RFC2833 = new pjsua_dtmf_method("PJSUA_DTMF_METHOD_RFC2833", 0);
    public final static pjsua_dtmf_method PJSUA_DTMF_METHOD_SIP_INFO = new pjsua_dtmf_method("PJSUA_DTMF_METHOD_SIP_INFO", 1);

    private static pjsua_dtmf_method[] values = {
        PJSUA_DTMF_METHOD_RFC2833, PJSUA_DTMF_METHOD_SIP_INFO
    };

    private final String name;
    private final int value;

    private pjsua_dtmf_method(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjsua_dtmf_method swigToEnum(int swigValue) {
        for (pjsua_dtmf_method v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_dtmf_method.class + " with value " + swigValue);
    }
}
