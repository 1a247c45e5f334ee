package com.nh.tadu.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nh.LogManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows an android.preference screen, inflated from an XML resource, inside an androidx Fragment.
 * The screen is built in onCreate and kept after onDestroy, so findPreference works from then on.
 * Its PreferenceManager uses the default shared preferences, where changes are saved.
 */
public class PreferencesListFragment extends Fragment {

    private final int xmlResId;
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    public PreferencesListFragment(int xmlResId) {
        this.xmlResId = xmlResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The PreferenceManager constructor and inflateFromResource are hidden platform API, so
        // they are reached by reflection.
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), 100);

            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(), xmlResId, null);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate preferences " + xmlResId, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        preferenceScreen.bind(listView);
        return listView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the preferences close any dialog they still show.
        try {
            Method dispatch = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            dispatch.setAccessible(true);
            dispatch.invoke(preferenceManager);
        } catch (Exception e) {
            LogManager.e(this, e.toString());
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }
}
