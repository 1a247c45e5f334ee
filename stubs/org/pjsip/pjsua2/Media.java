/*
 * Stands in for pjsip's pjsua2 native library (not served here): a media stream of a call or device.
 */
package org.pjsip.pjsua2;

public class Media {
    private final pjmedia_type type;

    Media(pjmedia_type type) {
        this.type = type;
    }

    public pjmedia_type getType() {
        return type;
    }
}
