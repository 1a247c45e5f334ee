/*
 * Stands in for pjsip's pjsua2 native library (not served here): how DTMF digits are sent: in the audio stream (RFC 2833) or as SIP INFO.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_dtmf_method extends SwigEnum {
    public final static pjsua_dtmf_method PJSUA_DTMF_METHOD_RFC2833 = new pjsua_dtmf_method("PJSUA_DTMF_METHOD_RFC2833", 0);
    public final static pjsua_dtmf_method PJSUA_DTMF_METHOD_SIP_INFO = new pjsua_dtmf_method("PJSUA_DTMF_METHOD_SIP_INFO", 1);

    private pjsua_dtmf_method(String name, int value) {
        super(name, value);
    }
}
