/*
 * Stands in for pjsip's pjsua2 native library (not served here): a snapshot of a call's state, taken by Call.getInfo().
 */
package org.pjsip.pjsua2;

/**
 * Carries fewer fields than pjsua2's CallInfo, which also holds the account id, the call setting
 * and the remote offer's media counts; those getters do not exist in this stub.
 */
public class CallInfo {
    private final int id;
    private final pjsip_role_e role;
    private final String localUri;
    private final String remoteUri;
    private final String callIdString;
    private final pjsip_inv_state state;
    private final String stateText;
    private final pjsip_status_code lastStatusCode;
    private final String lastReason;
    private final TimeVal connectDuration;
    private final TimeVal totalDuration;
    private final CallMediaInfoVector media;

    CallInfo(int id, pjsip_role_e role, String localUri, String remoteUri, String callIdString,
             pjsip_inv_state state, String stateText, pjsip_status_code lastStatusCode, String lastReason,
             TimeVal connectDuration, TimeVal totalDuration, CallMediaInfoVector media) {
        this.id = id;
        this.role = role;
        this.localUri = localUri;
        this.remoteUri = remoteUri;
        this.callIdString = callIdString;
        this.state = state;
        this.stateText = stateText;
        this.lastStatusCode = lastStatusCode;
        this.lastReason = lastReason;
        this.connectDuration = connectDuration;
        this.totalDuration = totalDuration;
        this.media = media;
    }

    public int getId() {
        return id;
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    /**
     * The SIP Call-ID of the dialog, unique per call.
     */
    public String getCallIdString() {
        return callIdString;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    /**
     * Time since the call was answered; zero until then.
     */
    public TimeVal getConnectDuration() {
        return connectDuration;
    }

    public TimeVal getTotalDuration() {
        return totalDuration;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
