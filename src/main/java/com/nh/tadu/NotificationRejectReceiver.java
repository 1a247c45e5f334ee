/*
 * Broadcast receiver that ends the current call, if any, by hanging up with the SIP 603 Decline
 * status code.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class NotificationRejectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Application.currentCall != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {
                // Any exception from hangup is printed and ignored, so the receiver always returns
                // normally.
                Application.currentCall.hangup(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
