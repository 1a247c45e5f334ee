/*
 * Stands in for pjsip's pjsua2 native library (not served here): the side of a call: UAC placed it, UAS received it.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsip_role_e {
    public final static pjsip_role_e PJSIP_ROLE_UAC = new pjsip_role_e("PJSIP_ROLE_UAC", 0);
    public final static pjsip_role_e PJSIP_ROLE_UAS = new pjsip_role_e("PJSIP_ROLE_UAS", 1);

    private static pjsip_role_e[] values = {
        PJSIP_ROLE_UAC, PJSIP_ROLE_UAS
    };

    private final String name;
    private final int value;

    private pjsip_role_e(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjsip_role_e swigToEnum(int swigValue) {
        for (pjsip_role_e v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_role_e.class + " with value " + swigValue);
    }
}
