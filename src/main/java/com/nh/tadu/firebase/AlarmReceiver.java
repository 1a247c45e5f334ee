/*
 * Keeps a chained wake-up alarm. setAlarm arms a one-shot broadcast back to this receiver; each
 * delivery refreshes the account registration when conditions allow, then re-arms or cancels the
 * alarm according to the background-mode preference. While the mode stays on, alarms therefore
 * follow each other about every three minutes. cancelAlarm and setAlarm build the same
 * PendingIntent, and AlarmJobIntentService uses both to start or stop the chain.
 */
package com.nh.tadu.firebase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.utils.TaldazoUtils;

public class AlarmReceiver extends BroadcastReceiver {

    private static String alarmAction = "com.nh.tadu.intent.action.ALARM";

    public static void cancelAlarm(Context context) {
        LogManager.d(context, "cancelAlarm");
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmAction);
        // Request code 0 and the fixed action must match those in setAlarm, or cancel would not
        // find the pending alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(sender);
        }
    }

    public static void setAlarm(Context context, boolean immediate) {
        cancelAlarm(context);
        long triggerAtTime = System.currentTimeMillis();
        if (!immediate) {
            // 180000 ms is three minutes, so the trigger is now plus three minutes; with immediate
            // set it fires at the current time.
            triggerAtTime += 180000L;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Same action as in cancelAlarm so that the PendingIntents match
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction(alarmAction);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // Plain set() may be batched by newer systems, so exact timing is requested from
            // KITKAT on, and from M the alarm may also fire while the device is idle in Doze.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.d(this, "AlarmReceiver");
        try {
            String arch = System.getProperty("os.arch");
            LogManager.d(this, "cpu: " + arch);
            // The registration refresh runs only when the architecture is unknown or not armv7, an
            // account exists, no call is in progress and the device is online.
            if (arch == null || !arch.contains("armv7")) {
                if (Application.account != null && Application.currentCall == null) {
                    LogManager.d(this, Application.account.status.toString());
                    if (TaldazoUtils.checkConnectInternet(context)) {
                        Application.account.setRegistration(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-arming here keeps the chain going; with the mode off, no further alarm is set.
        boolean isBackgroundModeActive = Application.getInstance().getPref().getBoolean(context.getString(R.string.pref_background_mode_pref), context.getResources().getBoolean(R.bool.pref_background_mode_default));
        LogManager.d(this, "isBackgroundModeActive:" + isBackgroundModeActive);
        if (isBackgroundModeActive) {
            setAlarm(Application.getInstance(), false);
        } else {
            cancelAlarm(Application.getInstance());
        }
    }
}
