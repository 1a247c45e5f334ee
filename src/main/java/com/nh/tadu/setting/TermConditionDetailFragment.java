/*
 * Shows one terms page: the integer "Condition" argument picks the hosting SettingActivity's title
 * for values 0 to 2, and a transparent WebView then loads the chosen URL. onResume reports this
 * screen to the activity so its menu selection follows what is displayed.
 */
package com.nh.tadu.setting;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.nh.tadu.R;

public class TermConditionDetailFragment extends Fragment
{
	int condition;
	ProgressDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.terms_conditions_detail, container, false);
		if (getArguments() != null) {
			// Without arguments condition keeps its default 0, so the general usage title is
			// shown.
			condition = getArguments().getInt("Condition");
		}
		WebView webView = view.findViewById(R.id.webView);
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage(getString(R.string.loading));

		String url = "http:";
		switch (condition){
			case 0:
				((SettingActivity)getActivity()).SetTitleText(getString(R.string.general_usage));
				break;
			case 1:
				((SettingActivity)getActivity()).SetTitleText(getString(R.string.online_purchase));
				break;
			case 2:
				((SettingActivity)getActivity()).SetTitleText(getString(R.string.privacy_terms));
				break;
			// Any other value clears the URL and leaves the current title untouched.
			default:
				url = "";
				break;
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl(url);
		return view;
	}

	/**
	 * Runs on every resume, not only after creation, so the activity's menu state is set again
	 * whenever this fragment returns to the foreground.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		((SettingActivity)getActivity()).selectMenu(SettingActivity.SettingScreen.TERMS_CONDITIONS_DETAIL);
	}
}
