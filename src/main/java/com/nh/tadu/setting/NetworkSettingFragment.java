/*
 * Builds a preference screen from network_settings with IPv6 and ICE checkboxes. On creation each
 * checkbox is set from the app preferences, defaulting to unchecked. On a change the new value is
 * written to the preferences, applied to the shared account config in Application.account.cfg, and
 * saved through Application.app.saveAccount. If the account update throws, the error is printed
 * but the change is still accepted.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.nh.tadu.Application;
import com.nh.tadu.R;

import org.pjsip.pjsua2.pjsua_ipv6_use;

public class NetworkSettingFragment extends PreferencesListFragment {
    public NetworkSettingFragment() {
        super(R.xml.network_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts expect network_settings to define CheckBoxPreference entries under these keys.
        CheckBoxPreference ipv6CB = (CheckBoxPreference)findPreference(getString(R.string.pref_ipv6_key));
        ipv6CB.setChecked(Application.getInstance().getPref().getBoolean(getString(R.string.pref_ipv6_key), false));

        CheckBoxPreference iceEnable = (CheckBoxPreference)findPreference(getString(R.string.pref_ice_enable_key));
        iceEnable.setChecked(Application.getInstance().getPref().getBoolean(getString(R.string.pref_ice_enable_key), false));


        findPreference(getString(R.string.pref_ipv6_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                boolean isChecked = (Boolean)newValue;
                Application.getInstance().getPref().edit().putBoolean(getString(R.string.pref_ipv6_key), isChecked).apply();
                try
                {
                    // Maps the checkbox to the IPv6 setting in the account's media config: checked
                    // gives PJSUA_IPV6_ENABLED, unchecked gives PJSUA_IPV6_DISABLED.
                    Application.account.cfg.getMediaConfig().setIpv6Use(isChecked ? pjsua_ipv6_use.PJSUA_IPV6_ENABLED : pjsua_ipv6_use.PJSUA_IPV6_DISABLED);
                    Application.app.saveAccount();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Returning true lets the checkbox take its new state even if the account update
                // above failed, so the preference and the account config can then differ.
                return true;
            }
        });

        findPreference(getString(R.string.pref_ice_enable_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                boolean isChecked = (Boolean)newValue;
                Application.getInstance().getPref().edit().putBoolean(getString(R.string.pref_ice_enable_key), isChecked).apply();
                try
                {
                    // The ICE flag is set in the account's NAT config and the account is saved, in
                    // the same way as IPv6.
                    Application.account.cfg.getNatConfig().setIceEnabled(isChecked);
                    Application.app.saveAccount();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // Runs after the superclass resume so the host's menu highlights the network entry each
        // time this screen returns.
        super.onResume();
        ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.NETWORK_SETTINGS);
    }
}
