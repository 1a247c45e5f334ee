/*
 * Builds the "more" tab: an account header with the extension, avatar and display name, rows that
 * open settings, policy, ringtone, introduction and info screens, a store feedback link, a
 * do-not-disturb switch and logout. The do-not-disturb flag lives in the app's shared preferences,
 * and the switch just mirrors it. Logout confirms first, then runs LogoutTask, which wipes stored
 * state on a background thread and relaunches the app in a new process.
 */
package com.nh.tadu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nh.tadu.SharePrefs.FirebasePref;
import com.nh.tadu.api.RestApi;
import com.nh.tadu.chatbackground.DisplaynameContactsLoader;
import com.nh.tadu.databases.tables.TaldazoNumbersTable;
import com.nh.tadu.entity.MyProfile;
import com.nh.tadu.pjsip.CallService;
import com.nh.tadu.setting.InfoActivity;
import com.nh.tadu.setting.IntroductionActivity;
import com.nh.tadu.setting.PolicyActivity;
import com.nh.tadu.setting.RingtoneActivity;
import com.nh.tadu.setting.SettingActivity;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;
import com.kyleduo.switchbutton.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Handles all row clicks through one switch on the view id; the view is inflated once and cached
 * in rootView.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

	private View rootView, accountInfoLayout;
	private TextView fullNameText, extText;
	private CircleImageView avatarImage;
	private SwitchButton dndSwitch;

	@Override
	public void onClick(View view) {


		switch (view.getId()) {
			case R.id.feedback_row:
				String packageName = getActivity().getPackageName();
				try {
					// Opens the store app's page for this package; when no activity handles the
					// market scheme, the catch falls back to the web store page.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
				break;

			case R.id.app_setting_row:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;

			case R.id.policy_row:
				startActivity(new Intent(getActivity(), PolicyActivity.class));
				break;

			case R.id.ringtone_row:
				startActivity(new Intent(getActivity(), RingtoneActivity.class));
				break;

			case R.id.logout_row:
				ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
				confirmDialog.setOnclickListener(new ConfirmDialog.ConfirmDialogClickListener() {
					@Override
					public void onOkClick() {
						RestApi.getInstance().showProgressDialog(getActivity());

						TaskHelper.execute(new LogoutTask(getActivity()));
					}

					@Override
					public void onCancelClick() {
					}
				});
				confirmDialog.createDialog(R.string.logout_text, R.string.logout_question, null).show();
				break;

			case R.id.introduction_row:
				startActivity(new Intent(getActivity(), IntroductionActivity.class));
				break;

			case R.id.app_info_row:
				startActivity(new Intent(getActivity(), InfoActivity.class));
				break;

			case R.id.ln_dnd:
				// Inverts the stored flag, absent meaning off, then writes it back and moves the
				// switch to match, so the preference and the switch stay in step.
				boolean value = !Application.getInstance().getPref().getBoolean(getString(R.string.dnd_enable), false);
				if(!value){
					FirebasePref pref = new FirebasePref(getActivity());
					String token = "adr" + pref.pref.getString(getString(R.string.push_reg_id_key), "");
				}

				Application.getInstance().getPref().edit().putBoolean(getString(R.string.dnd_enable), value).apply();
				dndSwitch.setChecked(value);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On recreation the cached view is returned as is, without inflating again or rebinding
		// listeners.
		if (rootView != null)
			return rootView;

		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		accountInfoLayout = rootView.findViewById(R.id.rl_account_info);
		avatarImage = rootView.findViewById(R.id.iv_avatar);
		rootView.findViewById(R.id.app_setting_row).setOnClickListener(this);
		rootView.findViewById(R.id.policy_row).setOnClickListener(this);
		rootView.findViewById(R.id.ringtone_row).setOnClickListener(this);
		rootView.findViewById(R.id.logout_row).setOnClickListener(this);
		rootView.findViewById(R.id.introduction_row).setOnClickListener(this);
		rootView.findViewById(R.id.feedback_row).setOnClickListener(this);
		rootView.findViewById(R.id.app_info_row).setOnClickListener(this);
		rootView.findViewById(R.id.ln_dnd).setOnClickListener(this);
		fullNameText = rootView.findViewById(R.id.tv_fullName);
		extText = rootView.findViewById(R.id.tv_ext);
		dndSwitch = rootView.findViewById(R.id.sb_dnd);
		dndSwitch.setChecked(Application.getInstance().getPref().getBoolean(getString(R.string.dnd_enable), false));

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no default user name the header is hidden but still takes its space, since it is
		// INVISIBLE rather than GONE.
		if (TextUtils.isEmpty(Application.getInstance().getDefaultUserName()))
			accountInfoLayout.setVisibility(View.INVISIBLE);
		else {
			accountInfoLayout.setVisibility(View.VISIBLE);

			String ext = Application.getInstance().getDefaultUserName();

			// The extension is the user name without its 5-character prefix
			if (ext.length() > 5)
				ext = ext.substring(5);

			extText.setText(getString(R.string.ext_number_profile, ext));

			MyProfile myProfile = TaldazoNumbersTable.getInstance().getMyprofile(Application.getInstance().getDefaultUserName());
			if (myProfile != null) {
				// A missing or empty photo byte array falls back to the default avatar; otherwise
				// the bytes are decoded into a bitmap.
				if (myProfile.getPhoto() == null || myProfile.getPhoto().length <= 0)
					avatarImage.setImageResource(R.drawable.default_avatar);
				else avatarImage.setImageBitmap(BitmapFactory.decodeByteArray(myProfile.getPhoto(), 0, myProfile.getPhoto().length));
			} else avatarImage.setImageResource(R.drawable.default_avatar);

			// The display name is filled into fullNameText by the loader, looked up by the
			// extension, with the extension passed as the third argument.
			DisplaynameContactsLoader.getInstance().Displayname(ext, fullNameText, ext);
		}

		((TaldazoActivity) getActivity()).selectMenu(FragmentsAvailable.MORE);
	}

	/**
	 * Logs out by wiping both preference stores except a few kept keys, tearing down the account,
	 * then restarting the app. Static so the account setup screen runs the same logout from its
	 * own activity.
	 */
	public static class LogoutTask extends AsyncTask<String, String, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute; it is shown with no cancel
		 * option so the user cannot leave while the wipe runs.
		 */
		private ProgressDialog progressDialog;
		/**
		 * Kept so the task can reach the activity, since the task is a static nested class with no
		 * outer fragment.
		 */
		private final Activity activity;

		public LogoutTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * These helpers mirror the Fragment method names so the task body reads like code inside
		 * the fragment.
		 */
		private Activity getActivity() {
			return activity;
		}

		private String getString(int resId) {
			return activity.getString(resId);
		}

		private void startActivity(Intent intent) {
			activity.startActivity(intent);
		}

		@Override
		protected String doInBackground(String... params) {
			// The keys to keep are read before clear() wipes the store, then written back in the
			// same edit. The first-launch key is reset to false, and the current push token is
			// stored both here and in the Firebase store.
			SharedPreferences.Editor editor = Application.getInstance().getPref().edit();
			String username = Application.getInstance().getDefaultUserName();
			String id = FirebaseInstanceId.getInstance().getToken();
			new FirebasePref(getActivity()).editor().putString(getString(R.string.push_reg_id_key), id)
					.apply();
			boolean cfIconShow = Application.getInstance().getPref().getBoolean(getString(R.string.pref_cf_show_status_icon), false);
			boolean firstSync = Application.getInstance().getPref().getBoolean(getString(R.string.pref_contact_first_sync), true);
			editor.clear().putBoolean(getString(R.string.pref_setup_first_lauching_key), false)
					.putBoolean(getString(R.string.pref_cf_show_status_icon), cfIconShow)
					.putBoolean(getString(R.string.pref_contact_first_sync), firstSync)
					.putString(getString(R.string.pref_remember_username_key), username)
					.putString(getString(R.string.push_reg_id_key), id)
					.commit();
			// The second store keeps only version_code and the language. A missing version code is
			// written back as -1, and a null language makes putString remove that key.
			int versionCode = Application.getInstance().getTaldazoPref().getInt("version_code", -1);
			String language = Application.getInstance().getTaldazoPref().getString(getString(R.string.pref_language_key), null);

			Application.getInstance().getTaldazoPref().edit().clear().putInt("version_code", versionCode).putString(getString(R.string.pref_language_key), language).commit();

			MyApp app = Application.app;
			// The account is cleared, saved in its empty state and torn down, but only when the
			// app instance exists.
			if (app != null) {
				app.clearAccount();
				Application.app.saveAccount();
				Application.app.deinit();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// doInBackground returns null, so this branch runs. It stops the call service, starts
			// the launcher activity in a new cleared task, finishes this activity and ends the
			// process so the next launch starts from fresh state.
			if (result == null) {
				getActivity().stopService(new Intent(getActivity(), CallService.class));

				Context context = getActivity().getBaseContext();
				Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				ToastHelper.showLongToast(getActivity(), "Đăng nhập lại...");
				getActivity().finish();
				System.exit(0);
			} else {
				ToastHelper.showLongToast(getActivity(), result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable; the MoreFragment caller also shows the RestApi
			// progress dialog before executing the task.
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.deleting_text), true, false);
		}
	}
}
