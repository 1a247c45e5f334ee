/*
 * Builds the account settings screen, shows the version label, and sends taps on the
 * change-password and setup rows to the hosting SettingActivity, which swaps in the matching
 * screen. The inflated view is kept in rootView and reused by later onCreateView calls. onResume
 * tells the activity which menu entry and title to show. Every activity call casts getActivity()
 * to SettingActivity, so this fragment must be hosted there.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.R;

public class AccountSettingFragment extends Fragment implements View.OnClickListener
{
    private View rootView;
    private View changePasswordRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // When the fragment's view is requested again, for example after coming back from the back
        // stack, the same view is returned, so the listeners below are attached only once.
        if ( rootView != null )
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_account_setting,container,false);

        // A failure to find or format the version label is printed and skipped, so the two rows
        // below still get their click listeners.
        try
        {
            TextView versionTextView = rootView.findViewById(R.id.tv_version);
            versionTextView.setText(getString(R.string.version_text, "1.0.0"));
        }
        catch ( Exception ex)
        {
            ex.printStackTrace();
        }
        changePasswordRow = rootView.findViewById(R.id.change_password_row);
        changePasswordRow.setOnClickListener(this);

        rootView.findViewById(R.id.setup_row).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((SettingActivity)getActivity()).selectMenu(SettingActivity.SettingScreen.ACC_SETTING);
        ((SettingActivity)getActivity()).SetTitleText(getString(R.string.acc_setting));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both rows pass a fresh empty Bundle and false as the third argument to
            // changeCurrentFragment.
            case R.id.change_password_row:
            {
                ((SettingActivity)getActivity()).changeCurrentFragment(SettingActivity.SettingScreen.CHANGE_PASSWORD, new Bundle(), false);
                break;
            }
            case R.id.setup_row:
            {
                ((SettingActivity) getActivity()).changeCurrentFragment(SettingActivity.SettingScreen.SETUP_ACC, new Bundle(), false);
                break;
            }
        }
    }
}
