/*
 * A ListView that draws a section header pinned over the top of its rows and shows a loading
 * footer while more pages may follow. The section adapter decides, from the first visible
 * position, whether the pinned header is gone, fully shown or pushed up. onMeasure sizes the
 * header, onLayout and configureHeaderView place it, and dispatchDraw paints it over the rows.
 * setAdapter registers this view as the adapter's paging listener, and the adapter's paging
 * callbacks then add or remove the footer.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nh.LogManager;

public class CursorSectionListView extends ListView implements
        CursorSectionAdapter.HasMorePagesListener {
	public static final String TAG = CursorSectionListView.class
			.getSimpleName();
	private SectionAdapter sectionAdapter;
	/**
	 * Set by configureHeaderView and read by dispatchDraw; it alone decides whether the header is
	 * painted.
	 */
	private boolean pinnedHeaderVisible;
	private View pinnedHeaderView;

	/**
	 * Measured size of the pinned header, cached in onMeasure and reused each time the header is
	 * laid out.
	 */
	private int pinnedHeaderWidth;

	private int pinnedHeaderHeight;

	View loadingView;
	/**
	 * True only while the loading footer is attached; it keeps mayHaveMorePages from adding the
	 * footer twice.
	 */
	boolean loadingViewVisible = false;
	
	private boolean pullToRefresh = true;

	public CursorSectionListView(Context context) {
		super(context);
	}

	public CursorSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CursorSectionListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Positions and shows or hides the pinned header for the given first visible item.
	 * @param firstVisibleItem
	 */
	public void configureHeaderView(int firstVisibleItem) {
		if (pinnedHeaderView == null || sectionAdapter == null) {
			return;
		}
		
		if(pullToRefresh) {
		    if (firstVisibleItem < 0) {
		        pinnedHeaderVisible = false;
		        return;
		    }
		    
		    // Turns a list position into an adapter position, because the adapter counts only its
		    // own rows; with one header view, list position 3 becomes 3 - 1 = 2.
		    firstVisibleItem-=getHeaderViewsCount();
		}
		
		switch (sectionAdapter.getPinnedHeaderState(firstVisibleItem)) {

		// header gone
		case SectionAdapter.PINNED_HEADER_GONE: {
			pinnedHeaderVisible = false;
			break;
		}

		// header fully visible
		case SectionAdapter.PINNED_HEADER_VISIBLE: {
			sectionAdapter.configurePinnedHeader(pinnedHeaderView,
					firstVisibleItem, 255);
			// Relayout only when the header has moved, so a scroll at rest costs no layout pass.
			if (pinnedHeaderView.getTop() != 0) {
				pinnedHeaderView.layout(0, 0, pinnedHeaderWidth,
						pinnedHeaderHeight);
			}
			pinnedHeaderVisible = true;
			break;
		}

		// header pushed up by the next section
		case SectionAdapter.PINNED_HEADER_PUSHED_UP: {
		    View firstHeaderView = getChildAt(0);
		    // With no rows there is nothing to measure against, so visibility is left as it was.
		    if (firstHeaderView ==null)
		    {
		        return;
		    }
			int bottom = firstHeaderView.getBottom();
			int headerHeight = pinnedHeaderView.getHeight();
			int y;
			int alpha;
			// When the first row's bottom rises above the header height, the header slides up by
			// the difference and fades in proportion; height 40 and bottom 30 give y = -10 and
			// alpha = 255 * 30 / 40 = 191.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			sectionAdapter.configurePinnedHeader(pinnedHeaderView,
					firstVisibleItem, alpha);
			if (pinnedHeaderView.getTop() != y) {
				pinnedHeaderView.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight
						+ y);
			}
			pinnedHeaderVisible = true;
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedHeaderVisible) {
			// Drawn after the children so the pinned header sits on top of the rows.
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeaderView != null) {
			// Reset to the top before configuring, so an offset from an earlier push-up does not
			// linger.
			pinnedHeaderView.layout(0, 0, pinnedHeaderWidth,
					pinnedHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeaderView != null) {
			// The header is not a real child, so it must be measured here with the list's own
			// specs before onLayout can place it.
			measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
			pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
			pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public View getLoadingView() {
		return loadingView;
	}

	private boolean scrollable = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are swallowed while scrolling is off, so the list does not scroll, but other
		// events still pass through.
		if (!scrollable && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		// Any error thrown while handling the event is printed and the event is reported as
		// unhandled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void setScrollable(boolean enabled)
	{
	    this.scrollable = enabled;
	}
	

	@Override
	public void noMorePages() {
		if (loadingView != null) {
			CursorSectionListView.this.removeFooterView(loadingView); // This is
																		// the
																		// last
																		// page
		}
		loadingViewVisible = false;
	}
	public boolean isLoadingViewVisible() {
		return loadingViewVisible;
	}

	@Override
	public void mayHaveMorePages() {
		if (!loadingViewVisible) {
			if (loadingView != null) {
				CursorSectionListView.this.addFooterView(loadingView);
				loadingViewVisible = true;
			}
		}
	}

	@Override
	protected void layoutChildren() {
		try {
			// An IllegalStateException during layout is logged, and that layout pass is dropped
			// instead of the error propagating.
			super.layoutChildren();
		} catch (IllegalStateException e) {
			LogManager.e("", "This is not realy dangerous problem");
		}
	}

	/**
	 * Sets the view drawn as the pinned section header.
	 * 
	 * @param view
	 */
	public void setPinnedHeaderView(View view) {
		pinnedHeaderView = view;
		//Disable the fading edge
		if (pinnedHeaderView != null) {
			setFadingEdgeLength(0);
		}
		// Forces onMeasure and onLayout so the new header gets sized and placed.
		requestLayout();
	}
	
	/**
	 * When set, positions are offset by the header view count and a negative
	 * position hides the pinned header.
	 * @param pullToRefresh
	 */
	public void setIsPullToFresh(boolean pullToRefresh){
		this.pullToRefresh = pullToRefresh;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof SectionAdapter)) {
			throw new IllegalArgumentException(AmazingListView.class
					.getSimpleName() + " must use adapter of type "
					+ CursorSectionAdapter.class.getSimpleName());
		}
		// Detaches the old adapter from the paging and scroll callbacks before the new one takes
		// over.
		if (sectionAdapter != null) {
			sectionAdapter.setHasMorePagesListener(null);
			setOnScrollListener(null);
		}
		sectionAdapter = (SectionAdapter) adapter;
		sectionAdapter.setHasMorePagesListener(this);
		setOnScrollListener(sectionAdapter);
		// A throwaway footer is added before the adapter is set so the list wraps it in a
		// header/footer adapter, letting mayHaveMorePages add the loading footer later; it is
		// removed right after.
		View tempView = new View(this.getContext());
		super.addFooterView(tempView);
		super.setAdapter(adapter);
		super.removeFooterView(tempView);
	}

	@Override
	public ListAdapter getAdapter() {
		// Returns the section adapter itself rather than any wrapper held by the list.
		return sectionAdapter;
	}
}
