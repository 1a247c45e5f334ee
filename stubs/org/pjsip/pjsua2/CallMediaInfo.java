/*
 * Stands in for pjsip's pjsua2 native library (not served here): one media stream of a call, as seen by CallInfo.
 */
package org.pjsip.pjsua2;

public class CallMediaInfo {
    private final long index;
    private final pjmedia_type type;
    private final pjsua_call_media_status status;

    CallMediaInfo(long index, pjmedia_type type, pjsua_call_media_status status) {
        this.index = index;
        this.type = type;
        this.status = status;
    }

    public long getIndex() {
        return index;
    }

    public pjmedia_type getType() {
        return type;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }

    /**
     * There is no video here, so no window.
     */
    public int getVideoIncomingWindowId() {
        return pjsua2Constants.INVALID_ID;
    }

    public int getVideoCapDev() {
        return pjsua2Constants.INVALID_ID;
    }
}
