/*
 * Stands in for pjsip's pjsua2 native library (not served here): flags of a call operation (CallSetting.setFlag takes their swigValue).
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_call_flag {
    public final static pjsua_call_flag PJSUA_CALL_UNHOLD = new pjsua_call_flag("PJSUA_CALL_UNHOLD", 1);

    private static pjsua_call_flag[] values = {
        PJSUA_CALL_UNHOLD
    };

    private final String name;
    private final int value;

    private pjsua_call_flag(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjsua_call_flag swigToEnum(int swigValue) {
        for (pjsua_call_flag v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_call_flag.class + " with value " + swigValue);
    }
}
