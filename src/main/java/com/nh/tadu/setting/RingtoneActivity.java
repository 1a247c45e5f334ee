/*
 * The ringtone picker is launched once, from onCreate, seeded with the stored choice.
 * onActivityResult then writes any picked URI back to the app preferences and finishes whether or
 * not something was picked, so the activity itself shows nothing of its own.
 */
package com.nh.tadu.setting;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.nh.tadu.Application;
import com.nh.tadu.BaseActivity;
import com.nh.tadu.R;

/**
 * Opens the platform's ringtone picker on the current ringtone and stores the picked one under
 * pref_audio_ringtone, which Application.setRingtoneDataSource plays. It closes after the pick.
 */
public class RingtoneActivity extends BaseActivity {

    private static final int PICK_RINGTONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the picker is already open and its result
        // still arrives in onActivityResult, so launching again would stack a second picker.
        if (savedInstanceState == null) {
            // With nothing stored yet, the system default ringtone URI is used, so the picker
            // opens with its "Default" entry marked.
            String current = Application.getInstance().getPref().getString(
                    getString(R.string.pref_audio_ringtone), Settings.System.DEFAULT_RINGTONE_URI.toString());
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            // Silent is not offered as a choice.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_RINGTONE_URI);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current));
            startActivityForResult(intent, PICK_RINGTONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and leave this screen open.
        if (requestCode != PICK_RINGTONE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A missing picked URI leaves the stored ringtone as it was.
            if (picked != null) {
                Application.getInstance().getPref().edit()
                        .putString(getString(R.string.pref_audio_ringtone), picked.toString()).apply();
            }
        }
        // Reached on cancel as well as on success, so the screen never stays open once the picker
        // has returned.
        finish();
    }
}
