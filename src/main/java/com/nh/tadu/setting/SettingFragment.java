/*
 * Root settings list shown inside SettingActivity. Each row click asks the activity to switch to
 * the matching screen. onResume marks this list as the current screen again and restores the
 * settings title. Every call casts getActivity(), so the host must be a SettingActivity.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nh.tadu.R;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.network_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.NETWORK_SETTINGS, new Bundle(), true);
                break;

            case R.id.lang_setting_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.LANGUAGE_SETTING, new Bundle(), true);
                break;

            case R.id.acc_setting_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.ACC_SETTING, new Bundle(), true);
                break;

            case R.id.app_setting_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.APP_SETTING, new Bundle(), true);
                break;

            // Opens the same APP_SETTING screen as the app row, because the codec checkboxes are
            // built by SettingsFragment.
            case R.id.codecs_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.APP_SETTING, new Bundle(), true);
                break;

            case R.id.noti_setting_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.NOTI_SETTING, new Bundle(), true);
                break;

            case R.id.feature_row:
                ((SettingActivity) getActivity()).changeCurrentFragment(
                        SettingActivity.SettingScreen.FEATURE_SETTINGS, new Bundle(), true);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so returning to this fragment from the back stack reuses
        // the same view with its listeners already set.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        rootView.findViewById(R.id.noti_setting_row).setOnClickListener(this);
        rootView.findViewById(R.id.acc_setting_row).setOnClickListener(this);
        rootView.findViewById(R.id.sync_setting_row).setOnClickListener(this);
        rootView.findViewById(R.id.app_setting_row).setOnClickListener(this);
        rootView.findViewById(R.id.lang_setting_row).setOnClickListener(this);
        rootView.findViewById(R.id.codecs_row).setOnClickListener(this);
        rootView.findViewById(R.id.network_row).setOnClickListener(this);
        rootView.findViewById(R.id.feature_row).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {

        // Resetting currentScreen to SETTING_LIST after a pop back here makes the back button
        // finish the activity. It also makes changeCurrentFragment save this list's state the next
        // time it is left.
        super.onResume();

        ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.SETTING_LIST);
        ((SettingActivity) getActivity()).SetTitleText(getString(R.string.menu_settings));
    }
}
