/*
 * Stands in for pjsip's pjsua2 native library (not served here): video capture orientations.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjmedia_orient {
    public final static pjmedia_orient PJMEDIA_ORIENT_UNKNOWN = new pjmedia_orient("PJMEDIA_ORIENT_UNKNOWN", 0);
    public final static pjmedia_orient PJMEDIA_ORIENT_NATURAL = new pjmedia_orient("PJMEDIA_ORIENT_NATURAL", 1);
    public final static pjmedia_orient PJMEDIA_ORIENT_ROTATE_90DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_90DEG", 2);
    public final static pjmedia_orient PJMEDIA_ORIENT_ROTATE_180DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_180DEG", 3);
    public final static pjmedia_orient PJMEDIA_ORIENT_ROTATE_270DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_270DEG", 4);

    private static pjmedia_orient[] values = {
        PJMEDIA_ORIENT_UNKNOWN, PJMEDIA_ORIENT_NATURAL, PJMEDIA_ORIENT_ROTATE_90DEG, PJMEDIA_ORIENT_ROTATE_180DEG, PJMEDIA_ORIENT_ROTATE_270DEG
    };

    private final String name;
    private final int value;

    private pjmedia_orient(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public String toString() {
        return name;
    }

    public static pjmedia_orient swigToEnum(int swigValue) {
        for (pjmedia_orient v : values) {
            if (v.value == swigValue) {
                return v;
            }
        }
        throw new IllegalArgumentException("No enum " + pjmedia_orient.class + " with value " + swigValue);
    }
}
