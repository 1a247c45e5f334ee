/*
 * Shows the feature settings screen with a label for the current DTMF mode and a row that opens
 * the DTMF picker through SettingActivity. The label is refreshed in onResume rather than at
 * creation, so it reflects a choice made on the DTMF screen once the user comes back. sbNoti is
 * bound here, but no listener is attached to it.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.Application;
import com.nh.tadu.R;
import com.nh.tadu.enums.DtmfType;
import com.kyleduo.switchbutton.SwitchButton;

public class FeatureSettingsFragment extends Fragment implements View.OnClickListener
{
    protected TextView tvDtmf;
    protected LinearLayout dtfmRow;
    protected SwitchButton sbNoti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_feature_settings, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView)
    {
        tvDtmf = rootView.findViewById(R.id.tv_dtmf);

        dtfmRow = rootView.findViewById(R.id.dtfm_row);
        dtfmRow.setOnClickListener(this);

        sbNoti = rootView.findViewById(R.id.sb_noti);
    }

    @Override
    public void onClick(View v)
    {
        // Passes true as the third argument, unlike the account rows, which pass false.
        if(v.getId()==R.id.dtfm_row)
        {
            ((SettingActivity)getActivity()).changeCurrentFragment(SettingActivity.SettingScreen.DTMF_SETTINGS, new Bundle(), true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Same key and default (1) as DTMFSettingsFragment; the label is whatever
        // DtmfType.toString returns.
        DtmfType dtmfType = DtmfType.forCode(Application.getInstance().getPref().getInt("dtmf_type", 1));
        tvDtmf.setText(dtmfType.toString());
        ((SettingActivity)getActivity()).selectMenu(SettingActivity.SettingScreen.FEATURE_SETTINGS);
    }
}
