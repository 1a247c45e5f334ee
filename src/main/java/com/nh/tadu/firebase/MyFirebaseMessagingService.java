/*
 * Handles push messaging events. Each new push token is logged and saved into the FirebasePref
 * preferences, incoming messages are only logged by sender, and setNotification can turn a message
 * into a foreground incoming-call notification.
 */
package com.nh.tadu.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nh.tadu.Application;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.R;
import com.nh.tadu.SharePrefs.FirebasePref;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String tag = MyFirebaseMessagingService.class.getSimpleName();

    private void saveToken(String token) {
        TextUtils.isEmpty(Application.getInstance().getDefaultUserName());
        FirebasePref firebasePref = new FirebasePref(getApplicationContext());
        SharedPreferences sharedPreferences = firebasePref.pref;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The token is stored under the push_reg_id_key string, so a later token replaces the
        // earlier one.
        editor.putString(getString(R.string.push_reg_id_key), token).apply();
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the sender is read; the message data and notification payload are not used here.
        super.onMessageReceived(remoteMessage);

        String from = remoteMessage.getFrom();
        Log.d(tag, "From: " + from);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(tag, "push token: " + token);
        // Called when Firebase issues or rotates the token, so the saved value tracks the latest
        // one.
        saveToken(token);
    }

    /**
     * Builds an incoming-call notification whose tap opens TaldazoActivity. A message without a
     * "caller-id" entry gives the text "incoming call from null".
     */
    public void setNotification(Context context, RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, TaldazoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent be used only once; CLEAR_TOP brings an existing
        // TaldazoActivity forward and closes any activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1410, intent, PendingIntent.FLAG_ONE_SHOT);
        // Uses the push notification's title when one is present, otherwise the app name.
        String title = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : context.getString(R.string.app_name);
        String callerId = remoteMessage.getData().get("caller-id");
        String text = "incoming call from " + callerId;

        Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(text).setAutoCancel(true).setContentIntent(pendingIntent).build();
        // Posting with id 1410 puts the service in the foreground, and a repeat call replaces the
        // same notification.
        startForeground(1410, notification);
    }

}
