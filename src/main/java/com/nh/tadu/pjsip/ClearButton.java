/*
 * Image button that empties the linked AddressText's text when clicked.
 */
package com.nh.tadu.pjsip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.nh.tadu.widgets.AddressText;

public class ClearButton extends AppCompatImageView implements AddressAware, View.OnClickListener {

	private AddressText addressWidget;

	public ClearButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText addressWidget) {
		this.addressWidget = addressWidget;
	}

	@Override
	public void onClick(View v) {
		// setAddressWidget must run before the first click, because addressWidget starts null.
		addressWidget.getEditableText().clear();
	}

}
