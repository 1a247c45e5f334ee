/*
 * Stands in for pjsip's pjsua2 native library (not served here): media types of a call's streams.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjmedia_type {
    public final static pjmedia_type PJMEDIA_TYPE_NONE = new pjmedia_type("PJMEDIA_TYPE_NONE", 0);
    public final static pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
    public final static pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);

    private static pjmedia_type[] values = {
        PJMEDIA_TYPE_NONE, PJMEDIA_TYPE_AUDIO, PJMEDIA_TYPE_VIDEO
    };

    private final String name;
    private final int value;

    private pjmedia_type(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjmedia_type swigToEnum(int swigValue) {
        for (pjmedia_type v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjmedia_type.class + " with value " + swigValue);
    }
}
