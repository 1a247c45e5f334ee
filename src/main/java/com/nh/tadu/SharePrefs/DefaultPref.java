/*
 * Wraps the app's default SharedPreferences for a context, exposing the instance and a new editor
 * from each editor() call.
 */
package com.nh.tadu.SharePrefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultPref {

    public SharedPreferences pref;

    public DefaultPref(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences.Editor editor() {
        return pref.edit();
    }

}
