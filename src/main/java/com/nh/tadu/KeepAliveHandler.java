/*
 * Broadcast receiver whose only action is logging an info line whenever its broadcast is received.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nh.LogManager;

public class KeepAliveHandler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.i(KeepAliveHandler.class.getName(), "Keep alive handler invoked");
    }
}
