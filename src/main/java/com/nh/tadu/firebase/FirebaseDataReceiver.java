/*
 * Intercepts the incoming push broadcast, logs each extra as a key and value pair, and aborts the
 * broadcast when this app is not in the foreground.
 */
package com.nh.tadu.firebase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.nh.LogManager;

import java.util.List;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    private final String tag = "FirebaseDataReceiver";

    /**
     * Looks for a running process named after the package with foreground importance; a null
     * process list counts as background.
     */
    private boolean isAppInForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extras bundle throws here and is only logged, so the foreground check still
        // runs.
        try {
            intent.getExtras();
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                LogManager.d(tag, key + " => " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean inBackground = !isAppInForeground(context);
        if (inBackground) {
            // On an ordered broadcast this stops delivery to lower-priority receivers.
            abortBroadcast();
        }
    }
}
