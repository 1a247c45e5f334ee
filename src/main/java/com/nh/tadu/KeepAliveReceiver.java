/*
 * Logs each keep-alive broadcast it receives and does nothing else; the log text marks it as
 * arriving while the calling service is not ready.
 */
package com.nh.tadu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nh.LogManager;

public class KeepAliveReceiver extends BroadcastReceiver {

	public KeepAliveReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intentWake) {
		LogManager.i(KeepAliveReceiver.class.getName(), "Keep alive broadcast received while Taldazo service not ready");
	}
}
