package com.nh.tadu;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.nh.LogManager;
import com.nh.tadu.pjsip.CallerInfo;

/**
 * Started by Application as a foreground service when a call comes in while the app is in the
 * background, and stopped on answer, reject and hang-up. Its notification, on the incoming-call
 * channel, opens IncomingCallActivity; the answer and reject actions send TaldazoActivity
 * "action_answer" and "action_reject".
 */
public class BackgroundService extends Service {

    // Apart from id 2, which Application uses for the call notifications.
    private static final int NOTIFICATION_ID = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground must be called soon after startForegroundService, so it comes first.
        startForeground(NOTIFICATION_ID, buildNotification());
        // The call may already be gone, then there is nothing to show.
        if (Application.currentCall == null) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        String username = "";
        String displayName = "";
        try {
            if (Application.currentCall != null) {
                CallerInfo callerInfo = new CallerInfo(Application.currentCall.getInfo());
                username = callerInfo.getUsername();
                displayName = callerInfo.getDisplayName();
            }
        } catch (Exception e) {
            LogManager.e(this, e.toString());
        }

        Intent incoming = new Intent(this, IncomingCallActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, incoming, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent answer = new Intent(this, TaldazoActivity.class).setAction("action_answer");
        PendingIntent answerIntent = PendingIntent.getActivity(this, 1, answer, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent reject = new Intent(this, TaldazoActivity.class).setAction("action_reject");
        PendingIntent rejectIntent = PendingIntent.getActivity(this, 2, reject, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(this, "tatu_incomingcall_channel")
                .setSmallIcon(R.drawable.call_status_incoming)
                .setContentTitle(displayName.isEmpty() ? username : displayName)
                .setContentText(username + " gọi đến")
                .setTicker(getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .addAction(R.drawable.call_state_delete_default, getString(R.string.end_call_text), rejectIntent)
                .addAction(R.drawable.wizard_ok, getString(R.string.answer_text), answerIntent)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
