/*
 * An erase key for an AddressText that deletes the character before the cursor on click and clears
 * the whole field on long click. setAddressWidget must be called before the first press, since
 * both handlers use addressText without a null check.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.nh.tadu.pjsip.AddressAware;

public class EraseButton extends AppCompatImageButton implements AddressAware, View.OnClickListener, View.OnLongClickListener {
    private AddressText addressText;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (addressText.getText().length() > 0) {
            int start = addressText.getSelectionStart();
            // With no cursor (-1) the last character is deleted; at position 0 nothing is removed.
            if (start == -1)
                start = addressText.getEditableText().length();
            if (start > 0)
                addressText.getEditableText().delete(start - 1, start);
        }
    }

    /**
     * Returns true so the long press is consumed and no single-character delete follows on
     * release.
     */
    @Override
    public boolean onLongClick(View v) {
        addressText.getEditableText().clear();
        return true;
    }

    @Override
    public void setAddressWidget(AddressText addressText) {
        this.addressText = addressText;
    }
}
