/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of the incoming call callback.
 */
package org.pjsip.pjsua2;

public class OnIncomingCallParam {
    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
