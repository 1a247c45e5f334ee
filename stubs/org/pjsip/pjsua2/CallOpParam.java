/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of a call operation (make, answer, hang up, hold).
 */
package org.pjsip.pjsua2;

public class CallOpParam {
    private final CallSetting opt;
    private final SipTxOption txOption = new SipTxOption();
    private pjsip_status_code statusCode = pjsip_status_code.PJSIP_SC_NULL;

    public CallOpParam() {
        this(false);
    }

    public CallOpParam(boolean useDefaultCallSetting) {
        opt = new CallSetting(useDefaultCallSetting);
    }

    public CallSetting getOpt() {
        return opt;
    }

    public SipTxOption getTxOption() {
        return txOption;
    }

    public void setStatusCode(pjsip_status_code value) {
        statusCode = value;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }
}
