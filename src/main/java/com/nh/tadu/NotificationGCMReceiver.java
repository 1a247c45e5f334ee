/*
 * Broadcast receiver that shows a centred toast with fixed text for every intent it receives.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nh.tadu.utils.ToastHelper;

public class NotificationGCMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ToastHelper.showToastCenter(context, "Test Server PushMessage");
    }
}
