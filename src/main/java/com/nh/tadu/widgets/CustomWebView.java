/*
 * A WebView that passes each change of its scroll position to one optional listener, after the
 * WebView's own handling.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	private OnScrollChangedListener onScrollChangedListener;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener receives the new and old left and top offsets; with no listener set, only
		// the WebView handles the change.
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public OnScrollChangedListener getOnScrollChangedCallback() {
		return onScrollChangedListener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
