package com.nh.tadu.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Base of CheckBox. Keeps the button drawable in mButtonDrawable so subclasses can reach it.
 */
public class CompoundButton extends android.widget.CompoundButton {

	protected Drawable mButtonDrawable;

	public CompoundButton(Context context) {
		super(context);
	}

	public CompoundButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CompoundButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setButtonDrawable(@Nullable Drawable drawable) {
		mButtonDrawable = drawable;
		super.setButtonDrawable(drawable);
	}

	/**
	 * Applies the text appearance of the given style. Subclasses that draw their button from a
	 * style rebuild it here.
	 */
	public void applyStyle(int resId) {
		setTextAppearance(getContext(), resId);
	}
}
