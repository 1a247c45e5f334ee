/*
 * List view that sizes itself to its rows so it can sit inside a scrolling parent. Unless the
 * height is fixed, onMeasure gets and measures up to 99 rows through the adapter and uses their
 * total height plus dividers. The view is also registered as its own scroll and touch listener.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nh.LogManager;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener
{

	public NestedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnScrollListener(this);
		setOnTouchListener(this);
	}

	private int	scrollState	= -1;

	@Override
	protected void layoutChildren()
	{
		// An IllegalStateException from the base layout pass is logged and dropped instead of
		// crashing.
		try
		{
			super.layoutChildren();
		} catch (IllegalStateException ex)
		{
			LogManager.e("", "This is not realy dangerous problem");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);

		if (mode == MeasureSpec.EXACTLY)
		{
			// got fixed height in layout
			size = getMeasuredHeight();
		}
		else
		{
			int rowsHeight = 0;
			ListAdapter adapter = getAdapter();
			if (adapter != null && !adapter.isEmpty())
			{
				// at most 99 rows are measured
				int measured = 0;
				// Each row is a new view from the adapter, with no recycled view, measured with
				// the list's own specs. Example: 3 rows of 48 px with a 2 px divider give 144 + 3
				// * 2 = 150.
				for (; measured < adapter.getCount() && measured < 99; measured++)
				{
					View view = adapter.getView(measured, null, this);
					if (view instanceof ViewGroup)
					{
						view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					// measure
					view.measure(widthMeasureSpec, heightMeasureSpec);
					rowsHeight += view.getMeasuredHeight();
				}
				rowsHeight += measured * getDividerHeight();
			}

			// AT_MOST keeps the smaller of the rows' height and the limit, so 150 under a 100
			// limit stays 100. UNSPECIFIED takes the rows' height as it is.
			if (mode == MeasureSpec.AT_MOST)
			{
				if (rowsHeight <= size)
					size = rowsHeight;
			}
			else
			{
				size = rowsHeight;
			}
		}

		setMeasuredDimension(getMeasuredWidth(), size);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (getAdapter() != null && getAdapter().getCount() > 99)
			if (scrollState == SCROLL_STATE_FLING)
				scrollBy(0, -1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (getAdapter() != null && getAdapter().getCount() > 99)
			if (scrollState == SCROLL_STATE_FLING)
				scrollBy(0, 1);
		// Returning false leaves the touch to the list's normal handling.
		return false;
	}
}
