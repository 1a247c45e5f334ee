/*
 * An image-button twin of the dial button, tied to an AddressText through setAddressWidget. Other
 * code must invoke the no-argument onClick, which calls the number in that field over pjsua2. On
 * success it keeps the call in Application.currentCall and launches InCallActivity. An empty field
 * can instead be refilled from the call history. The camera helpers ask for the camera permission
 * from an activity or a fragment.
 */
package com.nh.tadu.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nh.tadu.Application;
import com.nh.tadu.InCallActivity;
import com.nh.tadu.R;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.pjsip.MyCall;
import com.nh.tadu.utils.Constants;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.pjsip.AddressAware;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.SipMultipartPart;

public class CallImageButton extends AppCompatImageButton implements AddressAware, DialogInterface.OnDismissListener {
	public String destination;
	private String username;
	private String password;
	private String displayName = "";
	private boolean callBlocked = false;
	private boolean inDialer = true;
	public boolean videoEnable = false;
	private SharedPreferences preferences;
	private AddressText addressWidget;

	public CallImageButton(Context context) {
		super(context);
		init(context, null, 0);
	}

	public CallImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public CallImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * videoEnable comes from attribute 0 of the callButton styleable and defaults to false. Each
	 * construction also sets the shared flagOutgoingCall back to 0.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.callButton, defStyle, 0);
			videoEnable = a.getBoolean(0, false);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		Application.getInstance().flagOutgoingCall = 0;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callBlocked = false;
	}

	@Override
	public void setAddressWidget(AddressText aw) {
		addressWidget = aw;
	}

	private void startInCallActivity() {
		Intent intent = new Intent(getContext(), InCallActivity.class);
		// CLEAR_TOP reuses an InCallActivity already in the task, closing whatever sits above it,
		// rather than opening another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);
	}

	/**
	 * True means the camera permission was missing and a request was sent to the hosting activity
	 * with Constants.CameraPermissionRequestCode. False means it was already granted. getContext()
	 * must be an Activity for the cast to succeed.
	 */
	public boolean checkCameraPermission() {
		List<String> listPermissionsNeeded = new ArrayList<>();

		int camera = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.CAMERA);

		if (camera != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}

		if (!listPermissionsNeeded.isEmpty()) {
			String[] per = new String[listPermissionsNeeded.size()];
			listPermissionsNeeded.toArray(per);
			ActivityCompat.requestPermissions((Activity) getContext(),
					per, Constants.CameraPermissionRequestCode);
			return true;
		}
		return false;
	}

	public boolean checkCameraPermission(Fragment mFragment) {
		List<String> listPermissionsNeeded = new ArrayList<>();

		int camera = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.CAMERA);

		if (camera != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}

		if (!listPermissionsNeeded.isEmpty()) {
			String[] per = new String[listPermissionsNeeded.size()];
			listPermissionsNeeded.toArray(per);
			// The request is routed through the fragment so that its permission callback gets the
			// result.
			mFragment.requestPermissions(per, Constants.CameraPermissionRequestCode);
			return true;
		}
		return false;
	}

	public void setExternalClickListener(OnClickListener listener) {
		this.setOnClickListener(listener);
	}

	public void onClick() {
		// Without a configured account, a toast is shown and the method stops.
		if (TextUtils.isEmpty(Application.getInstance().getDefaultUserName())) {
			ToastHelper.showLongToast(getContext(), R.string.no_account_text);
			return;
		}

		username = preferences.getString(getContext().getString(R.string.pref_username_key), "");
		password = Application.getInstance().getPassword();

		// A current call blocks dialing entirely, so repeated taps while talking have no effect.
		if (Application.currentCall == null) {
			if (addressWidget.getText().length() <= 0 || callBlocked == true) {
				// The refill happens only when not blocked and the
				// call_last_log_if_adress_is_empty resource is true.
				if (!callBlocked && getContext().getResources().getBoolean(R.bool.call_last_log_if_adress_is_empty)) {
					String lastOutgoingNumber = CallHistoryTable.getInstance().getLastOutgoingNumber();
					if (lastOutgoingNumber == null) {
						// No stored number means the field is set to an empty string.
						lastOutgoingNumber = "";
					}

					addressWidget.setText(TaldazoStringUtils.replaceStringSV(lastOutgoingNumber).replace("_", ""));
					addressWidget.setSelection(addressWidget.getText().toString().length());
					addressWidget.setDisplayedName(addressWidget.getText().toString());
				}
				return;
			}
			if (!TaldazoUtils.checkConnectInternet(getContext())) {
				ToastHelper.showToastCenter(getContext(), getContext().getString(R.string.connection_failed_msg));
				return;
			}
			String dest = TaldazoStringUtils.removeNoneNumber(addressWidget.getText().toString(), false);

			MyCall call = new MyCall(Application.account, 123456);
			CallOpParam prm = new CallOpParam(true);
			// One SIP header called Call-ID carries the default user name. It goes on the
			// request's transmit options and on a single multipart part.
			SipHeaderVector my_hdrv = new SipHeaderVector();
			SipHeader header_source = new SipHeader();
			header_source.setHName("Call-ID");
			header_source.setHValue(Application.getInstance().getDefaultUserName());
			my_hdrv.add(header_source);
			prm.getTxOption().setHeaders(my_hdrv);
			SipMultipartPart part = new SipMultipartPart();
			part.setHeaders(my_hdrv);
			prm.getTxOption().getMultipartParts().add(part);

			try {
				// For example, a dest of 1001 yields sip:1001@, then the configured domain, a
				// colon and the port.
				call.makeCall(String.format("sip:%s@%s:%s", dest, Application.getInstance().getDomain(), Application
						.getInstance().getPort()), prm);

			} catch (Exception e) {
				// If dialing throws, the native call is released and currentCall remains null, so
				// the user may tap again.
				call.delete();
				return;
			}
			// Storing the call here stops further onClick dialing until currentCall is cleared
			// elsewhere.
			Application.currentCall = call;
			startInCallActivity();
			// When the button is not in the dialer, the field keeps the dialed number.
			if (inDialer) {
				addressWidget.setText("");
			}
			callBlocked = false;
		}
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent e) {
		return super.onKeyDown(code, e);
	}

	public void setisInDialer(boolean value) {
		this.inDialer = value;
	}
}
