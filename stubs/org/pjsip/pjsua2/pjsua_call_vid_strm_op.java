/*
 * Stands in for pjsip's pjsua2 native library (not served here): video stream operations.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjsua_call_vid_strm_op {
    public final static pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_START_TRANSMIT = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_START_TRANSMIT", 5);
    public final static pjsua_call_vid_strm_op PJSUA_CALL_VID_STRM_STOP_TRANSMIT = new pjsua_call_vid_strm_op("PJSUA_CALL_VID_STRM_STOP_TRANSMIT", 6);

    private static pjsua_call_vid_strm_op[] values = {
        PJSUA_CALL_VID_STRM_START_TRANSMIT, PJSUA_CALL_VID_STRM_STOP_TRANSMIT
    };

    private final String name;
    private final int value;

    private pjsua_call_vid_strm_op(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjsua_call_vid_strm_op swigToEnum(int swigValue) {
        for (pjsua_call_vid_strm_op v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjsua_call_vid_strm_op.class + " with value " + swigValue);
    }
}
