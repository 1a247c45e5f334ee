/*
 * Stands in for pjsip's pjsua2 native library (not served here): flags of a call operation (CallSetting.setFlag takes their swigValue).
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_call_flag extends SwigEnum {
    public final static pjsua_call_flag PJSUA_CALL_UNHOLD = new pjsua_call_flag("PJSUA_CALL_UNHOLD", 1);

    private pjsua_call_flag(String name, int value) {
        super(name, value);
    }
}
