/*
 * Stands in for pjsip's pjsua2 native library (not served here): the state of a call's media stream.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_call_media_status extends SwigEnum {
    public final static pjsua_call_media_status PJSUA_CALL_MEDIA_NONE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_NONE", 0);
    public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ACTIVE = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ACTIVE", 1);
    public final static pjsua_call_media_status PJSUA_CALL_MEDIA_LOCAL_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_LOCAL_HOLD", 2);
    public final static pjsua_call_media_status PJSUA_CALL_MEDIA_REMOTE_HOLD = new pjsua_call_media_status("PJSUA_CALL_MEDIA_REMOTE_HOLD", 3);
    public final static pjsua_call_media_status PJSUA_CALL_MEDIA_ERROR = new pjsua_call_media_status("PJSUA_CALL_MEDIA_ERROR", 4);

    private pjsua_call_media_status(String name, int value) {
        super(name, value);
    }
}
