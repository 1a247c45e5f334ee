package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list of an AmazingAdapter: a CursorSectionListView (pinned section header, loading footer
 * while more pages may come, pull-to-refresh switch) over a list-backed adapter.
 */
public class AmazingListView extends CursorSectionListView {

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
