/*
 * Asks to start a call to a number, as video or audio.
 */
package com.nh.tadu.listeners;

public interface CallActionListener {
    void onCallTo(String phoneNumber, boolean isVideoCall);

}
