/*
 * A CompoundButton whose button image is a CheckBoxDrawable built from the view's attributes or
 * from a style. The drawable's animation is turned off around each change that should show at
 * once, then turned back on for later toggles.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.nh.tadu.widgets.drawable.CheckBoxDrawable;

public class CheckBox extends CompoundButton {

	public CheckBox(Context context) {
		super(context);
		initDrawable(context, null, 0, 0);
	}

	public CheckBox(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initDrawable(context, attrs, 0, 0);
	}

	public CheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDrawable(context, attrs, defStyleAttr, 0);
	}

	public CheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		initDrawable(context, attrs, defStyleAttr, defStyleRes);
	}

	private void applyDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		CheckBoxDrawable drawable = new CheckBoxDrawable.Builder(context, attrs, defStyleAttr, defStyleRes).build();
		drawable.setInEditMode(isInEditMode());
		drawable.setAnimEnable(false);
		// Animation is off while the drawable is installed, so it takes the current state without
		// animating.
		setButtonDrawable(drawable);
		drawable.setAnimEnable(true);
	}

	private void initDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		applyDrawable(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void applyStyle(int defStyleRes) {
		// Rebuilds the drawable from the style resource alone, with no layout attributes.
		applyDrawable(getContext(), null, 0, defStyleRes);
	}

	public void setCheckedImmediately(boolean checked) {
		// Only a CheckBoxDrawable has the animation switch; any other drawable just takes the new
		// state.
		if(mButtonDrawable instanceof CheckBoxDrawable) {
			CheckBoxDrawable drawable = (CheckBoxDrawable) mButtonDrawable;
			drawable.setAnimEnable(false);
			setChecked(checked);
			drawable.setAnimEnable(true);
		} else {
			setChecked(checked);
		}
	}


}
