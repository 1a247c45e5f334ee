/*
 * Broadcast receiver whose onReceive takes no action on any intent it receives.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationAnswerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
