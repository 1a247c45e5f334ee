/*
 * Builds a real RecyclerView under Robolectric, scrolls it to its last row and checks that
 * ScrollableViewHelper then reports 0. The list is 300 px tall and holds twenty 100 px rows, so
 * there is 2000 px of content and up to 1700 px of scrolling.
 */
package com.nh.tadu.slideuppanel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slide-up panel reads how much of a list is left below what is shown. */
@RunWith(RobolectricTestRunner.class)
public class ScrollRulesTest {

	@Test
	public void listScrolledToItsEndHasNothingLeftBelow() {
		final Context app = RuntimeEnvironment.getApplication();
		RecyclerView list = new RecyclerView(app);
		list.setLayoutManager(new LinearLayoutManager(app));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View row = new View(app);
				// Every row has a fixed 100 px height, so the content height is known without
				// binding any data.
				row.setLayoutParams(new RecyclerView.LayoutParams(360, 100));
				return new RecyclerView.ViewHolder(row) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return 20;
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 360, 300);
		// This call only requests the scroll. The second measure and layout below are what bring
		// row 19 into view; without them the helper would still see the list at its top.
		list.scrollToPosition(19);
		list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 360, 300);
		ScrollableViewHelper helper = new ScrollableViewHelper();
		assertEquals(0, helper.getScrollableViewScrollPosition(list, false));
	}
}
