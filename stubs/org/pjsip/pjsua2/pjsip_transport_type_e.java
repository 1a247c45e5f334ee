/*
 * Stands in for pjsip's pjsua2 native library (not served here): SIP transport types.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsip_transport_type_e extends SwigEnum {
    public final static pjsip_transport_type_e PJSIP_TRANSPORT_UDP = new pjsip_transport_type_e("PJSIP_TRANSPORT_UDP", 1);
    public final static pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);
    public final static pjsip_transport_type_e PJSIP_TRANSPORT_TLS = new pjsip_transport_type_e("PJSIP_TRANSPORT_TLS", 3);

    private pjsip_transport_type_e(String name, int value) {
        super(name, value);
    }
}
