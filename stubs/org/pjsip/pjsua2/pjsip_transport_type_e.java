/*
 * Stands in for pjsip's pjsua2 native library (not served here): SIP transport types.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsip_transport_type_e {
    public final static pjsip_transport_type_e PJSIP_TRANSPORT_UDP = new pjsip_transport_type_e("PJSIP_TRANSPORT_UDP", 1);
    public final static pjsip_transport_type_e PJSIP_TRANSPORT_TCP = new pjsip_transport_type_e("PJSIP_TRANSPORT_TCP", 2);
    public final static pjsip_transport_type_e PJSIP_TRANSPORT_TLS = new pjsip_transport_type_e("PJSIP_TRANSPORT_TLS", 3);

    private static pjsip_transport_type_e[] values = {
        PJSIP_TRANSPORT_UDP, PJSIP_TRANSPORT_TCP, PJSIP_TRANSPORT_TLS
    };

    private final String name;
    private final int value;

    private pjsip_transport_type_e(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjsip_transport_type_e swigToEnum(int swigValue) {
        for (pjsip_transport_type_e v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsip_transport_type_e.class + " with value " + swigValue);
    }
}
