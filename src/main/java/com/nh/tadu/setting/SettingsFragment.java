/*
 * Preference screen loaded from R.xml.preferences, with two parts handled in code. The codec
 * category is rebuilt from the pjsua2 endpoint's codec list. Each checkbox stores "codec_<id>" and
 * sets that codec's priority in the endpoint. The background-mode checkbox stores its value,
 * restarts CallService if it is running, and opens a vendor autostart screen where one resolves.
 * Setup runs once in onCreate, and onDestroy writes the background value again.
 */
package com.nh.tadu.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.CodecPriority;
import com.nh.tadu.MyApp;
import com.nh.tadu.R;
import com.nh.tadu.pjsip.CallService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;

public class SettingsFragment extends PreferencesListFragment {


    public SettingsFragment() {
        super(R.xml.preferences);
    }


    private void populateCodecPreferences() {
        PreferenceCategory codecCat = (PreferenceCategory) findPreference(getString(R.string.pref_codecs_key));
        // Clearing first keeps repeated calls from adding duplicate checkboxes.
        codecCat.removeAll();
        Set<String> displayedCodecs = new HashSet<>();
        try {
            // Any exception while enumerating is caught, leaving the category filled only as far
            // as it got.
            CodecInfoVector codecs = MyApp.ep.codecEnum();
            if (!codecs.isEmpty()) {
                for (int i = 0; i < codecs.size(); i++) {
                    CodecInfo codecInfo = codecs.get(i);
                    String codec = codecInfo.getCodecId();
                    // The first entry for each codec id wins, and later duplicates are skipped.
                    if (!displayedCodecs.contains(codec)) {
                        displayedCodecs.add(codec);
                        short priority = codecInfo.getPriority();
                        LogManager.d(this, codec + " => " + priority + " => " + codecInfo.getDesc());
                        // A missing pref counts as true. The box is therefore checked only when
                        // the endpoint priority is above zero and the user has not turned the
                        // codec off; priority 0 shows unchecked even if the pref is true.
                        boolean isUsed = Application.getInstance().getPref()
                                .getBoolean("codec_" + codec, true);

                        CheckBoxPreference codecPref = new CheckBoxPreference(getActivity());
                        codecPref.setTitle(codec);
                        codecPref.setChecked(priority > 0 && isUsed);
                        codecPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference,
                                                              Object newValue) {
                                boolean enable = (Boolean) newValue;
                                // The pref is written before the priority change, so it persists
                                // even if the endpoint call below fails.
                                Application.getInstance()
                                        .getPref()
                                        .edit()
                                        .putBoolean("codec_" + codec, enable)
                                        .apply();
                                try {
                                    // For an id such as "PCMU/8000/1" this yields "PCMU/8000". An
                                    // id without "/" makes lastIndexOf return -1 and substring
                                    // throw, which is caught, so the priority stays unchanged.
                                    String codecName = codec.substring(0,
                                            codec.lastIndexOf("/"));

                                    final short CODEC_PRIO_NORMAL = 128;
                                    short newPriority = 0;
                                    // Enabling gives PCMU one below CodecPriority.PRIORITY_MAX,
                                    // PCMA two below, and any other codec 128. Disabling sets 0.
                                    if (enable) {
                                        if (codec.contains("PCMU")) {
                                            newPriority = (short) (CodecPriority.PRIORITY_MAX - 1);
                                        } else if (codec.contains("PCMA")) {
                                            newPriority = (short) (CodecPriority.PRIORITY_MAX - 2);
                                        } else {
                                            newPriority = CODEC_PRIO_NORMAL;
                                        }
                                    }
                                    MyApp.ep.codecSetPriority(codecName,
                                            newPriority);
                                    Application.app.saveAccount();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Returning true lets the checkbox take the new state.
                                return true;
                            }
                        });

                        codecCat.addPreference(codecPref);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPreferences() {
        populateCodecPreferences();


        CheckBoxPreference backgroundModePref = (CheckBoxPreference) findPreference(getString(R.string.pref_background_mode_key));
        // The checked state is read from the app pref stored under the _pref key, falling back to
        // the resource default. Changes are written back to that key, not the preference's own
        // key.
        backgroundModePref.setChecked(Application.getInstance().getPref().getBoolean(getString(R.string.pref_background_mode_pref), getResources().getBoolean(R.bool.pref_background_mode_default)));
        findPreference(getString(R.string.pref_background_mode_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean backgroundMode = (Boolean) newValue;
                Application.getInstance().getPref().edit().putBoolean(getString(R.string.pref_background_mode_pref), backgroundMode).apply();
                // CallService is restarted only when an instance exists, so the new mode applies
                // to a running service. A stopped service is not started here.
                if (CallService.getInstance() != null) {
                    CallService.getInstance().stopSelf();
                    getActivity().startService(new Intent(getActivity(), CallService.class));
                }

                try {
                    String manufacturer = Build.MANUFACTURER;
                    LogManager.d(this, manufacturer);
                    if (manufacturer == null) manufacturer = "";
                    manufacturer = manufacturer.toLowerCase();
                    Intent intent = new Intent();
                    // Only three manufacturer names get a component for a vendor
                    // autostart-management activity. Any other device gets an intent with no
                    // component or action.
                    switch (manufacturer) {
                        case "xiaomi":
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            break;
                        case "oppo":
                            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                            break;
                        case "vivo":
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                            break;
                        default:
                            break;
                    }
                    List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    // The activity is launched only when at least one activity resolves, which
                    // happens whenever the box changes, on or off.
                    if (list.size() > 0) {
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes the checkbox's final state back to the same app pref key used in
        // setupPreferences.
        Application.getInstance().getPref().edit().putBoolean(getString(R.string.pref_background_mode_pref), ((CheckBoxPreference) findPreference(getString(R.string.pref_background_mode_key))).isChecked()).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports ACC_SETTING, so selectMenu hides the QR button and sets the call_settings title.
        // The null check covers a fragment that is not attached.
        if (getActivity() != null)
            ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.ACC_SETTING);
    }

}
