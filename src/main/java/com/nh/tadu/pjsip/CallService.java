/*
 * Runs as an Android service that other code reaches through the static getInstance once onCreate
 * has run. Start commands and task removal both read the background-mode preference. When it is
 * on, the service is sticky, shows the notification if a default user name exists, and re-arms the
 * alarm when the task is removed. When it is off, removing the task declines any current call and
 * deinitialises the SIP app. The notification text comes from statusText, which maps a SIP status
 * to a connected, in-progress or error string.
 */
package com.nh.tadu.pjsip;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.R;
import com.nh.tadu.firebase.AlarmReceiver;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Foreground service that keeps the SIP account running in the background.
 * showForegroundNotification and updateNoti share one notification id.
 */
public class CallService extends Service {

    NotificationCompat.Builder notificationBuilder;

    /**
     * Stays null until onCreate runs, so getInstance can return null before the service is
     * created.
     */
    private static CallService instance;

    private String statusText(pjsip_status_code code) {
        try {
            // Integer division gives the status class, e.g. 200 / 100 = 2, so any 2xx code reads
            // as connected.
            int statusClass = code.swigValue() / 100;
            if (statusClass == 2) {
                return getString(R.string.status_connected);
            }

            if (code == pjsip_status_code.PJSIP_SC_PROGRESS) {
                return getString(R.string.status_in_progress);
            }

            return getString(R.string.status_error);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getString(R.string.status_error);
    }

    public static CallService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AlarmReceiver.setAlarm(Application.getInstance(), true);

        LogManager.d(this, "OnCreate Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the key is unset, the default comes from a boolean resource.
        boolean isBackgroundMode = Application.getInstance().getPref().getBoolean(getString(R.string.pref_background_mode_pref), getResources().getBoolean(R.bool.pref_background_mode_default));
        // The notification title is the default user name, so the notification is shown only when
        // that name is non-empty.
        if (isBackgroundMode && !TextUtils.isEmpty(Application.getInstance().getDefaultUserName())) {
            showForegroundNotification();
        }
        if (isBackgroundMode) {
            // We want this service to continue running until it is explicitly
            // stopped, so return sticky.
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        LogManager.d(this, "onTaskRemoved");
        if (!Application.getInstance().getPref().getBoolean(getString(R.string.pref_background_mode_pref), getResources().getBoolean(R.bool.pref_background_mode_default))) {
            // Ends any live call with decline status before the SIP app is deinitialised below.
            if (Application.currentCall != null) {
                CallOpParam callOpParam = new CallOpParam();
                callOpParam.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    Application.currentCall.hangup(callOpParam);
                } catch (Exception e) {
                    System.out.println(e);
                }
                Application.getInstance().removeCallNoti();
            }
            if (Application.app != null) Application.app.deinit();
        } else {
            // In background mode the alarm is armed again so the app keeps being woken after the
            // task is gone.
            AlarmReceiver.setAlarm(Application.getInstance(), true);
        }
    }


    public void showForegroundNotification() {
        Context context = this;
        Intent backIntent = new Intent(context, TaldazoActivity.class);
        // Tapping the notification opens TaldazoActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder is kept in a field so updateNoti can later change its text without building
        // a new notification.
        notificationBuilder = new NotificationCompat.Builder(context, "tudu_channel")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(Application.getInstance().getDefaultUserName())
                .setContentText(Application.account == null ? getString(R.string.status_not_connected) : statusText(Application.account.status))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL);

        // Uses the same id as updateNoti, so each startForeground call replaces this notification
        // instead of adding another.
        int id = 8;
        startForeground(id, notificationBuilder.build());
    }

    public void hideForegroundNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    public void updateNoti(pjsip_status_code code) {
        // Does nothing until showForegroundNotification has built the notification.
        if (notificationBuilder == null) return;
        int id = 8;
        // The title is refreshed as well, so a changed default user name shows up.
        startForeground(id, notificationBuilder.setContentText(statusText(code)).setContentTitle(Application.getInstance().getDefaultUserName()).build());
    }
}
