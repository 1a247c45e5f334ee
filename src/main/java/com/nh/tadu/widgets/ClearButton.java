/*
 * An image button that empties the linked AddressText when tapped; it registers itself as its own
 * click listener.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nh.tadu.pjsip.AddressAware;

public class ClearButton extends ImageView implements AddressAware, View.OnClickListener {
	private AddressText addressWidget;

	public ClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// setAddressWidget must have been called first, or this throws.
		Editable text = addressWidget.getEditableText();
		text.clear();
	}

	@Override
	public void setAddressWidget(AddressText addressWidget) {
		this.addressWidget = addressWidget;
	}
}
