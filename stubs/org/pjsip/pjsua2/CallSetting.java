/*
 * Stands in for pjsip's pjsua2 native library (not served here): the settings of a call operation (media counts, flags).
 */
package org.pjsip.pjsua2;

public class CallSetting {
    private long flag;
    private long audioCount;
    private long videoCount;

    /**
     * With defaults, a call offers one audio and one video stream.
     */
    public CallSetting(boolean useDefaultValues) {
        if (useDefaultValues) {
            audioCount = 1;
            videoCount = 1;
        }
    }

    public void setFlag(long value) {
        flag = value;
    }

    public long getFlag() {
        return flag;
    }

    public void setAudioCount(long value) {
        audioCount = value;
    }

    public void setVideoCount(long value) {
        videoCount = value;
    }
}
