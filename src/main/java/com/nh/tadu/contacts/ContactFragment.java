/*
 * Shows one contact's details, lets the user call a listed number by voice or video, and deletes
 * the contact after confirmation. The contact arrives as a serialized argument in onCreateView,
 * which also caches the row views. onResume and changeDisplayedContact then rebuild the screen
 * from that contact through populateContactView. A tap on a call icon configures the shared
 * callButton first and starts the call at once when permissions are already held; otherwise
 * onRequestPermissionsResult starts it later with that same callButton. Deletion runs
 * deleteRawContact on a background task, then closes the activity.
 */
package com.nh.tadu.contacts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nh.tadu.Application;
import com.nh.tadu.ConfirmDialog;
import com.nh.tadu.R;
import com.nh.tadu.chatbackground.DisplaynameContactsLoader;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.contacts.contactLoader.ContactPhone;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.widgets.AddressText;
import com.nh.tadu.widgets.CallButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, so every clickable view here goes through onClick and is
 * told apart by its view id. Fields set in onCreateView are read by the later callbacks, so those
 * callbacks rely on onCreateView having run first.
 */
public class ContactFragment extends Fragment implements View.OnClickListener{
	private View rootView;
	private LayoutInflater layoutInflater;
	private ContactLoad contact;
	private LinearLayout deleteContactLayout;
	/**
	 * Batch of provider operations that deleteRawContact fills and applies in one applyBatch call.
	 */
	private ArrayList<ContentProviderOperation> pendingOperations;
	private LinearLayout typeRowLayout;
	private LinearLayout emailRowLayout;
	private LinearLayout addressRowLayout;
	private LinearLayout companyRowLayout;
	private LinearLayout backContactLayout;
	private SharedPreferences preferences;
	/**
	 * Kept across taps so the permission-result callback can start the same call that onClick
	 * configured before the permission prompt appeared.
	 */
	CallButton callButton;
	
	@Override
	public void onDestroy() {
		// Drops the contact reference and unbinds the layout's drawables when the fragment is
		// destroyed.
		contact = null;
		TaldazoUtils.unbindDrawables(rootView);
		super.onDestroy();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// populateContactView reads contact without a null check, so the arguments must carry a
		// ContactLoad under this key before onResume runs.
		contact = (ContactLoad) args.getSerializable("Contact");
		preferences = Application.getInstance().getPref();
		layoutInflater = inflater;
		rootView = inflater.inflate(R.layout.contact, container, false);
		
		backContactLayout = rootView.findViewById(R.id.layout_backContact);
		backContactLayout.setOnClickListener(this);
		
		typeRowLayout = rootView.findViewById(R.id.contact_detail_row_type);
		emailRowLayout = rootView.findViewById(R.id.contact_detail_row_email);
		addressRowLayout = rootView.findViewById(R.id.contact_detail_row_address);
		companyRowLayout = rootView.findViewById(R.id.contact_detail_row_company);

		deleteContactLayout = rootView.findViewById(R.id.layout_contact_delete);
		// Deleting needs a provider id, so the delete control is shown and wired only for contacts
		// with a non-empty id; otherwise it is hidden.
		if(contact != null && !TextUtils.isEmpty(contact.id)){
			deleteContactLayout.setOnClickListener(this);
			deleteContactLayout.setVisibility(View.VISIBLE);
		}else{
			deleteContactLayout.setVisibility(View.GONE);
		}
		
		// Created here, so deleteRawContact depends on onCreateView having run first.
		pendingOperations = new ArrayList<ContentProviderOperation>();
		return rootView;
	}
	
	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so the details are read again from the current contact each
		// time the screen returns to the foreground.
		populateContactView(layoutInflater, rootView);
	}

	private void deleteRawContact(String contactId){
		// contact_id matches every raw contact aggregated under the given contact, so all of them
		// are deleted, not just one.
		String selection = "contact_id=?";
		String[] selectionArgs = new String[]{contactId};
		// Marking the caller as a sync adapter makes the contacts provider remove the rows
		// outright instead of flagging them as deleted for a later sync.
		Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		pendingOperations.add(
				ContentProviderOperation.newDelete(uri).withSelection(selection, selectionArgs).build()
			);
		// Runs on the delete task's worker thread. Any provider error is printed and swallowed, so
		// the caller's onPostExecute still runs and closes the screen.
		try {
			Application.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, pendingOperations);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void populateContactView(LayoutInflater inflater, View rootView){
		CircleImageView avatar = rootView.findViewById(R.id.avatar);
		// The image key is the contact id under a custom scheme. The default avatar covers the
		// loading, empty and failed cases, and caching is memory-only.
		ImageLoader.getInstance().displayImage("contactid://"+contact.id, avatar,
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
						.resetViewBeforeLoading(true) 
						.showImageForEmptyUri(R.drawable.default_avatar)
						.showImageOnFail(R.drawable.default_avatar) 
						.cacheInMemory(true)
						.cacheOnDisk(false)
						.considerExifParams(true) 
						.build());
		TextView contactName = rootView.findViewById(R.id.contactName);
		contactName.setText(contact.name);
		contactName.setSelected(true);
		TextView emailTextView = rootView.findViewById(R.id.contact_detail_email);
		TextView addressTextView = rootView.findViewById(R.id.contact_detail_address);
		TextView companyTextView = rootView.findViewById(R.id.contactCompany);
		
		emailTextView.setSelected(true);
		addressTextView.setSelected(true);
		companyTextView.setSelected(true);
		
		// The type row is always hidden on this screen; only the company, email and address rows
		// toggle by content.
		typeRowLayout.setVisibility(View.GONE);
		String email = null;
		String company = contact.company;
		String address = null;
		// Only the first email is shown. A null or empty list leaves email null, which hides the
		// email row.
		if(contact.emails != null && !contact.emails.isEmpty()){
			email = contact.emails.get(0).address;
		}
		address = contact.address;
		// Each optional row is visible only for a non-null, non-empty value; for example, a
		// company of "" hides the company row.
		if(company != null && company.length() >0){
			companyTextView.setText(company);
			companyRowLayout.setVisibility(View.VISIBLE);
		}else{
			companyRowLayout.setVisibility(View.GONE);
		}
		if(email != null && email.length() >0){
			emailTextView.setText(email);
			emailRowLayout.setVisibility(View.VISIBLE);
		}else{
			emailRowLayout.setVisibility(View.GONE);
		}
		
		if(address != null && address.length() >0){
			addressTextView.setText(address);
			addressRowLayout.setVisibility(View.VISIBLE);
		}else{
			addressRowLayout.setVisibility(View.GONE);
		}
		
		TableLayout tableLayout = rootView.findViewById(R.id.tableLayout);
		// Clears rows from any earlier populate, so repeated calls from onResume or
		// changeDisplayedContact do not duplicate numbers.
		tableLayout.removeAllViews();
		for(ContactPhone number : contact.numbers){
			// One inflated row per phone number; each row gets its own call icon, whose tag
			// carries the number to dial.
			View row = inflater.inflate(R.layout.contact_control_row, null);
			TextView numeroOrAddress;
			TextView typeContact;
			ImageView iconContact;
			CircleImageView iconCallContact;
			CircleImageView iconVideoCall;
			String phoneNumber = number.number;
			String strTypeNumber = number.typeStr;
			// A null number is skipped before any view lookup, so that row is never added to the
			// table.
			if(phoneNumber == null){
				continue;
			}
			numeroOrAddress = row.findViewById(R.id.numeroOrAddress);
			typeContact = row.findViewById(R.id.typeContact);
			iconContact = row.findViewById(R.id.iconContact);
			iconCallContact = row.findViewById(R.id.iconCallRow);
			iconVideoCall = row.findViewById(R.id.iv_video_call);
			int typeNumber = number.typeInt;
			// Custom-typed numbers get a fixed label and a tagged, clickable video icon, though
			// the icon is hidden in both branches. Other numbers show the contact's own type
			// string.
			if(typeNumber == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM){
				typeContact.setText("Số nội bộ");
				iconVideoCall.setVisibility(View.GONE);
				iconVideoCall.setTag(TaldazoStringUtils.getUsernameFromAddress(phoneNumber));
				iconVideoCall.setOnClickListener(this);
				
			}else{
				typeContact.setText(strTypeNumber);
				iconVideoCall.setVisibility(View.GONE);
			}
			// Picks the row icon by phone type. Home, mobile, work and all other types show the
			// call icon, while home fax keeps the call icon's visibility as inflated from the row
			// layout.
			switch (typeNumber) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				iconContact.setImageResource(R.drawable.iconhome);
				iconCallContact.setVisibility(View.VISIBLE);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				iconContact.setImageResource(R.drawable.iconmobile);
				iconCallContact.setVisibility(View.VISIBLE);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				iconContact.setImageResource(R.drawable.iconwork);	
				iconCallContact.setVisibility(View.VISIBLE);
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
				iconContact.setImageResource(R.drawable.iconfax);
				break;
			default:
				iconContact.setImageResource(R.drawable.iconhome);	
				iconCallContact.setVisibility(View.VISIBLE);
				break;
			}
			// The tag holds the username derived from the number, and onClick later reads it back
			// as the call address.
			iconCallContact.setTag(TaldazoStringUtils.getUsernameFromAddress(phoneNumber));
			iconCallContact.setOnClickListener(this);
			numeroOrAddress.setText(phoneNumber);
			
			tableLayout.addView(row);
		}
	}
	
	/**
	 * Swaps the displayed contact and rebuilds the views in place. It needs onCreateView to have
	 * run, since it uses the cached inflater and root view.
	 */
	public void changeDisplayedContact(ContactLoad newContact) {
		contact = newContact;
		populateContactView(layoutInflater, rootView);
	}
	
	
	/**
	 * Collects whichever of microphone and camera are not yet granted and requests them together
	 * under code 3. Returns true when a request was started, which means the call must wait for
	 * onRequestPermissionsResult.
	 */
	public boolean checkCameraPermission() {
		List<String> lstPermissions = new ArrayList<String>();
		
		if (ContextCompat.checkSelfPermission(getActivity(),
				 Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			lstPermissions.add(Manifest.permission.RECORD_AUDIO);
		}
		
		if (ContextCompat.checkSelfPermission(getActivity(),
				 Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			lstPermissions.add(Manifest.permission.CAMERA);
		}
		
		if(lstPermissions.size() > 0){
			String[] requared= new String[lstPermissions.size()];
			lstPermissions.toArray(requared);
			requestPermissions(requared, 3);
		}

		return lstPermissions.size() > 0;

	}
	
	
	/**
	 * Same pattern for the microphone alone, under request code 1, used for voice calls.
	 */
	public boolean checkMICPermission() {
		List<String> lstPermissions = new ArrayList<String>();
		
		if (ContextCompat.checkSelfPermission(getActivity(),
				 Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			lstPermissions.add(Manifest.permission.RECORD_AUDIO);
		}
		
		if(lstPermissions.size() > 0){
			String[] requared= new String[lstPermissions.size()];
			lstPermissions.toArray(requared);
			requestPermissions(requared, 1);
		}

		return lstPermissions.size() > 0;

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iconCallRow:
		case R.id.iv_video_call:
			// A voice icon needs only the microphone; a video icon needs both microphone and
			// camera.
			boolean requested =false;
			if(v.getId() == R.id.iconCallRow ){
				requested = checkMICPermission();
				
			}else{
				requested = checkCameraPermission();
			}
			// true when no permission request was needed
			boolean granted = !requested;
			
			// The tag set in populateContactView holds the address, wrapped in an AddressText, the
			// form setAddressWidget takes.
			String address = (String) v.getTag();
			AddressText addressText = new AddressText(getActivity(), null);
			addressText.setText(address);
			// Created once and reused, so the permission callback can still reach the configured
			// button after the prompt closes.
			if (callButton == null)
				callButton = new CallButton(getActivity(), null);
			callButton.setAddressWidget(addressText);
			callButton.setisInDialer(false);
			// Video mode is decided by which icon was tapped. It is set before any permission
			// wait, so a deferred start keeps the same mode.
			callButton.videoEnable = (v.getId() == R.id.iv_video_call);
					
			if (granted) {
				callButton.onClick();
			}

			break;
		case R.id.layout_backContact:
			// With nothing on the activity's back stack, going back closes the whole activity;
			// otherwise it pops this screen.
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() <1){
				getActivity().finish();
			}else{
				getFragmentManager().popBackStackImmediate();
			}
			break;
		case R.id.layout_contact_delete:
			// Returns early with no dialog when onDestroy has already cleared the contact.
			if(contact == null)
				return;
			ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setOnclickListener(new ConfirmDialog.ConfirmDialogClickListener() {
				@Override
				public void onOkClick() {
					TaskHelper.execute(new AsyncTask<Void, Void, Void>(){
						ProgressDialog progressDialog;
						// The id is read when the task object is built, on OK. Later changes to
						// contact, or its clearing in onDestroy, do not alter what gets deleted.
						String contactId = contact.id;
						@Override
						protected Void doInBackground(Void... params) {
							// The changed flag is written synchronously before the delete, so it
							// is set even if the delete then throws.
							preferences.edit().putBoolean(Application.getInstance().getString(R.string.pref_contact_has_changed), true).commit();
							deleteRawContact(contactId);
							return null;
						}
						
						@Override
						protected void onPreExecute() {
							// Builds the dialog on first use only, not cancelable by touching
							// outside, and shows it before the background work starts.
							if(progressDialog == null){
								progressDialog = new ProgressDialog(getActivity());
								progressDialog.setCanceledOnTouchOutside(false);
								progressDialog.setMessage(getString(R.string.deleting_text));
							}
							progressDialog.show();
							super.onPreExecute();
						}
						
						@Override
						protected void onPostExecute(Void result) {
							if (progressDialog != null)
								progressDialog.dismiss();
							// Closes the screen after the delete attempt, successful or not, unless
							// it is already gone. The display-name cache is cleared so deleted
							// names are not shown from it.
							if (getActivity() != null)
								getActivity().finish();
							DisplaynameContactsLoader.getInstance().clearCache();
							super.onPostExecute(result);
						}
					});
				}
				@Override
				public void onCancelClick() {}
			});
			// Nothing happens until OK is pressed; cancel leaves the contact untouched.
			confirmDialog.createDialog(R.string.delete, R.string.delete_contact_question, null).show();
			break;
		default:
			break;
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String permissions[],
    		@NonNull int[] grantResults) {
    	// Ignores grantResults and rechecks the current permission state. Code 3 comes from
    	// checkCameraPermission and needs the camera, then the microphone, before the call starts.
    	if(requestCode == 3){
    		if(ContextCompat.checkSelfPermission(getActivity(),
    				 Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
    			// When the system will not show a rationale, a dialog offers this app's details
    			// settings screen; otherwise a denial toast is shown.
    			if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), 
    					Manifest.permission.CAMERA)){
    				new AlertDialog.Builder(getActivity())
    		        .setTitle(R.string.notify)
    		        .setMessage("Ứng dụng Taldazo cần quyền truy cập Camera để tiếp tục. "
    		        		+ "Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
    		        .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
    		            @Override
    		            public void onClick(DialogInterface dialog, int which) { 
    		        		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    		        		myAppSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
    		        		startActivityForResult(myAppSettings, 3);
    		            }
    		         })
    		        .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
    		            @Override
    		            public void onClick(DialogInterface dialog, int which) {
    		            }
    		         }).show();
    			}else{
    				ToastHelper.showLongToast(getActivity(), "Camera is Denied");
    			}

    		}else
    			if(ContextCompat.checkSelfPermission(getActivity(),
    					 Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
    				if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), 
    						Manifest.permission.RECORD_AUDIO)){
    					new AlertDialog.Builder(getActivity())
    			        .setTitle(R.string.notify)
    			        .setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. "
    			        		+ "Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
    			        .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
    			            @Override
    			            public void onClick(DialogInterface dialog, int which) { 
    			        		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    			        		myAppSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
    			        		startActivityForResult(myAppSettings, 3);
    			            }
    			         })
    			        .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
    			            @Override
    			            public void onClick(DialogInterface dialog, int which) {
    			            }
    			         }).show();
    				}else{
    					ToastHelper.showLongToast(getActivity(), "MIC is Denied");
    				}

    			}
    			else{
    				// Both permissions are held, so the call configured earlier in onClick starts
    				// now.
    				callButton.onClick();
    			}
    	}else if(requestCode == 1){
    		if(ContextCompat.checkSelfPermission(getActivity(),
    				 Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
				if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), 
						Manifest.permission.RECORD_AUDIO)){
					new AlertDialog.Builder(getActivity())
			        .setTitle(R.string.notify)
			        .setMessage("Ứng dụng Taldazo cần quyền truy cập Microphone để tiếp tục. "
			        		+ "Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
			        .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) { 
			        		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        		myAppSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
			        		startActivityForResult(myAppSettings, 1);
			            }
			         })
			        .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            }
			         }).show();
				}else{
					ToastHelper.showLongToast(getActivity(), "MIC is Denied");
				}
    		}
    		else{
				// The microphone is granted, so the voice call configured in onClick starts.
				callButton.onClick();
			}
    	}
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
	
}
