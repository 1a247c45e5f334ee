/*
 * Runs as a scheduled job that reads the background-mode preference, falling back to the resource
 * default, and then either arms the delayed alarm in AlarmReceiver or cancels it, so the alarm
 * chain follows the current setting.
 */
package com.nh.tadu.firebase;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.R;

public class AlarmJobIntentService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        boolean isBackgroundModeActive = Application.getInstance().getPref().getBoolean(getString(R.string.pref_background_mode_pref), getResources().getBoolean(R.bool.pref_background_mode_default));
        LogManager.d(this, "isBackgroundModeActive:" + isBackgroundModeActive);
        if (isBackgroundModeActive) {
            AlarmReceiver.setAlarm(Application.getInstance(), false);
        } else {
            AlarmReceiver.cancelAlarm(Application.getInstance());
        }
        // The work is done by now, so the job is not kept running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogManager.d(this, "onStopJob");
        stopSelf();
        // Returning true asks the scheduler to run the job again later.
        return true;
    }
}
