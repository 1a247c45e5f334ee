/*
 * Stands in for pjsip's pjsua2 native library (not served here): INVITE session states, in the order they are passed.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsip_inv_state extends SwigEnum {
    public final static pjsip_inv_state PJSIP_INV_STATE_NULL = new pjsip_inv_state("PJSIP_INV_STATE_NULL", 0);
    public final static pjsip_inv_state PJSIP_INV_STATE_CALLING = new pjsip_inv_state("PJSIP_INV_STATE_CALLING", 1);
    public final static pjsip_inv_state PJSIP_INV_STATE_INCOMING = new pjsip_inv_state("PJSIP_INV_STATE_INCOMING", 2);
    public final static pjsip_inv_state PJSIP_INV_STATE_EARLY = new pjsip_inv_state("PJSIP_INV_STATE_EARLY", 3);
    public final static pjsip_inv_state PJSIP_INV_STATE_CONNECTING = new pjsip_inv_state("PJSIP_INV_STATE_CONNECTING", 4);
    public final static pjsip_inv_state PJSIP_INV_STATE_CONFIRMED = new pjsip_inv_state("PJSIP_INV_STATE_CONFIRMED", 5);
    public final static pjsip_inv_state PJSIP_INV_STATE_DISCONNECTED = new pjsip_inv_state("PJSIP_INV_STATE_DISCONNECTED", 6);

    private pjsip_inv_state(String name, int value) {
        super(name, value);
    }
}
