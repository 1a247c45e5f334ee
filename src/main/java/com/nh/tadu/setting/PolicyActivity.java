package com.nh.tadu.setting;

import android.os.Bundle;

import com.nh.tadu.R;

/**
 * The policy pages: the settings host opened on the terms list, which takes the place of the
 * settings list SettingActivity starts with. Back from the list closes the screen.
 */
public class PolicyActivity extends SettingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new TermsConditionListFragment(),
                            SettingScreen.TERMS_CONDITIONS_LIST.toString())
                    .commit();
        }
    }
}
