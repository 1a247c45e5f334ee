/*
 * Lets the user pick one of three DTMF modes, stored as an int under "dtmf_type" in the app
 * preferences. Each mode row's second child is a marker that is visible only for the selected
 * mode. The saved value is read once when the view is built; each click writes the new value and
 * refreshes the markers at once, without reading the preference back.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.enums.DtmfType;

public class DTMFSettingsFragment extends Fragment implements View.OnClickListener
{

    protected LinearLayout lnRfc28833;
    protected LinearLayout lnSipInfo;
    protected LinearLayout lnDtmfDisable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_d_t_m_f_settings, container, false);
        bindViews(rootView);
        // Nothing saved yet falls back to code 1, which DtmfType.forCode maps to a mode;
        // FeatureSettingsFragment uses the same key and default, so they must change together.
        DtmfType dtmfType = DtmfType.forCode(Application.getInstance().getPref().getInt("dtmf_type", 1));
        updateDtmfIndicators(dtmfType);
        return rootView;
    }

    private void bindViews(View view)
    {
        lnRfc28833 = view.findViewById(R.id.ln_rfc28833);
        lnRfc28833.setOnClickListener(this);
        lnSipInfo = view.findViewById(R.id.ln_sip_info);
        lnSipInfo.setOnClickListener(this);
        lnDtmfDisable = view.findViewById(R.id.ln_dtmf_disable);
        lnDtmfDisable.setOnClickListener(this);
    }

    /**
     * Relies on each row having at least two children, with the marker at index 1; for any one of
     * these three values exactly one marker is shown and the other two are gone.
     */
    private void updateDtmfIndicators(DtmfType dtmfType)
    {
        lnDtmfDisable.getChildAt(1).setVisibility(dtmfType == DtmfType.DISABLE ? View.VISIBLE : View.GONE);
        lnRfc28833.getChildAt(1).setVisibility(dtmfType == DtmfType.RFC2833? View.VISIBLE : View.GONE);
        lnSipInfo.getChildAt(1).setVisibility(dtmfType == DtmfType.SIP_INFO ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((SettingActivity) getActivity()).selectMenu(SettingActivity.SettingScreen.DTMF_SETTINGS);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.ln_rfc28833)
        {
            // apply writes to disk asynchronously, but the in-memory preference changes at once,
            // so FeatureSettingsFragment reads the new mode when it resumes.
            Application.getInstance().getPref().edit().putInt("dtmf_type", DtmfType.RFC2833.intValue).apply();
            updateDtmfIndicators(DtmfType.RFC2833);
        }
        else if(v.getId() == R.id.ln_sip_info)
        {
            Application.getInstance().getPref().edit().putInt("dtmf_type", DtmfType.SIP_INFO.intValue).apply();
            updateDtmfIndicators(DtmfType.SIP_INFO);
        }
        else if(v.getId() == R.id.ln_dtmf_disable)
        {
            Application.getInstance().getPref().edit().putInt("dtmf_type", DtmfType.DISABLE.intValue).apply();
            updateDtmfIndicators(DtmfType.DISABLE);
        }
    }
}
