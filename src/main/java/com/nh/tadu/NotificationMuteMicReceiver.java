/*
 * Broadcast receiver that toggles microphone mute on the current call. It does nothing when no
 * call is active.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nh.tadu.pjsip.MyCall;

public class NotificationMuteMicReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyCall currentCall = Application.currentCall;
        if (currentCall != null) {
            currentCall.toggleMute();
        }
    }
}
