package com.nh.tadu.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Adapter of an AmazingListView: rows in sections, each section's first row showing its header,
 * and the pinned header kept in step while scrolling. The list sets it as its scroll listener.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionAdapter, Filterable {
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
