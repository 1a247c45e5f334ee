/*
 * Opens the private preferences file named by prefName and returns a new editor from each editor()
 * call; nothing is written until apply or commit.
 */
package com.nh.tadu.SharePrefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TaldazoPref {

    public SharedPreferences pref;
    private final String prefName = "nh_pref";
    int count = 0;
    public TaldazoPref(Context context) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor editor() {
        return pref.edit();
    }

}
