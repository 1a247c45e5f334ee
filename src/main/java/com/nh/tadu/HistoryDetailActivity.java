/*
 * Shows the call history with one number: a header with its name, number and avatar, and a list of
 * each logged call to or from it, grouped by day. onCreate reads the History from the intent
 * extras, binds the header and fills historyList from CallHistoryTable; HistoryAdapter reads that
 * field on every draw. A swipe-to-refresh starts HistoryRefreshTask, which waits in the background
 * and then rebuilds the list on the UI thread. Buttons dial back by voice or video through a
 * CallImageButton once audio (and for video, camera) permission is held, with request codes 1 and
 * 3 tying each request to its result handler. Other buttons delete the number's whole history or
 * close the screen, and onResume marks the number's calls as read.
 */
package com.nh.tadu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nh.LogManager;
import com.nh.tadu.chatbackground.DisplaynameContactsLoader;
import com.nh.tadu.contacts.ContactDetailActivity;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.contacts.contactLoader.ContactPhone;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.entity.History;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nh.tadu.utils.TaldazoDateTimeUtils;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.CallImageButton;
import com.nh.tadu.widgets.CustomSwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Entry from the launching intent; its contact number keys every query, call and delete on
	 * this screen, and onDestroy sets it to null.
	 */
	private History history;
	/**
	 * Rows the adapter shows, replaced by a new list on each load rather than changed in place;
	 * getCount and getView read this field directly, so any reload must be followed by
	 * notifyDataSetChanged.
	 */
	private List<History> historyList;
	private ListView historyListView;
	private LayoutInflater inflater;
	private View dialBackButton;
	private TextView nameText;
	private TextView numberText;
	/**
	 * Created on first use by placeCall and kept, so the permission result handler can repeat the
	 * click on the same button once access is granted.
	 */
	private CallImageButton callButton;
	private HistoryAdapter adapter;
	private CustomSwipeRefreshLayout swipeRefresh;
	/**
	 * Latest refresh started by a swipe; a new swipe cancels it before starting another, and
	 * onDestroy cancels it so its UI step never runs on a closed screen.
	 */
	private HistoryRefreshTask refreshTask;

	public HistoryDetailActivity() {
		new Handler();
	}
	
	/**
	 * Keeps the refresh spinner showing for about a second in the background, then reloads the
	 * rows on the UI thread.
	 */
	private class HistoryRefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Cancelling interrupts this sleep; the interrupt is only logged, and a cancelled task
			// skips its UI step, which reloads the list.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A task cancelled by a newer swipe or by onDestroy must leave the list and views
			// alone.
			if (isCancelled())  {
				return;
			}
			
			// The list is replaced before the adapter is told, because the adapter reads
			// historyList at draw time.
			loadHistoryForNumber();
			swipeRefresh.setRefreshing(false);
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background wait, so the spinner also shows when the
			// task is started without a swipe gesture.
			swipeRefresh.setRefreshing(true);
			super.onPreExecute();
		}
	}
	
	/**
	 * Turns the cursor's current row into a History and appends it; the caller moves the cursor
	 * and owns closing it.
	 */
	private void addHistoryFromCursor(Cursor cursor) {
        historyList.add(CallHistoryTable.getInstance().getHistory(cursor));
    }
	
	private void bindContactHeader() {
		// The number "4113" or "hotline" (case ignored) gets a fixed title instead of a contact
		// lookup; onClick uses the same test to send calls through callHotline.
		if ("4113".equals(history.getContactNumber()) || "hotline".equalsIgnoreCase(history.getContactNumber())) {
			nameText.setText("Hotline");

		} else {
			// The loader gets the number, the target view and the stored display name, and fills
			// nameText itself.
			DisplaynameContactsLoader.getInstance().Displayname(history.getContactNumber(), nameText, history.getDisplayName());
		}
			
		// Selected state is what lets a TextView run a marquee when its layout enables one, so
		// long names can scroll.
		nameText.setSelected(true);
		numberText.setText(history.getContactNumber());
		
		CircleImageView avatar = findViewById(R.id.avatar);
		
		ImageLoader.getInstance().displayImage(
				(Application.getInstance().isSelf(history.getContactNumber())?
					"myavatar://" : "contactnumber://") + history.getContactNumber(),  avatar, new DisplayImageOptions.Builder()
																							.showImageOnLoading(R.drawable.default_avatar)
																							.showImageForEmptyUri(R.drawable.default_avatar)
																							.showImageOnFail(R.drawable.default_avatar)
																							.cacheInMemory(true).cacheOnDisk(false)
																							.considerExifParams(true)
																							.displayer(new FadeInBitmapDisplayer(300))
                                                           									.build());
	}
	
	/**
	 * Runs on the UI thread when a refresh task ends, so the adapter's list changes just before
	 * its notification. A row that throws is skipped, its message (or "Null" when there is none)
	 * is toasted, and the loop goes on with the next row.
	 */
	private synchronized void loadHistoryForNumber() {
		// Queries with the stored number as it is, while the first load strips it with
		// getUsernameFromAddress.
		Cursor historyForNumber = CallHistoryTable.getInstance().getHistoryByNumberPhone(history.getContactNumber());
        historyList = new ArrayList<History>();
        // moveToFirst is false on an empty result, which leaves the new list empty and the screen
        // with no rows.
        if (historyForNumber.moveToFirst()) {
            do {
            	try {
                	addHistoryFromCursor(historyForNumber);

				} catch (Exception e) {
					ToastHelper.showToastCenter(this.getApplicationContext(), e.getMessage()==null? "Null" : e.getMessage() , Toast.LENGTH_SHORT);
				}
            } while (historyForNumber.moveToNext());
        }

        // Closed after the loop; the History objects built from it stay in the list.
        historyForNumber.close();
	}
	
	/**
	 * First load, called once from onCreate: rows are queried by the username part of the number
	 * and, unlike the refresh path, an exception from a row is not caught here.
	 */
	private void loadHistoryAndShowList() {
		Cursor historyForNumber = CallHistoryTable.getInstance()
				.getHistoryByNumberPhone(TaldazoStringUtils.getUsernameFromAddress(history.getContactNumber()));
        historyList = new ArrayList<History>();
        if (historyForNumber.moveToFirst()) {
            do {
                addHistoryFromCursor(historyForNumber);
            } while (historyForNumber.moveToNext());
        }
        historyForNumber.close();
        
        // The adapter is created only here; later refreshes reuse it and just notify it.
        historyListView.setAdapter(adapter = new HistoryAdapter(this));
	}
	
	/**
	 * Reads historyList from the activity rather than holding its own copy, so a replaced list
	 * shows after the next notifyDataSetChanged.
	 */
	class HistoryAdapter extends BaseAdapter {
		HistoryAdapter(Context context) {
			
		}
		
		@Override
		public int getCount() {
			return historyList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Position doubles as the id, so ids are not stable across reloads.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as is; every view below is set again on each call so
			// nothing from an earlier row stays visible.
			View result = convertView;
			if (result == null) {
				result = inflater.inflate(R.layout.history_detail_cell_simple, parent, false);
			}

			TextView timeAtCall = result.findViewById(R.id.timeAtCall);
			ImageView iv_direction = result.findViewById(R.id.iv_direction);
			ImageView iv_call_type = result.findViewById(R.id.iv_call_type);
			TextView time = result.findViewById(R.id.time);
			TextView consumption = result.findViewById(R.id.consumption);
			consumption.setSelected(true);
			TextView dateView = result.findViewById(R.id.date);
			
			History h = historyList.get(position);
			long timeStamp = h.getDate();
			long callDuration = h.getCallDuration();
			// Video calls get the video icon, all others the voice icon.
			iv_call_type.setImageResource(h.isVideo() ? R.drawable.ic_contact_video : R.drawable.ic_contact_call);
			
			Calendar currentDate = Calendar.getInstance();
			currentDate.setTimeInMillis(timeStamp);
			
			// Clock time of the call in 24-hour form, e.g. a call at half past two in the
			// afternoon shows "14:30".
			timeAtCall.setText(TaldazoDateTimeUtils.format(timeStamp, "HH:mm"));
			
			String statusText = "";
			String status = h.getStatus();
			
			// Success shows the direction text and arrow, Missed shows the missed text and icon,
			// and any other status shows Declined or Aborted text when it matches, else the
			// direction text, always with the direction arrow; e.g. status "Declined" with
			// direction "Outgoing" shows the declined text with the outgoing arrow.
			if(h.getStatus().equalsIgnoreCase("Success")){
				if(h.getDirection().equalsIgnoreCase("Outgoing")){
					statusText = getString(R.string.outgoing_call);
					iv_direction.setImageResource(R.drawable.call_status_outgoing);
				}else{
					statusText = getString(R.string.incoming_call);
					iv_direction.setImageResource(R.drawable.call_status_incoming);
				}
			}else if ("Missed".equalsIgnoreCase(status)) {
				statusText = getString(R.string.call_state_missed);
				iv_direction.setImageResource(R.drawable.call_status_missed);

			} else {
				if ("Declined".equalsIgnoreCase(status)) {
					statusText = getString(R.string.call_state_declined);

				} else if ("Aborted".equalsIgnoreCase(status)) {
					statusText = getString(R.string.call_state_aborted);

				} else if(h.getDirection().equalsIgnoreCase("Outgoing")){
					// Call_failed
					statusText = getString(R.string.outgoing_call);
				}else{
					statusText = getString(R.string.incoming_call);
				}

				if(h.getDirection().equalsIgnoreCase("Outgoing")){
					iv_direction.setImageResource(R.drawable.call_status_outgoing);
				}else{
					iv_direction.setImageResource(R.drawable.call_status_incoming);
				}
			}
			
			time.setText(statusText);
			
			// Duration in seconds, e.g. 45 gives the second_time string and 3725 gives hours,
			// minutes and seconds parts.
			consumption.setText(formatDuration(callDuration));
			
			// The date header shows on the first row and on any row whose day differs from the row
			// above, e.g. rows at 23:50 and then 00:10 the next day put a header over the second
			// row, in the order the query returned them.
			if(position > 0) {
				History prevHistory = historyList.get(position-1);
				long prevTimeStamp = prevHistory.getDate();
				Calendar prevCalendar = Calendar.getInstance();
				prevCalendar.setTimeInMillis(prevTimeStamp);
				
				if (TaldazoDateTimeUtils.isSameDay(prevCalendar, currentDate)) {
					dateView.setVisibility(View.GONE);
				} else {
					dateView.setVisibility(View.VISIBLE);
					dateView.setText(TaldazoDateTimeUtils.timestampToHumanDate(currentDate));
				}

			} else {
				dateView.setVisibility(View.VISIBLE);
				dateView.setText(TaldazoDateTimeUtils.timestampToHumanDate(currentDate));
			}
			
			// Tag, background and long-click are reset each time so a recycled row carries none of
			// a previous setting.
			result.setTag(h.getContactNumber());
			result.setBackgroundColor(Color.TRANSPARENT);
			result.setOnLongClickListener(null);
			
			return result;
		}
		
		/**
		 * Under 60 seconds uses one format string; otherwise splits into parts, e.g. 3725 gives
		 * hours 1, then 125 left, minutes 2, seconds 5, so "1" hour "2" minute "5" second joined
		 * with no separators.
		 */
		private String formatDuration(long duration) {
			if(duration < 60 ){
				return getString(R.string.second_time, duration);
			}
			
			int sec = (int) duration;
			StringBuilder formatBuilder = new StringBuilder();
			int hours;
			int minutes;
			int seconds;
			hours = sec / 3600;
			sec -= hours * 3600;
			minutes = sec / 60;
			sec -= minutes * 60;
			seconds = sec;
			// Zero parts are left out, e.g. 3600 gives only "1" followed by the hour string.
			formatBuilder.append(hours > 0 ? hours + getString(R.string.hour) : "");
			formatBuilder.append(minutes > 0 ? minutes + getString(R.string.minute): "");
			formatBuilder.append(seconds > 0 ? seconds + getString(R.string.second): "");
			return formatBuilder.toString();
		}
	}
	
	    /**
	     * Asks at once for whichever of audio and camera is missing under request code 3, and
	     * returns true when it had to ask; placeCall clicks only on false and the result handler
	     * clicks after a grant.
	     */
	    public boolean checkCameraPermission() {
	        List<String> permissionsToRequest = new ArrayList<>();
	        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) !=
	                PackageManager.PERMISSION_GRANTED)
	            permissionsToRequest.add(android.Manifest.permission.RECORD_AUDIO);
	        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) !=
	                PackageManager.PERMISSION_GRANTED)
	            permissionsToRequest.add(android.Manifest.permission.CAMERA);
	        if (permissionsToRequest.size() > 0) {
	            String[] permissions = new String[permissionsToRequest.size()];
	            permissionsToRequest.toArray(permissions);
	            ActivityCompat.requestPermissions(this, permissions, 3);
	        }
	        return permissionsToRequest.size() > 0;

	    }

	    /**
	     * Same pattern for audio alone under request code 1.
	     */
	    public boolean checkMICPermission() {
	        List<String> permissionsToRequest = new ArrayList<>();
	        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) !=
	                PackageManager.PERMISSION_GRANTED)
	            permissionsToRequest.add(android.Manifest.permission.RECORD_AUDIO);
	        if (permissionsToRequest.size() > 0) {
	            String[] permissions = new String[permissionsToRequest.size()];
	            permissionsToRequest.toArray(permissions);
	            ActivityCompat.requestPermissions(this, permissions, 1);
	        }
	        return permissionsToRequest.size() > 0;

	    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles a contact picked for request 273: if the contact already has this number a toast
		// stops it, otherwise the contact opens in ContactDetailActivity in edit mode with the
		// picked address passed along.
		if (resultCode == Activity.RESULT_OK && requestCode == 273) {
			ContactLoad selectedContact = (ContactLoad)data.getExtras().getSerializable("SELECTED_CONTACT");
			
			if (selectedContact.numbers.contains(this.history.getContactNumber())) {
				Toast.makeText(this, "contact is existing number " + this.history.getContactNumber(), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Compares the number string of each ContactPhone against the history number.
			for (ContactPhone phoneNumber : selectedContact.numbers) {
				if (this.history.getContactNumber().equals(phoneNumber.number)) {
					Toast.makeText(this, "contact is existing number " + this.history.getContactNumber(), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("EditOnClick", true);
			intent.putExtra("Contact", selectedContact);
			intent.putExtra("NewSipAdress", data.getExtras().getString("NewSipAdress"));
			
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {

		// Both dial buttons place a call, and the video flag comes from which of them was tapped.
		int id = v.getId();
		if (id == R.id.dialBack || id == R.id.iv_video_call) {
			
			// The hotline is always dialled as "4113" by voice, even from the video button.
			if ("4113".equalsIgnoreCase(history.getContactNumber()) || "hotline".equalsIgnoreCase(history.getContactNumber())) {
				this.callHotline("4113");

			} else {
				placeCall(history.getContactNumber(), v.getId() == R.id.iv_video_call);
			}
			
		} else if (id == R.id.layout_delete) {
				// Asks before deleting every history row for this number; the screen closes only
				// when the table reports a delete, and the negative button just dismisses.
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("Xóa lịch sử cuộc gọi")
				.setMessage("Bạn có chắc muốn xóa tất của lịch sử cuộc gọi của " + history.getContactNumber() + "?")
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		            	boolean isDeleted = CallHistoryTable.getInstance().deleteHistory(history.getContactNumber());
		            	if(isDeleted)
		            	{
		            		HistoryDetailActivity.this.finish();
		            	}
		            }
		        })
		        .setNegativeButton(android.R.string.no, null).show();
			
		} else if (id == R.id.layout_backPhone) {
				finish();
		}
	}

	private void callHotline(String hotlineNumber) {
		placeCall(hotlineNumber, false);
	}

	/**
	 * A new AddressText carries the number into the reused button; the video flag is set before
	 * the permission check so a delayed click after a grant uses the same mode.
	 */
	private void placeCall(String number, boolean video) {
		AddressText addressText = new AddressText(this, null);
		addressText.setText(number);

		if (callButton == null) {
			callButton = new CallImageButton(this, null);
		}

		callButton.setAddressWidget(addressText);
		callButton.setisInDialer(false);
		callButton.videoEnable = video;

		// The check returns true when it had to ask, so the call goes out now only when nothing
		// was missing; otherwise onRequestPermissionsResult repeats the click.
		if (callButton.videoEnable) {
			if (!checkCameraPermission()) {
				callButton.onClick();
			}

		} else {
			if (!checkMICPermission()) {
				callButton.onClick();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_detail);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// Home, up and title are hidden, so the toolbar shows only the views from the layout;
		// layout_backPhone is wired below to close the screen.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		this.inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		 
		// The launching intent must carry extras with a Serializable History under "history"; a
		// null bundle throws here.
		history = (History)bundle.getSerializable("history");
		
		// Finishing and returning keeps the code below from running with no history.
		if(history == null) {
			ToastHelper.showToast(this,"history not found!", Toast.LENGTH_SHORT);
			finish();
			
			return;
		}
		
		swipeRefresh = findViewById(R.id.swipeRefreshLayout);
		historyListView = findViewById(R.id.historyDetailList);
		
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Only the newest task may reload, so an unfinished one is cancelled first.
				if (refreshTask != null && !refreshTask.isCancelled()) {
					refreshTask.cancel(true);
				}
				
				refreshTask = new HistoryRefreshTask();
				refreshTask.execute();
			}
		});
		
		dialBackButton = findViewById(R.id.dialBack);
		dialBackButton.setOnClickListener(this);
		findViewById(R.id.ivMessage).setOnClickListener(this);
		findViewById(R.id.iv_video_call).setOnClickListener(this);
		findViewById(R.id.layout_delete).setOnClickListener(this);
		findViewById(R.id.layout_backPhone).setOnClickListener(this);

		this.nameText = findViewById(R.id.contactName);
		this.numberText = findViewById(R.id.tv_phone_number);

		// Header before list; both read history, which is known non-null at this point.
		this.bindContactHeader();
		this.loadHistoryAndShowList();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancelling makes a pending task skip its UI step, so it never touches views after
		// destroy.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
		if(historyList != null)
		{
			// The list is cleared and dropped along with history, so any adapter call after this
			// would find no list.
			historyList.clear();
			historyList = null;
		}
		
		history = null;
		super.onDestroy();
		// Only a hint to the VM to collect; it may do nothing.
		System.gc();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// The home item closes the screen, and the event still goes to the superclass.
		if(itemId == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// For code 3 camera is checked first, then audio, and the call is placed only when both
		// are granted; a denied permission whose rationale flag is false gets a dialog linking to
		// the app settings screen, otherwise a toast.
		if (requestCode == 3) {
			if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) ==
					PackageManager.PERMISSION_GRANTED) {
				if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) ==
						PackageManager.PERMISSION_GRANTED) {
					callButton.onClick();
				}
				else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.RECORD_AUDIO)) {
					new androidx.appcompat.app.AlertDialog.Builder(getActivity())
							.setTitle(R.string.notify)
							.setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
							.setPositiveButton("Mở cài đặt",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Opens this app's details page in system settings,
											// built from the package name.
											Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
											intent.setData(uri);
											startActivityForResult(intent, 3);
										}
									})
							.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
				}
				else {
					ToastHelper.showLongToast(getActivity(), "MIC is Denied");
				}
			}
			else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
				new androidx.appcompat.app.AlertDialog.Builder(getActivity())
						.setTitle(R.string.notify)
						.setMessage("Ứng dụng Taldazo cần quyền truy cập Camera để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
						.setPositiveButton("Mở cài đặt",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
										intent.setData(uri);
										startActivityForResult(intent, 3);
									}
								})
						.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			}
			else {
				ToastHelper.showLongToast(getActivity(), "Camera is Denied");
			}
		} else if (requestCode == 1) {
			if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) ==
					PackageManager.PERMISSION_GRANTED) {
				callButton.onClick();
			} else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.RECORD_AUDIO)) {
				new androidx.appcompat.app.AlertDialog.Builder(getActivity())
						.setTitle(R.string.notify)
						.setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
						.setPositiveButton("Mở cài đặt",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
										intent.setData(uri);
										startActivityForResult(intent, 1);
									}
								})
						.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			} else {
				ToastHelper.showLongToast(getActivity(), "MIC is Denied");
			}
		}
		// Passed on after handling so the superclass also sees the result.
		super.onRequestPermissionsResult(requestCode,permissions, grantResults);
	}
	@Override
    protected void onResume(){
        LogManager.i(HistoryDetailActivity.class.getName(), "Remove missed calls");
        // Each time the screen returns to the front, this number's calls are marked read in the
        // table.
        if (history != null) {
            CallHistoryTable.getInstance().updateReadHistory(history.getContactNumber());
        }
        // Clears the missed-call notification kept for this entry's call id.
        Application.getInstance().removeMissedNoti(history.getCallid());
        super.onResume();
    }
}
