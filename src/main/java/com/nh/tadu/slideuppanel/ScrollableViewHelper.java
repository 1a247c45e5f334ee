/*
 * Estimates in pixels how far a ScrollView, ListView, RecyclerView or GridView is scrolled from
 * its top, or how much content remains below its visible bottom. Lists and grids have no exact
 * content height, so the code multiplies item counts by the height of one visible child, assuming
 * uniform rows. A null view, any other type, a view with no laid-out children or one without an
 * adapter yields 0.
 */
package com.nh.tadu.slideuppanel;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper{
	// if scrollFromStart is true, returns how far the view is scrolled from its top
	// else returns how far the content still extends below the visible bottom
	public int getScrollableViewScrollPosition(View scrollableView, boolean scrollFromStart){
		if(scrollableView == null)
			return 0;

		if (scrollableView instanceof ScrollView) {
			if(scrollFromStart) {
				return scrollableView.getScrollY();
			}
			// bottom of the content minus the bottom of the visible area
			int off = ((ScrollView)scrollableView).getChildAt(0).getBottom();
			// Example: content bottom 2000, view height 800 and scrollY 500 give 2000 - 1300 = 700
			// pixels left below.
			off = off - (scrollableView.getHeight() + ((ScrollView)scrollableView).getScrollY());
			return off;

		} else if (scrollableView instanceof ListView) {

			ListView listView = (ListView)scrollableView;
			if(listView.getChildCount() > 0){
				if(listView.getAdapter() == null)
					return 0;
				if(scrollFromStart) {
					View firstVisibleChild = listView.getChildAt(0);
					// Items above the first visible one times its height, plus the part of that
					// child hidden above the top; position 3, height 100 and top -40 give 340.
					return listView.getFirstVisiblePosition() * firstVisibleChild.getHeight() - firstVisibleChild.getTop();
				}
				View lastVisibleChild = listView.getChildAt(listView.getChildCount()-1);
				// Items after the last visible one times its height; with 20 items, last visible
				// 14 and height 100 this is 500, and the next line adds the last child's overhang
				// past the list bottom.
				int off = ( listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastVisibleChild.getHeight();
				off = off + lastVisibleChild.getBottom() - listView.getBottom();
				return off;
			}

		} else if (scrollableView instanceof RecyclerView) {

			RecyclerView recyclerView = (RecyclerView)scrollableView;
			if(recyclerView.getChildCount() > 0) {

				RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
				if (recyclerView.getAdapter() == null)
					return 0;
				if(scrollFromStart) {
					View firstVisibleChild = recyclerView.getChildAt(0);
					// Decorated heights and tops include item decorations, so spacing they add
					// counts toward the offset.
					int off = recyclerView.getChildLayoutPosition(firstVisibleChild) * lm.getDecoratedMeasuredHeight(firstVisibleChild);
					off = off - lm.getDecoratedTop(firstVisibleChild);
					return off;
				}

				View lastVisibleChild = recyclerView.getChildAt(recyclerView.getChildCount()-1);
				int off = (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastVisibleChild) - 1) * lm.getDecoratedMeasuredHeight(lastVisibleChild);
				off = off + lm.getDecoratedBottom(lastVisibleChild) - recyclerView.getBottom();
				return off;
			}

		} else if (scrollableView instanceof GridView) {

			GridView gridView = (GridView)scrollableView;
			if(gridView.getChildCount() > 0){
				if(gridView.getAdapter() == null)
					return 0;
				if(scrollFromStart) {
					View firstVisibleChild = gridView.getChildAt(0);
					return gridView.getFirstVisiblePosition() * firstVisibleChild.getHeight() - firstVisibleChild.getTop();
				}
				View lastVisibleChild = gridView.getChildAt(gridView.getChildCount()-1);
				int off = ( gridView.getAdapter().getCount() - gridView.getLastVisiblePosition() - 1) * lastVisibleChild.getHeight();
				off = off + lastVisibleChild.getBottom() - gridView.getBottom();
				return off;
			}
		}

		return 0;
	}
}
