/*
 * Stands in for pjsip's pjsua2 native library (not served here): a call. The operations are
 * checked at once and carried out on the library's worker thread, which also calls onCallState
 * and onCallMediaState, as the library does. The other side is the in-process PBX (Pbx).
 */
package org.pjsip.pjsua2;

public class Call {
    final Account account;
    int id;
    Pbx.Session session;
    boolean deleted;

    /**
     * callId of a call the library announced (onIncomingCall) binds this object to it; any
     * other id gives a new call, placed with makeCall.
     */
    public Call(Account acc, int callId) {
        account = acc;
        id = callId;
        Pbx.bind(this, callId);
    }

    public int getId() {
        synchronized (Pbx.LOCK) {
            return id;
        }
    }

    /**
     * True until the call has ended and its last state callback has run.
     */
    public boolean isActive() {
        return Pbx.isActive(this);
    }

    public CallInfo getInfo() {
        return Pbx.info(this);
    }

    /**
     * dstUri is sip:&lt;extension&gt;@&lt;host&gt;[:port].
     */
    public void makeCall(String dstUri, CallOpParam prm) {
        Pbx.makeCall(this, dstUri);
    }

    /**
     * 1xx keeps an incoming call ringing, 2xx answers it, any higher code rejects it.
     */
    public void answer(CallOpParam prm) {
        Pbx.answerCall(this, prm.getStatusCode());
    }

    /**
     * Cancels, rejects (with the given code, 603 when none) or ends the call.
     */
    public void hangup(CallOpParam prm) {
        Pbx.hangupCall(this, prm.getStatusCode());
    }

    public void setHold(CallOpParam prm) {
        Pbx.holdCall(this);
    }

    /**
     * With the PJSUA_CALL_UNHOLD flag in prm's options, a held call becomes active again.
     */
    public void reinvite(CallOpParam prm) {
        Pbx.reinviteCall(this, (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0);
    }

    public void xfer(String dest, CallOpParam prm) {
        Pbx.xferCall(this, dest);
    }

    public void sendDtmf(CallSendDtmfParam param) {
        Pbx.sendDtmf(this, param.getDigits(), param.getMethod());
    }

    /**
     * The call's medium at index, or null when there is none.
     */
    public Media getMedia(int medIdx) {
        return Pbx.media(this, medIdx);
    }

    public AudioMedia getAudioMedia(int medIdx) {
        Media m = Pbx.media(this, medIdx);
        if (!(m instanceof AudioMedia)) {
            throw new IllegalArgumentException("No audio media at index " + medIdx);
        }
        return (AudioMedia) m;
    }

    /**
     * Calls here carry audio only.
     */
    public void vidSetStream(pjsua_call_vid_strm_op op, CallVidSetStreamParam param) {
        throw new IllegalStateException("Call " + getId() + " has no video stream");
    }

    public String dump(boolean withMedia, String indent) {
        return Pbx.dump(this, withMedia, indent);
    }

    /**
     * Frees this object: no more callbacks reach it, and a call still going is hung up.
     */
    public void delete() {
        Pbx.unbind(this);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }
}
