/*
 * Shows three tappable rows for the terms categories; a tap asks the hosting SettingActivity to
 * open the detail view with index 0, 1 or 2, the same values the detail fragment switches on for
 * its title. The list title is set when the view is built, and the menu selection on each resume.
 */
package com.nh.tadu.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.nh.tadu.R;

public class TermsConditionListFragment extends Fragment implements View.OnClickListener
{
	RelativeLayout generalUsageRow;
	RelativeLayout onlinePurchaseRow;
	RelativeLayout privacyRow;

	@Override
	public void onClick(View v) {
		// One listener serves all three rows, so the tapped row is told apart by its view id; any
		// other id does nothing.
		switch (v.getId()) {
			case R.id.general_usage_row:
				((SettingActivity)getActivity()).DisplayConditionDetail(0);
				break;
			case R.id.online_purchase_row:
				((SettingActivity)getActivity()).DisplayConditionDetail(1);
				break;
			case R.id.privacy_row:
				((SettingActivity)getActivity()).DisplayConditionDetail(2);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.terms_conditions_list, container, false);
		generalUsageRow = view.findViewById(R.id.general_usage_row);
		onlinePurchaseRow = view.findViewById(R.id.online_purchase_row);
		privacyRow = view.findViewById(R.id.privacy_row);

		// Registering the fragment itself routes every row tap into onClick.
		generalUsageRow.setOnClickListener(this);
		onlinePurchaseRow.setOnClickListener(this);
		privacyRow.setOnClickListener(this);

		((SettingActivity)getActivity()).SetTitleText(getString(R.string.terms_conditions));
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((SettingActivity)getActivity()).selectMenu(SettingActivity.SettingScreen.TERMS_CONDITIONS_LIST);
	}
}
