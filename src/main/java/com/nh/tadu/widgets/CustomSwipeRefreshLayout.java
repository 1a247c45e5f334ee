/*
 * A SwipeRefreshLayout whose check on whether its child can scroll up can be handed to a callback,
 * which decides when a pull starts a refresh.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private CanChildScrollUpCallback canChildScrollUpCallback;

	@Override
	public boolean canChildScrollUp() {
		// Without a callback, the layout's default check is used.
		if (canChildScrollUpCallback != null) {
			return canChildScrollUpCallback.canSwipeRefreshChildScrollUp();
		}
		return super.canChildScrollUp();
	}

	public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
		this.canChildScrollUpCallback = canChildScrollUpCallback;
	}

	public interface CanChildScrollUpCallback {
		public boolean canSwipeRefreshChildScrollUp();
	}
}
