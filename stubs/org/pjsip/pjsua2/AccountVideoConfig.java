/*
 * Stands in for pjsip's pjsua2 native library (not served here): the video settings of an account.
 */
package org.pjsip.pjsua2;

public class AccountVideoConfig {
    private boolean autoShowIncoming;
    private boolean autoTransmitOutgoing;
    private int defaultCaptureDevice = -1;

    public void setAutoShowIncoming(boolean value) {
        autoShowIncoming = value;
    }

    public boolean getAutoShowIncoming() {
        return autoShowIncoming;
    }

    public void setAutoTransmitOutgoing(boolean value) {
        autoTransmitOutgoing = value;
    }

    public boolean getAutoTransmitOutgoing() {
        return autoTransmitOutgoing;
    }

    public void setDefaultCaptureDevice(int value) {
        defaultCaptureDevice = value;
    }

    /**
     * -1 is the default capture device.
     */
    public int getDefaultCaptureDevice() {
        return defaultCaptureDevice;
    }
}
