/*
 * Stands in for pjsip's pjsua2 native library (not served here): the video device manager. There is no video device here.
 */
package org.pjsip.pjsua2;

public class VidDevManager {
    VidDevManager() {
    }

    public void setCaptureOrient(int devId, pjmedia_orient orient, boolean keep) {
        throw new IllegalStateException("No video capture device " + devId);
    }
}
