/*
 * Stands in for pjsip's pjsua2 native library (not served here): media types of a call's streams.
 * An enum in the older binding's style: one object per value, compared with ==.
 */
package org.pjsip.pjsua2;

public final class pjmedia_type extends SwigEnum {
    public final static pjmedia_type PJMEDIA_TYPE_NONE = new pjmedia_type("PJMEDIA_TYPE_NONE", 0);
    public final static pjmedia_type PJMEDIA_TYPE_AUDIO = new pjmedia_type("PJMEDIA_TYPE_AUDIO", 1);
    public final static pjmedia_type PJMEDIA_TYPE_VIDEO = new pjmedia_type("PJMEDIA_TYPE_VIDEO", 2);

    private pjmedia_type(String name, int value) {
        super(name, value);
    }
}
