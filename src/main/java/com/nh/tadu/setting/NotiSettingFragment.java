/*
 * Builds a plain vertical list in code, with no layout resource, and adds one clickable text row
 * per settings screen: the app row first, then on O and later one row for each channel the
 * notification manager returns. Each row starts the intent it was built with. onResume marks the
 * notification entry in the host's menu; its cast requires the host to be a SettingActivity.
 */
package com.nh.tadu.setting;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.R;

/**
 * Notification settings. The app keeps no notification options of its own, so each row opens the
 * platform's settings: the first for all of the app's notifications, then one per notification
 * channel the app created.
 */
public class NotiSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);

        final String packageName = getActivity().getPackageName();
        Intent appIntent;
        // The app notification screen and EXTRA_APP_PACKAGE exist only from O (API 26), hence this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            // Before O the app details screen holds the notification switch.
            appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
        }
        addRow(rootView, getString(R.string.app_name), appIntent);

        // Channels and their settings screen exist only from O, so earlier versions show just the
        // app row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Rows follow the order the manager returns; an app with no channels gets only the app
            // row.
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                addRow(rootView, channel.getName().toString(),
                        new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                .putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId()));
            }
        }
        return rootView;
    }

    private void addRow(LinearLayout parent, String title, final Intent intent) {
        TextView row = new TextView(getActivity());
        // 16 dp in pixels for the current density, e.g. 32 px at density 2.0, used on all four
        // sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(title);
        TypedValue background = new TypedValue();
        // The theme's selectable background gives each row the standard press feedback; resolving
        // references yields a drawable id.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true);
        row.setBackgroundResource(background.resourceId);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final parameter keeps each row's own intent.
                startActivity(intent);
            }
        });
        parent.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.NOTI_SETTING);
    }
}
