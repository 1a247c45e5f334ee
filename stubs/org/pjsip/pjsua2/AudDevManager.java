/*
 * Stands in for pjsip's pjsua2 native library (not served here): the sound device manager; capture and playback are conference port 0.
 */
package org.pjsip.pjsua2;

public class AudDevManager {
    AudDevManager() {
    }

    public AudioMedia getCaptureDevMedia() {
        return new AudioMedia(Pbx.SOUND_DEVICE_PORT);
    }

    public AudioMedia getPlaybackDevMedia() {
        return new AudioMedia(Pbx.SOUND_DEVICE_PORT);
    }
}
