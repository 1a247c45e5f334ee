package com.nh.tadu.compatibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nh.LogManager;

/**
 * Platform helpers that need API level 8.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class ApiEightPlus {

	public static int getRotation(Display display) {
		return display.getRotation();
	}

	public static String getAudioManagerEventForBluetoothConnectionStateChangedEvent() {
		return AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED;
	}

	/**
	 * Turns on Firebase auto-init, so the push token is issued and reaches
	 * MyFirebaseMessagingService.onNewToken, which stores it. Without a Firebase app the failure is
	 * only logged.
	 */
	public static void initPushNotificationService(Context context) {
		try {
			FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		} catch (Exception e) {
			LogManager.e(ApiEightPlus.class.getSimpleName(), "Push init failed: " + e);
		}
	}
}
