package com.nh.tadu.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.nh.tadu.widgets.CursorSectionListView;

/**
 * Pull-to-refresh around a CursorSectionListView. The loading row is the list's only header view,
 * so list positions are one more than adapter positions.
 */
public class PullToRefreshCursorSectionListView extends PullToRefreshBase<CursorSectionListView> {

	public PullToRefreshCursorSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list takes this view's attributes (divider, selector...) but its own id, so lookups by
	 * this view's id find this view.
	 */
	@Override
	protected CursorSectionListView createRefreshableView(Context context, AttributeSet attrs) {
		CursorSectionListView listView = new CursorSectionListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addLoadingLayout(CursorSectionListView listView, LoadingLayout loadingLayout) {
		loadingLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(loadingLayout, null, false);
	}

	@Override
	protected boolean isReadyForPull() {
		CursorSectionListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}
}
