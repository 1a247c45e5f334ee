/*
 * Stands in for pjsip's pjsua2 native library (not served here): video stream operations.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_call_vid_strm_op extends SwigEnum {
    public final static pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_START_TRANSMIT = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_START_TRANSMIT", 5);
    public final static pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_STOP_TRANSMIT = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_STOP_TRANSMIT", 6);

    private pjsua_call_vid_strm_op(String name, int value) {
        super(name, value);
    }
}
