/*
 * Offers Vietnamese and English, marks the current choice with check images, and stores the chosen
 * code ("vi" or "en") under pref_language_key in the Taldazo preferences. After a choice the
 * hosting activity is recreated, so its screens are built again after the new value is stored.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.Application;
import com.nh.tadu.R;

import java.util.Locale;

public class LanguageSettingFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language_setting,
                container, false);
        ImageView cb_en = v.findViewById(R.id.cb_en);
        ImageView cb_vn = v.findViewById(R.id.cb_vn);
        v.findViewById(R.id.ln_vi).setOnClickListener(this);
        v.findViewById(R.id.ln_en).setOnClickListener(this);
        // With no saved choice the device's locale language is the fallback; for example, a device
        // set to "vi" shows Vietnamese checked.
        String defaultLanguage = Locale.getDefault().getLanguage();
        String currentLanguage = Application.getInstance().getTaldazoPref()
                .getString(getString(R.string.pref_language_key), defaultLanguage);

        // Any value other than "vi", including a device default such as "fr", marks English as
        // checked.
        if ("vi".equalsIgnoreCase(currentLanguage)) {
            cb_vn.setImageResource(R.drawable.check_on);
            cb_en.setImageResource(R.drawable.check_off);
        } else {
            cb_vn.setImageResource(R.drawable.check_off);
            cb_en.setImageResource(R.drawable.check_on);
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ln_vi: {
                Application
                        .getInstance()
                        .getTaldazoPref()
                        .edit()
                        .putString(getString(R.string.pref_language_key), "vi")
                        .apply();
                // apply updates the in-memory preference at once, so the recreated activity
                // already reads the new code even though the disk write is asynchronous.
                getActivity().recreate();
                break;
            }
            case R.id.ln_en: {
                Application
                        .getInstance()
                        .getTaldazoPref()
                        .edit()
                        .putString(getString(R.string.pref_language_key), "en")
                        .apply();
                getActivity().recreate();
                break;
            }
        }
    }
}
