/*
 * Stands in for pjsip's pjsua2 native library (not served here): the preview of a video capture device. There is no video device here.
 */
package org.pjsip.pjsua2;

public class VideoPreview {
    private final int devId;

    public VideoPreview(int devId) {
        this.devId = devId;
    }

    public void start(VideoPreviewOpParam param) {
        throw new IllegalStateException("No video capture device " + devId);
    }

    /**
     * A preview that never started has nothing to stop.
     */
    public void stop() {
    }
}
