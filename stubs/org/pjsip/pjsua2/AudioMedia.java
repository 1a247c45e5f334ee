/*
 * Stands in for pjsip's pjsua2 native library (not served here): an audio port of the conference bridge (a call's audio, or the sound device as port 0).
 * startTransmit / stopTransmit connect and disconnect ports; the PBX model keeps the connections,
 * so a muted microphone can be seen from the far end.
 */
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    final int port;

    AudioMedia(int port) {
        super(pjmedia_type.PJMEDIA_TYPE_AUDIO);
        this.port = port;
    }

    /**
     * Sends this port's audio to sink.
     */
    public void startTransmit(AudioMedia sink) {
        Pbx.connect(port, sink.port);
    }

    public void stopTransmit(AudioMedia sink) {
        Pbx.disconnect(port, sink.port);
    }

    public static AudioMedia typecastFromMedia(Media media) {
        if (media instanceof AudioMedia) {
            return (AudioMedia) media;
        }
        throw new IllegalArgumentException("not an audio media");
    }
}
