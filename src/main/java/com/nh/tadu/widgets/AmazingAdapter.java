package com.nh.tadu.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

/**
 * Adapter of an AmazingListView: rows in sections, each section's first row showing its header,
 * and the pinned header kept in step while scrolling. The list sets it as its scroll listener.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, SectionAdapter, Filterable {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private CursorSectionAdapter.HasMorePagesListener hasMorePagesListener;
	private boolean automaticNextPageLoading = false;
	private int page = 1;

	public void setHasMorePagesListener(CursorSectionAdapter.HasMorePagesListener hasMorePagesListener) {
		this.hasMorePagesListener = hasMorePagesListener;
	}

	/**
	 * The next page is requested once the last row is shown, until notifyNoMorePages is called.
	 */
	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
		if (hasMorePagesListener != null)
			hasMorePagesListener.mayHaveMorePages();
	}

	public void notifyNoMorePages() {
		automaticNextPageLoading = false;
		if (hasMorePagesListener != null)
			hasMorePagesListener.noMorePages();
	}

	public void nextPage() {
		page++;
	}

	/**
	 * 0: no header (negative position or empty list). 2: the row is the last of its section, so
	 * the next section's header pushes the pinned one up. 1: otherwise. For example, with sections
	 * starting at 0 and 5, position 4 gives 2 and position 3 gives 1.
	 */
	public int getPinnedHeaderState(int position) {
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

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		if (position == getCount() - 1 && automaticNextPageLoading) {
			onNextPageRequested(page + 1);
		}
		// A row shows its section header when it is the first row of its section.
		final int section = getSectionForPosition(position);
		boolean displaySectionHeader = section >= 0 && getPositionForSection(section) == position;
		bindSectionHeader(res, position, displaySectionHeader);
		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nop
	}

	/**
	 * Called when the last row is shown and more pages may exist; page starts at 2.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Shows the section header in view when displaySectionHeader is true, hides it otherwise.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills the pinned header for the row at position; alpha goes from 0 (gone) to 255 (opaque).
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public abstract Filter getFilter();
}
