package com.nh.tadu.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.nh.tadu.DialerFragment;
import com.nh.tadu.pjsip.AddressType;

/**
 * Number field of the dialer and the in-call keypad. Besides its text it keeps the display name
 * and picture of the contact the number came from. Also built off-screen with
 * new AddressText(context, null) just to hold a number for a call button.
 */
public class AddressText extends AppCompatEditText implements AddressType {
	private String displayedName;
	private Uri pictureUri;
	private DialerFragment dialer;

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialerFragment(DialerFragment dialer) {
		this.dialer = dialer;
	}

	@Override
	public String getDisplayedName() {
		return displayedName;
	}

	@Override
	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}

	public void clearDisplayedName() {
		displayedName = null;
	}

	public Uri getPictureUri() {
		return pictureUri;
	}

	public void setPictureUri(Uri uri) {
		pictureUri = uri;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The super constructor sets the text before dialer is assigned, so it may still be null.
		if (dialer != null) {
			dialer.enableDisableAddContact();
		}
	}
}
