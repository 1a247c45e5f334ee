package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nh.tadu.pjsip.AddressAware;

/**
 * Keypad layout whose Digit keys come from its XML children, at any depth. The field handed to it
 * goes to every Digit, and from then on each Digit plays and sends DTMF.
 */
public class NumpadInCall extends LinearLayout implements AddressAware {

	public NumpadInCall(Context context) {
		super(context);
	}

	public NumpadInCall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		setAddressWidget(this, address);
	}

	private void setAddressWidget(ViewGroup group, AddressText address) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Digit) {
				((Digit) child).setAddressWidget(address);
				((Digit) child).setPlayDtmf(true);
			} else if (child instanceof ViewGroup) {
				setAddressWidget((ViewGroup) child, address);
			}
		}
	}
}
