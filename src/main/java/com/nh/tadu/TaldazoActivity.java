/*
 * Runs the app's main screen. It shows one screen at a time (dialer, history, contacts, contact
 * detail or edit, more) in a single fragment container, picked from a bottom menu. Launch and new
 * intents are routed either to screen switches or to PJSIP call actions such as dialing, answering
 * with 200 OK or declining with 603. switchFragment chooses and builds the next fragment, and
 * commitFragment empties the back stack, installs it and records it in currentFragment, which back
 * handling, menu highlighting and dialing all consult. A static instance set in onCreate lets
 * other classes reach the activity, and a contacts content observer raises a preference flag
 * whenever the device's contacts change.
 */
package com.nh.tadu;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.nh.LogManager;
import com.nh.tadu.contacts.ContactDetailActivity;
import com.nh.tadu.contacts.ContactFragment;
import com.nh.tadu.contacts.ContactsFragment;
import com.nh.tadu.contacts.EditContactFragment;
import com.nh.tadu.contacts.GroupContact;
import com.nh.tadu.contacts.PickContactsActivity;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.entity.History;
import com.nh.tadu.pjsip.CallService;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.CallButton;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Holds the current screen state in fields declared at the bottom of the class; the bottom-menu
 * views are set as click listeners in initMenuViews, so onClick receives their taps.
 */
public class TaldazoActivity extends BaseActivity implements View.OnClickListener {
	public static final String PREF_FIRST_LAUNCH = "pref_first_launch";

	/**
	 * Kept so that repeated permission results show at most one open-settings dialog at a time: a
	 * new one is built only when this is null or no longer showing.
	 */
	private Dialog				permissionDialog;


	/**
	 * Turns raw sensor degrees into the buckets 0, 90, 180 or 270 and logs only when the bucket
	 * changes, tracking the last bucket in the activity's lastOrientation field.
	 */
	private class OrientationTracker extends OrientationEventListener {
		public OrientationTracker(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			int newOrientation = 0;

			if (orientation == ORIENTATION_UNKNOWN)
				return;

			// Readings from 45 to 315 map to 90, 180 or 270, and anything below 45 or above 315
			// stays 0. For example, 100 gives 90, 200 gives 180, 300 gives 270, and 30 or 330 give
			// 0.
			if ( (orientation >= 45) && (orientation <= 315) ) {
				if ( orientation < 135 )
					newOrientation = 90;
				else if ( orientation < 225 )
					newOrientation = 180;
				else
					newOrientation = 270;
			}

			// lastOrientation starts at ORIENTATION_UNKNOWN (-1), which matches no bucket, so the
			// first valid reading is always logged.
			if ( lastOrientation == newOrientation )
				return;
			lastOrientation = newOrientation;
			LogManager.d("Phone orientation changed to ", Integer.valueOf(newOrientation));

			// Converts to the opposite rotation: 90 becomes (360 - 90) % 360 = 270, and the modulo
			// keeps 0 as 0 instead of 360.
			newOrientation = (360 - newOrientation) % 360;
		}
	}

	/**
	 * Removes the highlight from all four bottom-menu views; callers then select the one that
	 * matches the screen being shown.
	 */
	private void clearMenuSelection() {
		historyMenuView.setSelected(false);
		contactsMenuView.setSelected(false);
		dialerMenuView.setSelected(false);
		moreMenuView.setSelected(false);
	}

	/**
	 * Shows the status area used by the dialer. The try block catches failures from
	 * statusFragment.getView(), which returns null while the fragment has no view, and logs them
	 * instead of crashing.
	 */
	private void showStatusBar() {
		isTablet();
		try {
			if (this.statusFragment != null && !statusFragment.isVisible()) {
				statusFragment.getView().setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogManager.e("TaldazoActivity", "ShowstatusBar", e);
		}

		findViewById(R.id.status).setVisibility(View.VISIBLE);

		findViewById(R.id.fragmentContainer).setPadding(0, 0, 0, 0);
	}

	/**
	 * Used for every screen except the dialer, which only calls showStatusBar.
	 */
	private void hideStatusBar() {
		isTablet();
		findViewById(R.id.status).setVisibility(View.GONE);
		findViewById(R.id.fragmentContainer).setPadding(0, 0, 0, 0);
	}

	/**
	 * Enable the orientation tracker.
	 */
	private synchronized void enableOrientationTracker() {
		// Creates the tracker lazily and reuses it on later calls. synchronized keeps two callers
		// from each creating a listener, and calling enable again on a running listener is
		// harmless.
		if (this.orientationTracker == null) {
			this.orientationTracker = new OrientationTracker(this);
		}

		this.orientationTracker.enable();
	}

	/**
	 * Walks the view tree when the activity is destroyed. It detaches background drawable
	 * callbacks so drawables stop referring to their views, then empties each ViewGroup after its
	 * children have been processed.
	 */
	private void releaseViewTree(View topView) {
		if (topView != null) {
			if (topView.getBackground() != null) {
				topView.getBackground().setCallback(null);
			}

			// Releasing top view is enough
			if (topView instanceof AdapterView<?>) {
				// Unless this is an AdapterView...
				return;
			}

			// AdapterView returned above because it throws UnsupportedOperationException from
			// removeAllViews, so only plain ViewGroups are emptied.
			if (topView instanceof ViewGroup) {
				// Children are released before removeAllViews, so the loop still sees the full
				// child list.
				for (int i = 0; i < ((ViewGroup) topView).getChildCount(); i++) {
					releaseViewTree(((ViewGroup) topView).getChildAt(i));
				}

				((ViewGroup) topView).removeAllViews();
			}
		}
	}

	/**
	 * Animations count as disabled when the resource flag is set or when the user preference is
	 * false or absent. For example, a false resource flag with the preference true gives
	 * animationsDisabled = false. Presence is disabled unless enable_cf_friends is true.
	 */
	private void loadAnimationSettings() {
		animationsDisabled = getResources().getBoolean(R.bool.disable_animations) || !Application.getInstance().getPref().getBoolean(this.getString(R.string.pref_animation_enable_key), false);
		contactPresenceDisabled = !getResources().getBoolean(R.bool.enable_cf_friends);
	}
	/**
	 * Assigned in onCreate once the layout exists; instance() and isInstanciated() read it.
	 */
	private static TaldazoActivity sInstance;
	
	/**
	 * Throws instead of returning null, so callers that may run before onCreate should check
	 * isInstanciated first.
	 */
	public static final TaldazoActivity instance() {
		if (sInstance != null) {
			return sInstance;
		}
		throw new RuntimeException("TaldazoActivity not instantiated yet");
	}

	public static final boolean isInstanciated() {
		return sInstance != null;
	}
	
	/**
	 * Queries every contact in the device contacts provider and deletes each one through its
	 * lookup URI. This needs WRITE_CONTACTS and removes all contacts, not just those added by this
	 * app.
	 */
	public void DeleteAllContacts()
	{
		ContentResolver contentResolver = getContentResolver();
		Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while(contactsCursor.moveToNext()){
			String key = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			Uri rawContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key);
			contentResolver.delete(rawContactUri, null, null);
		}		
	}

	/**
	 * Once this reference is null, the history helpers below do nothing until switchFragment or
	 * onCreate creates a new history fragment.
	 */
	public void DestroyHistoryFragment()
	{
		historyFragment =null;
	}

	public void DestroyDialerFragment()
	{
		dialerFragment =null;
	}

	public void DestroyContactFragment()
	{
		contactsFragment =null;
	}

	/**
	 * May return null, for example after DestroyContactFragment or before the contacts screen has
	 * been shown.
	 */
	public Fragment GetContatsFragment()
	{
		return contactsFragment;
	}

	/**
	 * Forwards to the history fragment if there is one; any exception from the cast or the call is
	 * swallowed, so the caller gets no failure signal.
	 */
	public void HistoryUpdateSelectedCount(int value, boolean enableMenuEdit) {
		if (historyFragment != null) {
			try {
				((HistorySimpleFragment)historyFragment).updateSelectedCount(value, enableMenuEdit);
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Same null check and exception swallowing as HistoryUpdateSelectedCount.
	 */
	public void setEditHistoryMode(boolean value) {
		if (historyFragment != null) {
			try {
				((HistorySimpleFragment)historyFragment).setEditMode(value);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * No-op when no history fragment is held; errors are ignored.
	 */
	public void setHistoryViewPagerEnable(boolean enable) {
		if (historyFragment != null) {
			try {
				((HistorySimpleFragment)historyFragment).setviewPagerEnable(enable);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Forwards to the contacts fragment when one is held; exceptions are swallowed.
	 */
	public void setContactViewPagerEnable(boolean enable) {
		if (contactsFragment != null) {
			try {
				((ContactsFragment)contactsFragment).setEnableViewPager(enable);
			} catch (Exception e) {

			}
		}
	}
		
	/**
	 * Dispatches by request code. 123 with RESULT_FIRST_USER exits or switches to the screen named
	 * in the extras. 19 (the in-call and hotline activities) is only logged. With RESULT_OK, 21
	 * and 4387 open the picked contact for editing and 4388 shows a toast; 20 and 101 are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch and the RESULT_OK branches below read extras directly, so they expect a
		// non-null result intent that carries extras.
		if (resultCode == RESULT_FIRST_USER && requestCode == 123) {
			if (data.getExtras().getBoolean("Exit", false)) {
				exit();
			} else {
				FragmentsAvailable nextFragment = (FragmentsAvailable) data.getExtras().getSerializable("FragmentToDisplay");
				switchFragment(nextFragment, null, true);
				selectMenu(nextFragment);
			}
		} else if (requestCode == 19) {
			LogManager.w(this, "callActivity result");
		} else if (requestCode != 20 && requestCode != 101 && resultCode == RESULT_OK) {
			if (requestCode == 21) {
				ContactLoad contact = (ContactLoad) data.getExtras().getSerializable("SELECTED_CONTACT");

				// Start new Activity Create Contact
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("EditOnClick", true);
				intent.putExtra("Contact", contact);
				intent.putExtra("NewSipAdress", data.getExtras().getString("NewSipAdress"));
				startActivity(intent);
			}else if(requestCode == 4388){
				ToastHelper.showToastCenter(this, "yeu cau ket ban");
			}else if (requestCode == 4387){
				ContactLoad contact = (ContactLoad) data.getExtras().getSerializable("SELECTED_CONTACT");

				// Start new Activity Create Contact
				Intent intent = new Intent(this, ContactDetailActivity.class);
				intent.putExtra("EditOnClick", true);
				intent.putExtra("Contact", contact);
				intent.putExtra("NewSipAdress", data.getExtras().getString("NewSipAdress"));
				intent.putExtra("acceptSubscription",true);
                //send back request code accept subscription
				startActivityForResult(intent,4388);
			}
		}

		// Called last so the base class still routes results for requests that fragments started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// History and contacts get first say on Back; when their handler returns false they have
		// consumed it and nothing else runs.
		if (currentFragment == FragmentsAvailable.DIALER) {
			TaldazoUtils.onKeyBackGoHome(this);
		} else if (currentFragment == FragmentsAvailable.HISTORY) {
			LogManager.w("TaldazoActivity", "History back");
			if (historyFragment != null && ((HistorySimpleFragment) historyFragment).onKeyBack() == false)
				return;
		}else if (currentFragment == FragmentsAvailable.CONTACTS) {
			if (contactsFragment != null && ((ContactsFragment) contactsFragment).backPress() == false)
				return;
		}

		// commitFragment normally leaves a single back-stack entry, and popping it would empty the
		// container, so in that case the app is sent to the home screen instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {			
			super.onBackPressed();
		} else {
			TaldazoUtils.onKeyBackGoHome(this);			
		}
	}

	/**
	 * Maps bottom_menu2 to 5 onto HISTORY, CONTACTS, DIALER and MORE. showFragment returns early
	 * when that screen is already current, so tapping the active tab only re-highlights it.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bottom_menu2) {
			clearMenuSelection();
			showFragment(FragmentsAvailable.HISTORY, null);
			historyMenuView.setSelected(true);

		} else if (id == R.id.bottom_menu3) {
			clearMenuSelection();
			showFragment(FragmentsAvailable.CONTACTS, null);
			contactsMenuView.setSelected(true);
		} else if (id == R.id.bottom_menu4) {
			clearMenuSelection();
			showFragment(FragmentsAvailable.DIALER, null);
			dialerMenuView.setSelected(true);
		} else if (id == R.id.bottom_menu5) {
			showFragment(FragmentsAvailable.MORE, null);
			moreMenuView.setSelected(true);
		}
	}

	/**
	 * Order matters here. The layout must be inflated before the menu views are looked up, and
	 * initMenuViews must run before selectMenu highlights a tab. The first screen comes from the
	 * launch intent: history, contacts, or by default the dialer, with an optional number to call
	 * or prefill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTablet = isTablet();

		if (isTablet) {
			getRequestedOrientation();
		}


		// Turns the density bucket resource into a name used only for the log line below.
		int screenValue = getResources().getInteger(R.integer.screen_value);
		String screenString;
		switch (screenValue) {
			case 0:
				screenString = "ldpi";
				break;
			case 1:
				screenString = "mdpi";
				break;
			case 2:
				screenString = "hdpi";
				break;
			case 3:
				screenString = "xhdpi";
				break;
			default:
				screenString = "ko biet";
		}
		LogManager.d(TaldazoActivity.class.getSimpleName(), "Screen value:"+screenString);

		boolean displayFirstLoginView = getResources().getBoolean(R.bool.display_account_wizard_at_first_start);

		setContentView(R.layout.main);
		
		setupUI(findViewById(R.id.topLayout));
		addressText = new AddressText(this, null);
		sInstance = this;
        
		ContentResolver contentResolver = this.getApplicationContext().getContentResolver();
		
		// When a permission request goes out, registering the contacts observer is deferred to
		// onRequestPermissionsResult, where it happens once READ_CONTACTS is granted.
		if(!requestContactPermissions()){
			contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
		}
		initMenuViews();
		
		if (getIntent().hasExtra("GoToHistory") || "android.intent.action.VIEW_HISTORY".equalsIgnoreCase(getIntent().getAction())) {
			currentFragment = lastFragment = FragmentsAvailable.HISTORY;
		    // On recreation the FragmentManager restores the fragments it already had, so a
		    // fragment is only added when there is no saved state.
		    if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
		        historyFragment = new HistorySimpleFragment();
		        historyFragment.setArguments(getIntent().getExtras());
		        // The tag and back-stack name are the enum name, which lets updateHistory find the
		        // fragment by tag and commitFragment pop it by name.
		        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, historyFragment, FragmentsAvailable.HISTORY.toString()).addToBackStack(FragmentsAvailable.HISTORY.toString()).commit();
		       selectMenu(FragmentsAvailable.HISTORY);
		    }
		}else if("android.intent.action.VIEW_CONTACT".equalsIgnoreCase(getIntent().getAction())){
			currentFragment = lastFragment = FragmentsAvailable.CONTACTS;
			
			if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
				contactsFragment = new ContactsFragment();
				contactsFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, contactsFragment,  FragmentsAvailable.CONTACTS.toString()).addToBackStack(FragmentsAvailable.CONTACTS.toString()).commit();
				selectMenu(FragmentsAvailable.CONTACTS);
			}
			
		} else{
			currentFragment = lastFragment = FragmentsAvailable.DIALER;
			if (savedInstanceState == null && findViewById(R.id.fragmentContainer) != null) {
				dialerFragment = new DialerFragment();
				Bundle extras = getIntent().getExtras();
				if (extras == null)
					extras = new Bundle();
				if (getIntent() != null && getIntent().getData() != null &&  
						("action_call".equalsIgnoreCase(getIntent().getAction()) ||	
						Intent.ACTION_CALL.equalsIgnoreCase(getIntent().getAction()) ||
						Intent.ACTION_DIAL.equalsIgnoreCase(getIntent().getAction())) ) {

					// Takes the URI's scheme-specific part. For a number with a pause suffix such
					// as "123,,456#", the text between the last ',' and the last '#' is kept,
					// giving "456".
					String number = getIntent().getData().getSchemeSpecificPart();
					if (number.contains(",,") && number.contains("#"))
						number = number.substring(number.lastIndexOf(',') + 1,number.lastIndexOf('#'));

		            addressText.setText(number);
					// A call action dials immediately through a temporary CallButton bound to
					// addressText; it needs a logged-in Application.account, otherwise a login
					// toast is shown.
					if (Intent.ACTION_CALL.equalsIgnoreCase(getIntent().getAction()) == true||"action_call".equalsIgnoreCase(getIntent().getAction()) == true) {
			            if (Application.account != null) {	
							addressText.clearDisplayedName();
							CallButton btn = new CallButton(this, null);
							btn.setAddressWidget(addressText);
							btn.onClick();
						}
		            	else
		        			ToastHelper.showLongToastCenter(this, R.string.please_login_first);
					} else if (Intent.ACTION_DIAL.equalsIgnoreCase(getIntent().getAction()) == true) {
						// A dial action only prefills: DialerFragment receives the number under
						// the SipUri argument.
						extras.putString("SipUri", number);
					}

				}

	
				dialerFragment.setArguments(extras);
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, dialerFragment, FragmentsAvailable.DIALER.toString()).addToBackStack( FragmentsAvailable.DIALER.toString()).commit();
				selectMenu(FragmentsAvailable.DIALER);
				
			}
		}
		
		// The missed-call badge is filled in only when an account is logged in; onResume refreshes
		// it again later.
		if (Application.account != null) {
			displayMissedCalls(CallHistoryTable.getInstance().getMissedCount());
		}
		prepareLayout(this);
		loadAnimationSettings();

		if ("com.nh.tadu.chat.android.data.SUBSCRIPTION_REQUEST".equals(getIntent().getAction())) {
			Bundle extras = getIntent().getExtras();

		}
	}

	/**
	 * The tracker is disabled before super.onDestroy, and the view tree is released afterwards;
	 * System.gc is only a hint to the runtime.
	 */
	@Override
	protected void onDestroy() {
		if (orientationTracker != null) {
			orientationTracker.disable();
			orientationTracker = null;
		}
		super.onDestroy();
		releaseViewTree(findViewById(R.id.topLayout));
		System.gc();
	}
	
	public String getDefaultAccessLocal() {
		return "";
	}
	
	/**
	 * The hotline, video and in-call screens all use request code 19, which onActivityResult only
	 * logs. Each also enables orientation tracking first.
	 */
	public void startHotlineActivity() {
		Intent hotline = new Intent(this, CallingHotlineActivity.class);
		enableOrientationTracker();
		startActivityForResult(hotline, 19);
	}
	
	public void startVideoActivity() {
		Intent incallActivity = new Intent(this, InCallActivity.class);
		incallActivity.putExtra("VideoEnabled", true);
		enableOrientationTracker();
		startActivityForResult(incallActivity, 19);
	}
	
	/**
	 * Stops BackgroundService before opening the in-call screen with video off.
	 */
	public void startIncallActivity() {
		stopService(new Intent(this,BackgroundService.class));
		Intent incallActivity = new Intent(this, InCallActivity.class);
		incallActivity.putExtra("VideoEnabled", false);
		enableOrientationTracker();
		startActivityForResult(incallActivity, 19);
	}

	/**
	 * Passes the account index under the "Account" key to the ACCOUNT_SETTINGS screen.
	 */
	public void displayAccountSettings(int accountNumber) {
		Bundle bundle = new Bundle();
		bundle.putInt("Account", accountNumber);
		showFragment(FragmentsAvailable.ACCOUNT_SETTINGS, bundle);
		moreMenuView.setSelected(true);
	}

	public void displayGroupContact(GroupContact groupContact, boolean isEdit, String newSipAdress) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("GroupContact", groupContact);
		intent.putExtra("editOnclick", isEdit);
		intent.putExtra("sipAddressToAdd", newSipAdress);
		startActivity(intent);
	}
	
	/**
	 * Creating goes through the contact picker under request code 21, and onActivityResult then
	 * opens the chosen contact for editing. Otherwise the detail screen opens directly in edit
	 * mode with the SIP address.
	 */
	public void displayContactsForEdition(String sipAdressToAdd, boolean create) {
		
		if (create) {
			Intent intent = new Intent(this, PickContactsActivity.class);
			intent.putExtra("NewSipAdress", sipAdressToAdd);
			startActivityForResult(intent, 21);
		} else {
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("EditOnClick", true);
			intent.putExtra("SipAddress", sipAdressToAdd);
			startActivity(intent);
		}
	}

	public void displayHistoryDetailSimple(History log) {
		Intent intent = new Intent(this, HistoryDetailActivity.class);
		intent.putExtra("history", log);
		startActivity(intent);
	}
	/**
	 * Posts to the main-thread handler, so it can be called from any thread. Counts above 99 show
	 * "99+", 1 to 99 show the number, and 0 or less hides the badge and stops its animation; for
	 * example 150 shows "99+" and 7 shows "7".
	 */
	public void displayMissedCalls(final int missedCallsCount) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (missedCallsCount > 0) {
					if (missedCallsCount > 99) {
						missedCallsView.setText("99+");
					} else {
						missedCallsView.setText("" + missedCallsCount);
					}

					missedCallsView.setVisibility(View.VISIBLE);
					if (animationsDisabled) {
						missedCallsView.startAnimation(AnimationUtils.loadAnimation(TaldazoActivity.this, R.anim.bounce));
					}
				} else {
					missedCallsView.clearAnimation();
					missedCallsView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Finishes the activity and also stops CallService.
	 */
	public void exit() {
		finish();
		stopService(new Intent(Intent.ACTION_MAIN).setClass(this, CallService.class));
	}	
	
	
	public StatusFragment getStatusFragment() {
		return this.statusFragment;
	}

	/**
	 * Returns one {name, type} pair for each account AccountManager reports, or an empty list when
	 * there are none.
	 */
	public List<String[]> getcontactAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();

		List<String[]> list = new ArrayList<String[]>();

		for (Account account : accounts) {
			list.add(new String[]{account.name,account.type});
		}
		return list;

	}
	public boolean isAnimationDisabled() {
		return this.animationsDisabled;
	}


	/**
	 * Returns an int, not a boolean: 1 by default until setTaldazoContactsPrefered changes it.
	 */
	public int isTaldazoContactsPrefered() {
		return this.taldazoContactsPreferred;
	}

	public void setTaldazoContactsPrefered(int preferred) {
		this.taldazoContactsPreferred = preferred;
	}

	public boolean isContactPresenceDisabled() {
		return this.contactPresenceDisabled;
	}

	/**
	 * Three paths. A call action with a call_number extra dials that number at once. A data URI
	 * whose scheme is not a messaging one (imto, sms, smsto, xmpp) is dialed or prefilled
	 * depending on the action. A messaging URI under ACTION_SENDTO is only logged.
	 */
	public void newOutgoingCall(Intent intent) {
		LogManager.d(this, "newOutgoingCall:" + intent.getAction());
		if (intent != null && (Intent.ACTION_CALL.equalsIgnoreCase(intent.getAction())||
				"action_call".equalsIgnoreCase(intent.getAction())) &&
				intent.hasExtra("call_number")) {
			String address = intent.getStringExtra("call_number");						
	        addressText.setText(address);
			addressText.clearDisplayedName();
			// Clearing the data means later reads of this intent no longer see a number to call.
			intent.setData(null);
			CallButton btn = new CallButton(this, null);
	        btn.setAddressWidget(addressText);
			btn.onClick();
			
		}else if (intent != null && intent.getData() != null) {
			String scheme = intent.getData().getScheme();
			if (!(scheme.startsWith("imto") || 
						scheme.startsWith("sms") || scheme.startsWith("smsto") || scheme.startsWith("xmpp"))) {
				String address = intent.getData().getSchemeSpecificPart();
				// Same pause-suffix trimming as in onCreate: "123,,456#" becomes "456".
				if (address.contains(",,") && address.contains("#")) {
					address = address.substring(address.lastIndexOf(',') + 1,
							address.lastIndexOf('#'));
				}
				
		        addressText.setText(address);
				if (Intent.ACTION_CALL.equalsIgnoreCase(intent.getAction())||
						"action_call".equalsIgnoreCase(intent.getAction())) {
					if (Application.account != null) {
						LogManager.e("Unknown scheme: ", scheme);						
						addressText.clearDisplayedName();						
						intent.setData(null);
						CallButton btn = new CallButton(this, null);
				        btn.setAddressWidget(addressText);
						btn.onClick();
					} else
						ToastHelper.showLongToastCenter(this, R.string.please_login_first);
				} else if (Intent.ACTION_DIAL.equalsIgnoreCase(intent.getAction())) {
					// When the dialer is already showing it is updated in place. Otherwise the
					// dialer is opened with a SipUri argument; because those extras are non-null,
					// switchFragment does not restore the dialer's saved state.
					if (currentFragment == FragmentsAvailable.DIALER && dialerFragment != null) {
						((DialerFragment)dialerFragment).setAddress(address);
					} else {
						Bundle extras = new Bundle();
						extras.putString("SipUri", address);
						showFragment(FragmentsAvailable.DIALER, extras);
					}
					addressText.setText(address);
				}

			} else {
				String address = intent.getData().getSchemeSpecificPart();
				if (Intent.ACTION_SENDTO.equalsIgnoreCase(intent.getAction())) {
					
					LogManager.d(this,"ACTION_SENDTO: " + address);
				}
			}

		} else if (intent != null && intent.getAction() == Intent.ACTION_SEND) {
	        Bundle extras = intent.getExtras();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is never called, so getIntent() elsewhere, including onResume, still returns
		// the launch intent rather than this one.
		super.onNewIntent(intent);
		
		LogManager.w(TaldazoActivity.class.getSimpleName(), "onNewIntent"+intent.getAction());
		// Branch order matters: the Addcall and Transfer flags are checked first and do nothing,
		// so they take precedence over every later flag or action.
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getBoolean("Addcall", false)) {
		} else if (extras != null && extras.getBoolean("Transfer", false)) {
		} else if ((extras != null && extras.getBoolean("GoToHistory", false)) || "android.intent.action.VIEW_HISTORY".equalsIgnoreCase(intent.getAction())) {
			showFragment(FragmentsAvailable.HISTORY, null);
			historyMenuView.setSelected(true);			
			displayMissedCalls(CallHistoryTable.getInstance().getMissedCount());
		} else if ("com.nh.tadu.chat.android.data.GOTO_CHAT".equals(intent.getAction())) {
			LogManager.d(this, "GoToChat OnNewIntent");
			String account = extras.getString("Account");
			String sipUri = extras.getString("User");
			ToastHelper.showToastCenter(this, "Go to chat");
		} else if ("com.nh.tadu.chat.android.data.SUBSCRIPTION_REQUEST".equals(intent.getAction())) {

		} else if ((extras != null && extras.getBoolean("GoToContacts", false)) || "android.intent.action.VIEW_CONTACT".equalsIgnoreCase(intent.getAction())) {
			showFragment(FragmentsAvailable.CONTACTS, null);
			contactsMenuView.setSelected(true);			
		} else if (extras != null && extras.getBoolean("Notification", false)) {
			if (Application.account != null)
				startIncallActivity();
		} else if ("action_answer".equals(intent.getAction())) {
			
			// Answer action: without RECORD_AUDIO the call is handed to IncomingCallActivity;
			// otherwise it is answered with 200 OK and the in-call screen opens.
			stopService(new Intent(this,BackgroundService.class));
			
			if(Application.currentCall != null){
				if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
					Intent incall =  new Intent(TaldazoActivity.this, IncomingCallActivity.class);
					startActivity(incall);				
				}else{
					CallOpParam prm = new CallOpParam();
					prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
					try {
						Application.currentCall.answer(prm);
					} catch (Exception e) {
						System.out.println(e);
					}
					stopService(new Intent(this,BackgroundService.class));
					Intent incall =  new Intent(TaldazoActivity.this, InCallActivity.class);
					startActivity(incall);
				}
			}		
			
		}else if("action_reject".equals(intent.getAction())){
			
			// Reject action declines the current call with 603 Decline, then stops
			// BackgroundService; it does nothing when no call is current.
			if(Application.currentCall != null){
				CallOpParam prm = new CallOpParam();
				prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
				try {
					Application.currentCall.hangup(prm);
				} catch (Exception e) {
					System.out.println(e);
				}	
				stopService(new Intent(this,BackgroundService.class));				
			}	
		} else {
			// Any other intent is treated as a possible outgoing call, but only once a dialer
			// fragment exists.
			if (dialerFragment != null) {
				newOutgoingCall(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
	        int[] grantResults) {
		// An empty permission array means the request was interrupted, so there is nothing to
		// process.
		if( permissions.length <= 0)
			return;
		
		int readContactIndex = -1;
		for (int i=0;i<permissions.length;i++) {
			LogManager.i(this, "[Permission] " + permissions[i] + " is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED?"granted":"denied"));
			if (permissions[i].compareTo(Manifest.permission.READ_CONTACTS) == 0)
				readContactIndex = i;
		}
    	if (requestCode == 210
				&& permissions[0].compareTo(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
			int readExtStorage = grantResults[0];
    	}
				
    	if (readContactIndex >= 0) {
    		int readContacts = grantResults[readContactIndex];
    	}
		// Code 1 comes from requestContactPermissions and is checked one permission at a time. A
		// denial for which no rationale should be shown means the system will not ask again, so
		// the user is pointed to the app's settings page.
		if (requestCode == 1) {
			for (int index = 0; index < permissions.length; index++) {
				String permission = permissions[index];
				if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						if (permissionDialog == null || !permissionDialog.isShowing()) {
							// A positive tap opens this app's details page in system settings.
							permissionDialog = new AlertDialog.Builder(this)
									.setTitle(R.string.notify)
									.setMessage("\u1ee8ng d\u1ee5ng Cloudcall c\u1ea7n quy\u1ec1n truy c\u1eadp danh b\u1ea1 \u0111\u1ec3 ti\u1ebfp t\u1ee5c. B\u1ea1n c\u1ea7n ph\u1ea3i m\u1edf c\u00e0i \u0111\u1eb7t \u0111\u1ec3 c\u1ea5p quy\u1ec1n cho \u1ee9ng d\u1ee5ng")
									.setPositiveButton("M\u1edf c\u00e0i \u0111\u1eb7t", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent appSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											appSettings.setData(Uri.fromParts("package", getPackageName(), null));
											startActivityForResult(appSettings, 2);
										}
									})
									.setNegativeButton("\u0110\u00f3ng", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {

										}
									})
									.setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					} else {
						// A rationale is shown only for the contacts permissions; a denied
						// RECORD_AUDIO that can still be asked for shows nothing.
						if (permission.equals(Manifest.permission.WRITE_CONTACTS) || permission.equals(Manifest.permission.READ_CONTACTS)) {
							//Hien thi dialog giai thich tai sao can quyen
							new AlertDialog.Builder(this)
									.setTitle(R.string.notify)
									.setMessage("\u1ee8ng d\u1ee5ng Cloudcall c\u1ea7n quy\u1ec1n truy c\u1eadp danh b\u1ea1 \u0111\u1ec3 ti\u1ebfp t\u1ee5c.")
									.setPositiveButton("C\u1ea5p quy\u1ec1n", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									})
									.setNegativeButton("\u0110\u00f3ng", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {

										}
									})
									.setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					}
				} else {
					// Grants the deferred registration from onCreate: the observer watches the
					// contacts URI and its descendants.
					if (permission.equals(Manifest.permission.READ_CONTACTS)) {
						this.getApplicationContext().getContentResolver().registerContentObserver(
								ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
					}

				}
			}
		} else if (requestCode == 2) {
			requestContactPermissions();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    /**
     * Collects whichever of WRITE_CONTACTS, READ_CONTACTS and RECORD_AUDIO are not yet granted and
     * asks for them together under code 1. Returns true when a request was sent; for example, if
     * both contact permissions are missing it asks for those two and returns true.
     */
    private boolean requestContactPermissions() {
		List<String> permissionToRequest = new ArrayList();

		//Contacts Permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			permissionToRequest.add(Manifest.permission.WRITE_CONTACTS);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			permissionToRequest.add(Manifest.permission.READ_CONTACTS);
		}

		//Request for RecordAudio Permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissionToRequest.add(Manifest.permission.RECORD_AUDIO);
		}

		if (permissionToRequest.size() > 0) {
			String[] permissions = new String[permissionToRequest.size()];
			permissionToRequest.toArray(permissions);
			ActivityCompat.requestPermissions(this, permissions, 1);
		}

		return permissionToRequest.size() > 0;
	}

    /**
     * Uses request code 209; 211 and 210 below follow the same pattern. Only 210 is matched by
     * name in onRequestPermissionsResult.
     */
    public void checkAndRequestRecordAudioPermissionForEchoCanceller() {
        checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, 209);
    }
    public void checkAndRequestRecordAudioPermissionsForEchoTester() {
		checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, 211);
	}
	public void checkAndRequestReadExternalStoragePermissionForDeviceRingtone() {
		checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 210);
	}
	/**
	 * Checks through PackageManager and asks only when the single permission is not yet granted,
	 * using the caller's request code.
	 */
	public void checkAndRequestPermission(String permission, int requestCode) {
		int permissionGranted = getPackageManager().checkPermission(permission, getPackageName());
		LogManager.i(this, "[Permission] " + permission + " is " + (permissionGranted == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		if(permissionGranted != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			LogManager.i(this, "[Permission] Asking for " + permission);
			ActivityCompat.requestPermissions(this,new String[] { permission }, requestCode);
		}
	}	
	/**
	 * Refreshes the missed-call badge on every resume, then handles an answer action from the
	 * launch intent using the same steps as onNewIntent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		displayMissedCalls(CallHistoryTable.getInstance().getMissedCount());

		if("action_answer".equals(getIntent().getAction())){
			// Handled once: a later resume must not answer again.
			getIntent().setAction(null);
			stopService(new Intent(this,BackgroundService.class));
			if(Application.currentCall != null){
				if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
					Intent incall =  new Intent(TaldazoActivity.this, IncomingCallActivity.class);
					startActivity(incall);
				}else{
					CallOpParam prm = new CallOpParam();
					prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
					try {
						Application.currentCall.answer(prm);
					} catch (Exception e) {
						System.out.println(e);
					}
					stopService(new Intent(this,BackgroundService.class));
					Intent incall =  new Intent(TaldazoActivity.this, InCallActivity.class);
					startActivity(incall);
				}
			}
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}	
		
	/**
	 * Records the screen as current and highlights its tab without swapping fragments. Every
	 * non-dialer case hides the status bar, and the contacts and more screens also clear
	 * FLAG_ALT_FOCUSABLE_IM on the window.
	 */
	public void selectMenu(FragmentsAvailable menuToSelect) {
		currentFragment = menuToSelect;
		clearMenuSelection();
		switch (menuToSelect) {
		case HISTORY: 
		case HISTORY_DETAIL:
			hideStatusBar();
			historyMenuView.setSelected(true);			
			break;
		case CONTACTS:
		case CONTACT:
		case EDIT_CONTACT:
			hideStatusBar();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			contactsMenuView.setSelected(true);
			break;			
		case DIALER:			
			dialerMenuView.setSelected(true);
			break;
		case MORE:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			moreMenuView.setSelected(true);
			hideStatusBar();
			break;
		default:
			break;
		}
	}
	/**
	 * Must run before displayMissedCalls or selectMenu, both of which use the views found here.
	 */
	private void initMenuViews() {
		historyMenuView = findViewById(R.id.bottom_menu2);
		historyMenuView.setOnClickListener(this);

		contactsMenuView = findViewById(R.id.bottom_menu3);
		contactsMenuView.setOnClickListener(this);

		dialerMenuView = findViewById(R.id.bottom_menu4);
		dialerMenuView.setOnClickListener(this);

		moreMenuView = findViewById(R.id.bottom_menu5);
		moreMenuView.setOnClickListener(this);	
		
		missedCallsView = findViewById(R.id.missedCalls);
	}
	
	/**
	 * Changes currentFragment without touching the menu highlight or the container.
	 */
	public void setcurrentFragment(FragmentsAvailable f) {
		currentFragment = f; 
	}
	
	/**
	 * Runs on the UI thread and refreshes the history list only when history is the current
	 * screen, finding the fragment by its enum-name tag; errors are ignored.
	 */
	public void updateHistory()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentFragment == FragmentsAvailable.HISTORY) {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentsAvailable.HISTORY.toString());
					if (fragment != null) {
						try {
							((HistorySimpleFragment) fragment).OnLogsChanged();
						} catch (Exception e) {

						}
					}
				}
			}
		});

	}
	
	/**
	 * Replaces the held dialer reference with the given instance, shows the status bar, and keeps
	 * the keyboard hidden without resizing the layout.
	 */
	public void updateDialerFragment(DialerFragment newInstance) {
		dialerFragment = newInstance;
		showStatusBar();		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}
	
	private void showFragment(FragmentsAvailable newFragment, Bundle extras) {	
		switchFragment(newFragment, extras, false);
	}

	/**
	 * Returns early when the target is already current, except for CHAT and CONTACT, which are
	 * always rebuilt so new arguments take effect. When leaving the dialer its state is saved, so
	 * DIALER to HISTORY and back with null extras restores it, while a return with extras starts a
	 * fresh dialer.
	 */
	private void switchFragment(FragmentsAvailable newFragment, Bundle extras, boolean hideActiveCall) {
		if (newFragment == currentFragment &&
				newFragment != FragmentsAvailable.CHAT && newFragment != FragmentsAvailable.CONTACT)
			return;
		
		lastFragment = newFragment;
		
		if (currentFragment == FragmentsAvailable.DIALER) {
			try {
				dialerSavedState = getSupportFragmentManager().saveFragmentInstanceState(dialerFragment);
			} catch (Exception e) {
			}
		}
		
		Fragment fragmentToShow = null;
		switch(newFragment) {
		case DIALER	: 
			
			fragmentToShow = new DialerFragment();

			if (extras == null) {
				fragmentToShow.setInitialSavedState(dialerSavedState);
			}
			dialerFragment = fragmentToShow;
			break;			
		case HISTORY:
			// Both branches create a HistorySimpleFragment, but historyFragment is only updated
			// when use_simple_history is true, and the history helper methods act only on that
			// reference.
			if(getResources().getBoolean(R.bool.use_simple_history)){
				fragmentToShow = new HistorySimpleFragment();
				historyFragment =	fragmentToShow;
			}
			else
				fragmentToShow = new HistorySimpleFragment();
			break;
		case HISTORY_DETAIL:
			fragmentToShow = new HistoryDetailFragment();
			break;
		case MORE:
			fragmentToShow = new MoreFragment();
			break;	
		case CONTACTS:
			fragmentToShow = new ContactsFragment();
			contactsFragment = 	fragmentToShow;
			break;
		case CONTACT:
			fragmentToShow = new ContactFragment();
			break;
		case EDIT_CONTACT:
			fragmentToShow = new EditContactFragment();
			break;		
		default:
			break;
		}
		
		
		// Values without a case leave fragmentToShow null, so nothing is committed and
		// currentFragment keeps its old value.
		if (fragmentToShow != null) {
			fragmentToShow.setArguments(extras);
			if (isTablet()) {
				commitFragment( fragmentToShow, newFragment, hideActiveCall);
			} else {			
				commitFragment(fragmentToShow, newFragment, hideActiveCall);
			}			
		}		
	}
	
	/**
	 * Shows the status bar only for the dialer. It pops the entry named after the target (skipped
	 * while EDIT_GROUP is current), then pops the whole stack, so the new fragment is normally the
	 * only back-stack entry.
	 */
	private void  commitFragment(Fragment fragment, FragmentsAvailable newFragment, boolean hideActiveCall){

		if (newFragment != FragmentsAvailable.DIALER) {
			hideStatusBar();
		} else {
			showStatusBar();
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		try {
			if (currentFragment != FragmentsAvailable.EDIT_GROUP) {
				getSupportFragmentManager().popBackStackImmediate(newFragment.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}catch(IllegalStateException ise) { }

		try {
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		transaction.addToBackStack(newFragment.toString());
		transaction.replace(R.id.fragmentContainer, fragment, newFragment.toString());
		// commitAllowingStateLoss lets this run even after the state has been saved, for example
		// from onActivityResult, at the risk of the change being missing from the saved state.
		transaction.commitAllowingStateLoss();
		// Running the transaction now means findFragmentByTag and currentFragment agree as soon as
		// this method returns.
		getSupportFragmentManager().executePendingTransactions();
		currentFragment = newFragment;		
	}
	
	public void showPreferenceErrorDialog(String msg) {
		
	}
	
	private boolean isTablet() {
		return getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Created when the activity is constructed, which happens on the main thread, so posted
	 * runnables touch views on that thread.
	 */
	private Handler handler = new Handler();
	private boolean animationsDisabled = false;
	private boolean contactPresenceDisabled = true;
	private int taldazoContactsPreferred = 1;
	void prepareLayout(Context activity) {
	}

	private OrientationEventListener orientationTracker;
	
	/**
	 * -1 matches no bucket, so the tracker logs its first valid reading.
	 */
	private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	
	private FragmentsAvailable lastFragment;
	/**
	 * Read by onBackPressed, switchFragment, commitFragment, updateHistory and newOutgoingCall;
	 * written by selectMenu, commitFragment and setcurrentFragment.
	 */
	private FragmentsAvailable currentFragment;
	/**
	 * Filled when leaving the dialer and applied to a new dialer only when it is opened without
	 * extras.
	 */
	private Fragment.SavedState dialerSavedState;
	private AddressText        addressText;
	private StatusFragment     statusFragment;
	
	/**
	 * The three fragment references are set by onCreate and switchFragment, and set to null by the
	 * matching Destroy methods.
	 */
	private Fragment dialerFragment;
	private Fragment contactsFragment;
	private Fragment historyFragment;
	
	private View historyMenuView;
	private View contactsMenuView;
	private View dialerMenuView;
	private View moreMenuView;
    private TextView missedCallsView;
	
	ContactsChangeObserver contactsObserver = new ContactsChangeObserver();

	/**
	 * Watches the contacts provider on a handler created when the observer is constructed, and
	 * records any change in a shared preference flag.
	 */
	private class ContactsChangeObserver extends ContentObserver {

		public ContactsChangeObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			// True, so the observer also accepts change notifications marked as its own.
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Writes only when the flag is not already true, so repeated changes do not cause
			// repeated synchronous commits.
			if (!Application.getInstance().getPref().getBoolean(getString(R.string.pref_contact_has_changed), false)) {
				Application.getInstance().getPref().edit().putBoolean(getString(R.string.pref_contact_has_changed), true).commit();
			}
		}

	};


}
