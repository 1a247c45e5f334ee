package com.nh.tadu.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel picker view. Holds the adapter of its items and whether the items wrap around.
 */
public class WheelView extends View {
	private WheelAdapter viewAdapter;
	private boolean isCyclic = false;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
	}

	/**
	 * On a cyclic wheel the item after the last is the first again.
	 */
	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}
}
