package com.nh.tadu.widgets;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * What a CursorSectionListView needs of its adapter, a CursorSectionAdapter or an AmazingAdapter:
 * the pinned header's state and content, and the paging callbacks. The list also sets it as its
 * scroll listener.
 */
public interface SectionAdapter extends ListAdapter, AbsListView.OnScrollListener {
	int getPinnedHeaderState(int position);

	void configurePinnedHeader(View header, int position, int alpha);

	void setHasMorePagesListener(CursorSectionAdapter.HasMorePagesListener hasMorePagesListener);
}
