package com.nh.tadu.widgets;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * What a CursorSectionListView needs of its adapter, a CursorSectionAdapter or an AmazingAdapter:
 * the pinned header's state and content, and the paging callbacks. The list also sets it as its
 * scroll listener.
 */
public interface SectionAdapter extends ListAdapter, SectionIndexer, AbsListView.OnScrollListener {
	int PINNED_HEADER_GONE = 0;
	int PINNED_HEADER_VISIBLE = 1;
	int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * 0: no header (negative position or empty list). 2: the row is the last of its section, so
	 * the next section's header pushes the pinned one up. 1: otherwise. For example, with sections
	 * starting at 0 and 5, position 4 gives 2 and position 3 gives 1.
	 */
	default int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	void configurePinnedHeader(View header, int position, int alpha);

	void setHasMorePagesListener(CursorSectionAdapter.HasMorePagesListener hasMorePagesListener);
}
