/*
 * Stands in for pjsip's pjsua2 native library (not served here): the parameters of a video preview.
 */
package org.pjsip.pjsua2;

public class VideoPreviewOpParam {
    private VideoWindowHandle window = new VideoWindowHandle();

    public void setWindow(VideoWindowHandle value) {
        window = value;
    }
}
