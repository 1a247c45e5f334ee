/*
 * Stands in for pjsip's pjsua2 native library (not served here): video capture orientations.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjmedia_orient extends SwigEnum {
    public final static pjmedia_orient PJMEDIA_ORIENT_UNKNOWN = new pjmedia_orient("PJMEDIA_ORIENT_UNKNOWN", 0);
    public final static pjmedia_orient PJMEDIA_ORIENT_NATURAL = new pjmedia_orient("PJMEDIA_ORIENT_NATURAL", 1);
    public final static pjmedia_orient PJMEDIA_ORIENT_ROTATE_90DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_90DEG", 2);
    public final static pjmedia_orient PJMEDIA_ORIENT_ROTATE_180DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_180DEG", 3);
    public final static pjmedia_orient PJMEDIA_ORIENT_ROTATE_270DEG = new pjmedia_orient("PJMEDIA_ORIENT_ROTATE_270DEG", 4);

    private pjmedia_orient(String name, int value) {
        super(name, value);
    }
}
