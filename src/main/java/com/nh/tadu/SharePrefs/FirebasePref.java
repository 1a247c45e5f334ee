/*
 * Opens the private preferences file named by prefName and hands out a new editor per editor()
 * call; edits persist only after apply or commit.
 */
package com.nh.tadu.SharePrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebasePref {

    public SharedPreferences pref;
    private final String prefName = "nh_firebase_pref";
    int count = 0;
    public FirebasePref(Context context) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor editor() {
        return pref.edit();
    }

}
