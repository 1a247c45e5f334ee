package com.nh.tadu.widgets;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

/**
 * Cursor form of AmazingAdapter, for a CursorSectionListView. Rows come from the cursor as in a
 * CursorAdapter (filtering runs the filter query provider and swaps in the new cursor), each
 * section's first row shows its header, and the pinned header follows the scroll.
 */
public abstract class CursorSectionAdapter extends CursorAdapter implements SectionAdapter {
	private HasMorePagesListener hasMorePagesListener;
	private boolean automaticNextPageLoading = false;
	private int page = 1;

	public interface HasMorePagesListener {
		void noMorePages();

		void mayHaveMorePages();
	}

	/**
	 * The cursor is not requeried by itself; a new one comes through the filter or changeCursor.
	 */
	public CursorSectionAdapter(Context context, Cursor c) {
		super(context, c, 0);
	}

	public void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// CursorAdapter moves the cursor to position and calls newView and bindView.
		View res = super.getView(position, convertView, parent);
		if (position == getCount() - 1 && automaticNextPageLoading) {
			onNextPageRequested(page + 1);
		}
		final int section = getSectionForPosition(position);
		boolean displaySectionHeader = section >= 0 && getPositionForSection(section) == position;
		bindSectionHeader(res, position, displaySectionHeader);
		return res;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newCursorView(context, cursor, parent);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		bindCursorView(view, context, cursor);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof CursorSectionListView) {
			((CursorSectionListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nop
	}

	public abstract View newCursorView(Context context, Cursor cursor, ViewGroup parent);

	public abstract void bindCursorView(View view, Context context, Cursor cursor);

	/**
	 * Called when the last row is shown and more pages may exist; page starts at 2.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Shows the section header in view when displaySectionHeader is true, hides it otherwise.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * Fills the pinned header for the row at position; alpha goes from 0 (gone) to 255 (opaque).
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
