/*
 * Stands in for pjsip's pjsua2 native library (not served here): the DTMF digits to send and how.
 */
package org.pjsip.pjsua2;

public class CallSendDtmfParam {
    private String digits = "";
    private pjsua_dtmf_method method = pjsua_dtmf_method.PJSUA_DTMF_METHOD_RFC2833;

    public void setDigits(String value) {
        digits = value;
    }

    public String getDigits() {
        return digits;
    }

    public void setMethod(pjsua_dtmf_method value) {
        method = value;
    }

    public pjsua_dtmf_method getMethod() {
        return method;
    }
}
