/*
 * Stands in for pjsip's pjsua2 native library (not served here): the side of a call: UAC placed it, UAS received it.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsip_role_e extends SwigEnum {
    public final static pjsip_role_e PJSIP_ROLE_UAC = new pjsip_role_e("PJSIP_ROLE_UAC", 0);
    public final static pjsip_role_e PJSIP_ROLE_UAS = new pjsip_role_e("PJSIP_ROLE_UAS", 1);

    private pjsip_role_e(String name, int value) {
        super(name, value);
    }
}
