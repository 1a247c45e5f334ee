/*
 * Stands in for pjsip's pjsua2 native library (not served here): a window showing incoming video. Calls here have no video, so no window exists.
 */
package org.pjsip.pjsua2;

public class VideoWindow {
    private final int winId;

    public VideoWindow(int winId) {
        this.winId = winId;
    }

    public void setWindow(VideoWindowHandle handle) {
        throw new IllegalStateException("No video window " + winId);
    }
}
