/*
 * Runs the dialer screen: the user types into the address field, and each change schedules a
 * search 300 ms later that filters the shared contact list and the call history, ranks the
 * matches, shows the first match in a header and the rest in an expandable list. Picking the
 * header or a list entry writes its number back into the field with enableSearch cleared, so the
 * resulting text change does not filter again. The call and video buttons first ask for microphone
 * (and camera) permission under request codes 1 and 3, and resume the call in
 * onRequestPermissionsResult or onActivityResult. onResume rebuilds the executor and handler,
 * loads the account name into the number view, clears the field unless resetTextOnResume was
 * cleared, and reapplies resetLayout one second later.
 */
package com.nh.tadu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nh.LogManager;
import com.nh.tadu.contacts.contactLoader.ContactFetcher;
import com.nh.tadu.contacts.contactLoader.ContactSearch;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.widgets.AddressText;
import me.grantland.widget.AutofitTextView;
import com.nh.tadu.widgets.CallButton;
import com.nh.tadu.widgets.CallImageButton;
import com.nh.tadu.widgets.EraseButton;
import com.nh.tadu.pjsip.AddressAware;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

@SuppressLint("DefaultLocale")
public class DialerFragment extends Fragment implements OnClickListener, DialogInterface.OnDismissListener
{
	private final static String TAG = "DialerFragment";

	/**
	 * Set in onCreateView and returned by instance(), so it refers to the fragment whose view was
	 * created most recently.
	 */
	private static DialerFragment mInstance;
	
	/**
	 * Filled by UsernameLoadTask: "Anonymous" when the stored name is "Private", otherwise the
	 * stored name itself.
	 */
	private static String displayUserName = "";
	private String userName = "";
	/**
	 * Static, so every instance shares it; read from preferences in onCreateView and onResume and
	 * overwritten by resetLayout.
	 */
	private static boolean transferEnabled = false;
	
	private View fragmentView;
	private OnGlobalLayoutListener fragmentViewOnGlobalLayoutListener;

	public boolean mVisible;

	public static DialerFragment instance()
	{
		return mInstance;
	}

	private ImageView avatarView;
	private TextView nameText;
	private LinearLayout phoneNumberLayout;
	private AutofitTextView phoneNumberView;
	private AddressText addressText;
	private LinearLayout headerLeftLayout;
	private ContactListAdapter contactAdapter;
	/**
	 * Created anew in each onResume; the text watcher posts its debounced search through it.
	 */
	private Handler handler;
	private ListView contactListView;
	private TextView expandText;
	private TextView numberText;
	private CallButton callButton;
	private CallImageButton hotlineButton;
	private OnClickListener videoClickListener;
	/**
	 * Five-thread pool created in onResume when absent or shut down, and shut down in onDestroy;
	 * UsernameLoadTask runs on it.
	 */
	private ExecutorService executor;
	/**
	 * When true, onResume empties the field. Permission checks, setAddress and prefill arguments
	 * set it false so one resume keeps the number; onResume then sets it back to true.
	 */
	private boolean resetTextOnResume = true;
	private EraseButton clearButton;
	/**
	 * Row showing the first filter result; its width is set from the screen width in onCreateView.
	 */
	private View searchHeader;
	/**
	 * Control from search or auto set
	 */
	private boolean enableSearch = true;
	/**
	 * Called from onResume and undone by unregisterLayoutListener in onPause through the same
	 * field, so the two calls must stay paired: a second registration would overwrite the field
	 * and leave the earlier listener attached.
	 */
	private void registerLayoutListener()
	{
		fragmentViewOnGlobalLayoutListener = new OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();
				fragmentView.getWindowVisibleDisplayFrame(r);
				fragmentView.getRootView().getHeight();
			}
		};
		fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(fragmentViewOnGlobalLayoutListener);
	}

	private Dialog callDialog;
	private LinearLayout callHotlineRow;
	private LinearLayout chatHotlineRow;
	/**
	 * Builds the hotline dialog once from onCreateView; this fragment is both the click listener
	 * of its two rows and its dismiss listener.
	 */
	private void showCallDialog()
	{
		callDialog = new Dialog(getActivity());
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_customer_service_call);
		callDialog.setCanceledOnTouchOutside(true);
		callDialog.getWindow().getAttributes().windowAnimations = R.style.dialogGrowCenter;
		callDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		callDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		callDialog.getWindow().setGravity(Gravity.CENTER);
		callDialog.setOnDismissListener(this);

		configureDialogWindow(callDialog.getWindow());

		callHotlineRow = callDialog.findViewById(R.id.call_hotline_row);
		chatHotlineRow = callDialog.findViewById(R.id.chat_hotline_row);
		callHotlineRow.setOnClickListener(this);
		chatHotlineRow.setOnClickListener(this);
	}

	private void unregisterLayoutListener()
	{
		fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(fragmentViewOnGlobalLayoutListener);
	}

	/**
	 * Returns true when a request was issued, in which case the caller must stop and let
	 * onRequestPermissionsResult with code 3 continue the call. Example: microphone granted,
	 * camera not, gives a one-element array holding only CAMERA.
	 */
	public boolean checkCameraPermission(){
		// Cleared first so the resume after the system permission dialog keeps the typed number.
		resetTextOnResume = false;
		final List<String> permissionsList = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			permissionsList.add(Manifest.permission.RECORD_AUDIO);
		}

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			permissionsList.add(Manifest.permission.CAMERA);
		}

		if (permissionsList.size() > 0)
		{
			String[] permissionArray = new String[permissionsList.size()];
			permissionsList.toArray(permissionArray);
			requestPermissions(permissionArray, 3);
			return true;
		}
		return false;
	}
	
	/**
	 * Same pattern for the microphone alone under request code 1; returns false when already
	 * granted so the caller can call at once.
	 */
	public boolean checkMICPermission(){
		resetTextOnResume = false;
		final List<String> permissionsList = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			permissionsList.add(Manifest.permission.RECORD_AUDIO);
		}
		if (permissionsList.size() > 0)
		{
			String[] permissionArray = new String[permissionsList.size()];
			permissionsList.toArray(permissionArray);
			requestPermissions(permissionArray, 1);
			return true;
		}
		return false;
	}
	
	/**
	 * Empty field: hides the clear button, own-number row, header and list, and resets the expand
	 * arrow. Non-empty field: keeps the clear button and number row hidden but makes sure the
	 * field is shown.
	 */
	public void enableDisableAddContact()
	{
		if (addressText.getText().toString().equals("")){
			clearButton.setVisibility(View.GONE);
			phoneNumberLayout.setVisibility(View.GONE);
			searchHeader.setVisibility(View.GONE);
			contactListView.setVisibility(View.GONE);
			expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor,0,R.drawable.icon_indicator,0);
		} else {
			clearButton.setVisibility(View.GONE);
			addressText.setVisibility(View.VISIBLE);
			phoneNumberLayout.setVisibility(View.GONE);

		}
	}

	
	/**
	 * Request codes 1 and 3 come back from the app settings screen opened by the permission
	 * dialogs; the call is retried and the button's own onClick decides what happens next.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			callButton.onClick();
		} else if(requestCode == 3){
			hotlineButton.onClick();
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	/**
	 * Handles the dialog rows and the expand toggle; the call row closes the dialog before placing
	 * a call to a fixed number through callNumber.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.call_hotline_row:
				callDialog.dismiss();
				callNumber("4113");
				break;
			case R.id.chat_hotline_row:
				callDialog.dismiss();
				break;
			case R.id.myPhoneNumber:
				break;
			case R.id.tv_expand:
				// Re-armed so the next typed character filters even if a picked number had cleared
				// it.
				enableSearch = true;
				if(contactListView.getVisibility() == View.VISIBLE){
					contactListView.setVisibility(View.GONE);
					expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor,0,R.drawable.icon_indicator,0);
				} else {
					contactListView.setVisibility(View.VISIBLE);
					expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor,0,R.drawable.icon_expanded,0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Wires every view to the shared address field; the click and search listeners below all read
	 * or write addressText.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Assigned before any view work so instance() is usable as soon as the view exists.
		mInstance = this;
		fragmentView = inflater.inflate(R.layout.dialer, container, false);
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		phoneNumberLayout = fragmentView.findViewById(R.id.layout_myPhoneNumber);
		phoneNumberView = fragmentView.findViewById(R.id.myPhoneNumber);
		if(getResources().getBoolean(R.bool.isTablet)){
			phoneNumberView.setMaxTextSize(40.0F);
		}
		userName = Application.getInstance().getDefaultUserName();
		transferEnabled = Application.getInstance().getPref().getBoolean(getString(R.string.pref_flag_transfer_key), false);

		searchHeader = fragmentView.findViewById(R.id.searchHeader);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		// The header takes 2/3.5 of the screen width, e.g. 1080 px gives 2160 / 3.5 = 617.14,
		// truncated to 617 px.
		searchHeader.getLayoutParams().width = (int)((width*2)/3.5);

		phoneNumberView.setOnClickListener(this);

		contactListView = fragmentView.findViewById(R.id.expandListView);
		// The adapter starts on the shared contact list itself; publishResults later swaps in the
		// filtered copy.
		contactAdapter = new ContactListAdapter(ContactFetcher.listContactSearch);
		contactListView.setAdapter(contactAdapter);

		expandText = fragmentView.findViewById(R.id.tv_expand);
		nameText = fragmentView.findViewById(R.id.tv_name);
		numberText = fragmentView.findViewById(R.id.tv_number);
		avatarView = fragmentView.findViewById(R.id.iv_avatarheader);
		expandText.setOnClickListener(this);
		// With more than one result the header toggles the list; with one or none it copies the
		// header number into the field unchanged.
		OnClickListener onHeaderLeftClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(contactAdapter.getCount() > 1){
					enableSearch = true;
					contactListView.setVisibility((contactListView.getVisibility() == View.VISIBLE) ? View.GONE: View.VISIBLE);
				} else {
					if(!numberText.getText().toString().isEmpty()){
						searchHeader.setVisibility(View.GONE);
						contactListView.setVisibility(View.GONE);
						expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor,0,R.drawable.icon_indicator,0);

						String number = numberText.getText().toString();
						// Cleared before setText so the search scheduled by this text change is
						// skipped once instead of refiltering on the picked number.
						enableSearch = false;
						addressText.setText(number);
						addressText.setSelection(number.length());
					}
				}

			}
		};
		headerLeftLayout = fragmentView.findViewById(R.id.layout_headerleft);
		headerLeftLayout.setOnClickListener(onHeaderLeftClick);

		// Unlike a plain click, a long click always copies the header number, whatever the result
		// count, and passes it through StandardizeNumber first.
		headerLeftLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if(!numberText.getText().toString().isEmpty()){
					searchHeader.setVisibility(View.GONE);
					contactListView.setVisibility(View.GONE);
					expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor,0,R.drawable.icon_indicator,0);

					String number = TaldazoStringUtils.StandardizeNumber(numberText.getText().toString());
					enableSearch = false;
					addressText.setText(number);
					addressText.setSelection(number.length());
				}
				return true;
			}
		});
		contactListView.setClickable(true);
		// Collapses the list and header and puts the picked entry's number into the field, with
		// the same one-shot search suppression.
		contactListView.setOnItemClickListener(new  AdapterView.OnItemClickListener (){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				contactListView.setVisibility(View.GONE);

				searchHeader.setVisibility(View.GONE);
				expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor,0,R.drawable.icon_indicator,0);

				ContactSearch item = (ContactSearch) parent.getItemAtPosition(position);
				String number = item.number;

				enableSearch = false;
				addressText.setText(number);
				addressText.setSelection(number.length());
			}
		});

		addressText = fragmentView.findViewById(R.id.Adress);
		addressText.setDialerFragment(this);

		// Debounce: each non-empty change cancels the pending search and reposts it 300 ms later,
		// so typing "0912" quickly filters once, on "0912". Empty text schedules nothing.
		addressText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (s.toString().length() > 0) {
						handler.removeCallbacks(searchRunnable);
						handler.postDelayed(searchRunnable, 300);
					}
				}catch (Exception e){

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			// Reads the field when it runs, not when it was posted. When enableSearch is false it
			// only re-arms the flag, so exactly one search is skipped.
			Runnable searchRunnable = new Runnable() {
				@Override
				public void run() {
					if(enableSearch){
						contactAdapter.getFilter().filter(addressText.getText().toString());
					} else {
						enableSearch = true;
					}
				}
			};
		});
		EraseButton erase = fragmentView.findViewById(R.id.Erase);
		erase.setAddressWidget(addressText);

		clearButton =  fragmentView.findViewById(R.id.clearContact);
		clearButton.setAddressWidget(addressText);


		callButton = fragmentView.findViewById(R.id.Call);
		callButton.setAddressWidget(addressText);
		// An empty field skips the permission check and goes straight to the button's own onClick.
		callButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addressText.getText().length() != 0)
				{
					if (checkMICPermission())
					{
						return;
					}
				}

				callButton.onClick();

			}
		});


		hotlineButton = fragmentView.findViewById(R.id.callHotline);
		hotlineButton.setAddressWidget(addressText);

		AddressAware numpad = (AddressAware) fragmentView.findViewById(R.id.Dialer);
		if (numpad != null)
		{
			numpad.setAddressWidget(addressText);
		}
		
		// Installed on the hotline button by resetLayout; the button is disabled for 500 ms after
		// each tap so a double tap starts one call.
		videoClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				hotlineButton.setEnabled(false);
				hotlineButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						hotlineButton.setEnabled(true);
					}
				}, 500);

				if (addressText.getText().length() != 0)
				{
					if (checkCameraPermission())
					{
						return;
					}
				}

				hotlineButton.onClick();
			}
		};
		
		// Runs before the prefill below so enableDisableAddContact first sees the field as it
		// comes from the layout.
		resetLayout(transferEnabled);

		// To prefill address/display name when clicking on an other section
		if (getArguments() != null)
		{
			resetTextOnResume = false;
			String sipUri = getArguments().getString("SipUri");
			String displayName = getArguments().getString("DisplayName");
			String pictureUri = getArguments().getString("PhotoUri");

			addressText.setText(sipUri);
			if (displayName != null)
			{
				addressText.setDisplayedName(displayName);
			}
			if (pictureUri != null)
			{
				addressText.setPictureUri(Uri.parse(pictureUri));
			}
		}

		// The dialog is built here so its rows exist before onClick can be called for them.
		showCallDialog();

		if (savedInstanceState != null)
		{
			onResume();
		}
		
		return fragmentView;
	}
	
	/**
	 * Releases view drawables, tells the activity the dialer is gone, then interrupts any running
	 * executor tasks with shutdownNow; onResume builds a new pool if the fragment comes back.
	 */
	@Override
	public void onDestroy()
	{
		LogManager.i(TAG, "onDestroy");

		TaldazoUtils.unbindDrawables(fragmentView);

		if (TaldazoActivity.isInstanciated()){
			TaldazoActivity.instance().DestroyDialerFragment();
		}

		super.onDestroy();

		if (executor != null)
			try {
				executor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Runs when the hotline dialog closes and applies configureDialogWindow to the activity
	 * window.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		configureDialogWindow(getActivity().getWindow());
	}
	
	/**
	 * Collapses the result list and resets the arrow so the screen comes back collapsed.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		unregisterLayoutListener();

		contactListView.setVisibility(View.GONE);
		expandText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expandleftcolor, 0,R.drawable.icon_indicator, 0);
	}



	/**
	 * Decides from the current permission state through checkSelfPermission, not from
	 * grantResults. For code 3 the camera is checked before the microphone; for code 1 only the
	 * microphone. A denial that may still be explained gives a toast; otherwise (for example after
	 * "don't ask again") a dialog offers the app settings screen. When everything is granted the
	 * matching button's onClick places the call.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 3)
		{
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))
				{
					ToastHelper.showLongToast(getActivity(), "Camera is Denied");
				}
				else
				{
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.notify)
							.setMessage("Ứng dụng Taldazo cần quyền truy cập Camera để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
							.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
									intent.setData(uri);
									// Started for a result so that returning from settings reaches
									// onActivityResult with code 3 and retries the video call.
									startActivityForResult(intent, 3);
								}
							})
							.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									// Do nothing
								}
							}).show();
				}
			}
			else
			{

				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO))
					{
						ToastHelper.showLongToast(getActivity(), "MIC is Denied");
					}
					else
					{
						new AlertDialog.Builder(getActivity())
								.setTitle(R.string.notify)
								.setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
								.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
										intent.setData(uri);
										// Also uses code 3, so returning from settings after the
										// microphone prompt on the video path retries through
										// hotlineButton.
										startActivityForResult(intent, 3);
									}
								})
								.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										// Do nothing
									}
								}).show();
					}
				}
				else
				{
					hotlineButton.onClick();
				}
			}
		}
		else if (requestCode == 1)
		{
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){

				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)){
					ToastHelper.showLongToast(getActivity(), "MIC is Denied");
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.notify)
							.setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
							.setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
									intent.setData(uri);
									// Code 1 makes onActivityResult retry through callButton.
									startActivityForResult(intent, 1);
								}
							})
							.setNegativeButton("Đóng",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Do nothing
								}
							}).show();
				}
			} else {
				callButton.onClick();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Order matters: the executor and handler must exist before the username task and the delayed
	 * resetLayout below use them.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		System.gc();

		LogManager.i(null, "onResume");

		// A shut-down pool cannot take new tasks, so one left by onDestroy or never created is
		// replaced here.
		if (executor == null || executor.isShutdown() || executor.isTerminated())
			executor = Executors.newFixedThreadPool(5, new ThreadFactory()
			{
				@Override
				public Thread newThread(Runnable r)
				{
					Thread thread = new Thread(r, "DialerFragment executor service");
					thread.setPriority(Thread.NORM_PRIORITY);
					return thread;
				}
			});

		registerLayoutListener();

		handler = new Handler();

		if (TaldazoActivity.isInstanciated())
		{
			TaldazoActivity.instance().selectMenu(FragmentsAvailable.DIALER);
			TaldazoActivity.instance().updateDialerFragment(this);
		}
		
		transferEnabled = Application.getInstance().getPref().getBoolean(getString(R.string.pref_flag_transfer_key), false);
		
		boolean trunkingEnabled = Application.getInstance().getPref().getBoolean(getString(R.string.pref_TrunkingAccount_enable_key), false);
		userName = Application.getInstance().getPref().getString(getString(R.string.pref_username_key), "");
		
		// executeOnExecutor runs the task on this fragment's pool instead of the shared default
		// executor.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new UsernameLoadTask().executeOnExecutor(executor);
		} else {
			new UsernameLoadTask().execute();
		}

		if(trunkingEnabled){
			phoneNumberView.setEnabled(false);
		} else {
			phoneNumberView.setEnabled(false);
		}

		// Skipping the clear once and then restoring the flag means only the resume right after a
		// permission prompt or setAddress keeps the text.
		if (resetTextOnResume)
		{
			addressText.setText("");
		}else{
			resetTextOnResume = true;
		}

		// One second later the hotline button is reset, using transferEnabled as read when the
		// runnable fires.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetLayout(transferEnabled);
			}
		}, 1000);
	}

	/**
	 * Re-enables the hotline button in case the 500 ms lockout was interrupted, reinstalls the
	 * video listener, then refreshes visibility from the field's content.
	 */
	public void resetLayout(boolean showTransfer)
	{
		transferEnabled = showTransfer;
		hotlineButton.setEnabled(true);

		hotlineButton.setImageResource(R.drawable.dialer_video_config);
		hotlineButton.setOnClickListener(videoClickListener);
		enableDisableAddContact();
	}

	/**
	 * Reloads the account name into the number view; it depends on the executor that onResume
	 * creates.
	 */
	public void resetNumberDID(){
		userName = Application.getInstance().getPref().getString(getString(R.string.pref_username_key), "");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new UsernameLoadTask().executeOnExecutor(executor);
		} else {
			new UsernameLoadTask().execute();
		}

		phoneNumberView.setEnabled(false);
	}

	/**
	 * Ignored before onCreateView has found the field; otherwise the address is kept through the
	 * next onResume.
	 */
	public void setAddress(String address)
	{
		if (addressText != null){
			resetTextOnResume = false;
			addressText.setText(address);
		}
	}

	/**
	 * Renders the search results; contacts starts as the shared list and is replaced wholesale by
	 * each publishResults, and getItemId is just the position.
	 */
	class ContactListAdapter extends BaseAdapter
	{
		private ContactFilter filter = new ContactFilter();

		List<ContactSearch> contacts;

		public ContactListAdapter(List<ContactSearch> contacts)
		{
			this.contacts = contacts;
		}

		public android.widget.Filter getFilter()
		{
			return filter;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public ContactSearch getItem(int position)
		{
			return contacts.get(position);
		}

		@Override
		public int getCount()
		{
			return contacts.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.account_list_item, parent, false);
			}

			ContactSearch item = getItem(position);

			TextView name = convertView.findViewById(R.id.name);
			TextView number = convertView.findViewById(R.id.status);
			ImageView avatar = convertView.findViewById(R.id.avatar);

			// The image loader key combines contact id and number; every failure or empty case
			// falls back to the default avatar, and disk caching is off.
			ImageLoader.getInstance().displayImage("contactid://" + item.contactId + "|" + item.number, avatar, new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar).resetViewBeforeLoading(true)
					.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
					.cacheOnDisk(false).considerExifParams(true).build());

			int start;
			int end;

			String filter = addressText.getText().toString();
			// Rewrites a leading "84" as "0" when the query starts with "0", so query "09" matches
			// "84912..." shown as "0912..." with characters 0 to 2 in blue. The change is made on
			// the item object, which is shared with the source list, so it lasts beyond this row.
			if (filter.startsWith("0") && item.number.startsWith("84"))
			{
				item.number = "0" + item.number.substring(2);
			}
			final Spannable spannableNumber = new SpannableString(item.number);
			start = item.number.indexOf(filter);
			end = start + filter.length();
			if (start >= 0)
			{
				spannableNumber.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				number.setText(spannableNumber);
			}
			else
			{
				number.setText(item.number);
			}

			// The name highlight uses the match position in nameNumber; when nameNumber is empty,
			// the name is not highlighted, as in the search header.
			if (!TextUtils.isEmpty(item.nameNumber))
			{
				start = item.nameNumber.indexOf(filter);
			}
			else
			{
				start = -1;
			}
			end = start + filter.length();
			// The match position comes from nameNumber but the span goes on name, so the end is
			// clamped: for filter "12345" found at 0 in nameNumber and name "Anna", end 5 becomes
			// 4.
			if (end > item.name.length())
			{
				end = item.name.length();
			}

			Spannable spannableName = new SpannableString(item.name);
			if (start >= 0)
			{
				spannableName.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				name.setText(spannableName);
			}
			else
			{
				name.setText(item.name);
			}

			return convertView;
		}

		/**
		 * performFiltering runs on the Filter's worker thread and only builds a new list;
		 * publishResults applies it on the UI thread.
		 */
		private class ContactFilter extends android.widget.Filter
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// The query is lowercased once; contacts are matched against it as stored.
				final String query = constraint.toString().toLowerCase();

				final FilterResults filterResults = new FilterResults();

				// Works on a copy so removing entries never changes the shared contact list.
				List<ContactSearch> list = new ArrayList<>(ContactFetcher.listContactSearch);

				// An empty query skips this step, and since every number starts with "", the loop
				// below then puts every contact in the first bucket in original order.
				if (query.length() > 0)
				{
					// Keep contacts whose name or number contains the query
					CollectionUtils.filter(list, new Predicate<ContactSearch>()
					{
						@Override
						public boolean evaluate(ContactSearch object)
						{
							try
							{
								if ((!TextUtils.isEmpty(object.nameNumber) && object.nameNumber.contains(query))
										|| object.name.contains(query) || object.number.contains(query)
										|| TaldazoStringUtils.removeNoneNumber(object.number, true).contains(query))
								{
									return true;
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							return false;
						}
					});
				}
				// Moves each contact into the first bucket it fits: number starts with the query
				// (or ends with it, for queries of 3 or more characters), then the same test on
				// nameNumber, then the query found in the number at index 0 to 3, then in the name
				// at index 0 to 3. For query "091", "123456091" lands in the first bucket and
				// "84091..." (index 2) in the third.
				Iterator<ContactSearch> iter = list.iterator();

				List<ContactSearch> newList = new ArrayList<>();
				List<ContactSearch> listStartNumber = new ArrayList<>();
				List<ContactSearch> listStartNumberAlias = new ArrayList<>();
				List<ContactSearch> listIn3FirstIndexNumber = new ArrayList<>();
				List<ContactSearch> listIn3FirstIndexName = new ArrayList<>();

				int index;
				while (iter.hasNext())
				{
					ContactSearch c = iter.next();
					if (c.number.startsWith(query) || (query.length() >= 3 && c.number.endsWith(query)))
					{
						listStartNumber.add(c);
						iter.remove();
					}
					else if (!TextUtils.isEmpty(c.nameNumber) && c.nameNumber.startsWith(query)
							|| (query.length() >= 3 && c.nameNumber.endsWith(query)))
					{
						listStartNumberAlias.add(c);
						iter.remove();
					}
					else if ((index = c.number.indexOf(query)) >= 0 && index <= 3)
					{
						listIn3FirstIndexNumber.add(c);
						iter.remove();
					}
					else if ((index = c.name.indexOf(query)) >= 0 && index <= 3)
					{
						listIn3FirstIndexName.add(c);
						iter.remove();
					}
				}

				newList.addAll(listStartNumber);
				newList.addAll(listStartNumberAlias);
				newList.addAll(listIn3FirstIndexNumber);
				newList.addAll(listIn3FirstIndexName);

				// Add current suggest in top list
				Cursor c = CallHistoryTable.getInstance().search(query);
				if (c != null)
				{
					ContactSearch suggestContact = null;

					if (c.moveToFirst())
					{
						do {
							final String number = c.getString(1);
							suggestContact = CollectionUtils.find(ContactFetcher.listContactSearch, new Predicate<ContactSearch>()
							{
								@Override
								public boolean evaluate(ContactSearch object)
								{
									return object.number.equalsIgnoreCase(number)
											|| TaldazoStringUtils.removeNoneNumber(object.number, true).equalsIgnoreCase(number)
											|| TaldazoStringUtils.removeNoneNumber(object.number, true).equalsIgnoreCase(
													TaldazoStringUtils.removeNoneNumber(number, true));
								}
							});
							if (suggestContact == null)
							{
								// A history number with no matching contact becomes an entry with
								// id "-1" and the "unknown" label.
								suggestContact = new ContactSearch("-1", getString(R.string.unknown), number);
							}

							// Each row goes to index 0, so the last history row read ends up
							// first; an entry already in the list is swapped to index 0, e.g. [A,
							// B, C] with C suggested becomes [C, B, A].
							if (!newList.contains(suggestContact))
							{
								// Only add if not existing yet
								newList.add(0, suggestContact);
							}
							else
							{
								// Else swap to first index
								index = newList.indexOf(suggestContact);
								if (index > 0)
								{
									ContactSearch temp = newList.get(0);

									newList.set(0, suggestContact);
									newList.set(index, temp);
								}
							}
						} while(c.moveToNext());
					}

					c.close();
				}

				// Contacts that matched the query but fit no bucket come last, in their original
				// order.
				newList.addAll(list);

				filterResults.values = newList;
				filterResults.count = newList.size();

				return filterResults;
			}

			/**
			 * Fills the header from the first result only while the field holds text; a null
			 * result becomes an empty list so getCount never fails.
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				contacts = (ArrayList<ContactSearch>) results.values;
				if (contacts == null)
				{
					contacts = new ArrayList<ContactSearch>();
				}
				if(addressText.getText().length() > 0 && !contacts.isEmpty()){
					searchHeader.setVisibility(View.VISIBLE);
					int start;
					int end;
					ContactSearch item = contacts.get(0);
					ImageLoader.getInstance().displayImage("contactid://"+contacts.get(0).contactId+"|"+contacts.get(0).number, avatarView,
							new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
									.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.default_avatar)
									.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(false)
									.considerExifParams(true).build());
					String filter = addressText.getText().toString();
					// Same "84" to "0" rewrite as in getView, applied to the header's first item.
					if(filter.startsWith("0") && item.number.startsWith("84")){
						item.number = "0" + item.number.substring(2);
					}
					final Spannable spannableNumber = new SpannableString(item.number);
					start =  item.number.indexOf(filter);
					end = start + filter.length();
					if (start >= 0)
					{
						spannableNumber.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						numberText.setText(spannableNumber);
					}
					else
					{
						numberText.setText(item.number);
					}

					// The name is highlighted only when nameNumber is set and contains the query;
					// otherwise it is shown plain.
					if (!TextUtils.isEmpty(item.nameNumber))
					{
						start = item.nameNumber.indexOf(filter);
						end = start + filter.length();
						Spannable spannableName = new SpannableString(item.name);
						if (start >= 0)
						{
							spannableName.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							nameText.setText(spannableName);
						}
						else
						{
							nameText.setText(item.name);
						}
					} else {
						nameText.setText(item.name);
					}
				}  else {
					searchHeader.setVisibility(View.GONE);
				}


				// Re-armed here as well, so a suppressed search never leaves filtering switched
				// off.
				enableSearch = true;
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * Reads the stored account name off the UI thread and shows it in the own-number view.
	 */
	private class UsernameLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				return Application.getInstance().getPref().getString(getString(R.string.pref_username_key), "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Null here, like an empty stored name, makes onPostExecute fall back to the userName
			// field that onResume read from the same preference.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null && result.length() > 0){
				// The stored name "Private", in any case, shows the private_text string instead of
				// the name.
				if ("Private".equalsIgnoreCase(result))
				{
					displayUserName = "Anonymous";
					phoneNumberView.setText(R.string.private_text);
				}
				else
				{
					displayUserName = result;
					phoneNumberView.setText(result);
				}
			} else {
				phoneNumberView.setText(userName);
			}
		}
	}


	private void configureDialogWindow(Window window){

	}

	/**
	 * Places a call without touching the dialer field: a detached address widget holds the number,
	 * and a detached call button marked as not in the dialer triggers the call through its
	 * onClick.
	 */
	private void callNumber(String number) {
		AddressText address = new AddressText(getActivity(), null);
		address.setText(number);
		CallImageButton button = new CallImageButton(getActivity(), null);
		button.setAddressWidget(address);
		button.setisInDialer(false);
		button.onClick();
	}
}
