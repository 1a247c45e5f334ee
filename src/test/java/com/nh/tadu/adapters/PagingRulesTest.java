/*
 * Checks that a paged adapter tells its observers when the loading footer comes back. The
 * anonymous subclass gives minimal overrides, since only the footer bookkeeping is under test. The
 * observer counts full changes and removals; after the footer is set and then hidden, showing it
 * again must send exactly one notification and leave one more item than there is data.
 */
package com.nh.tadu.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paged list tells its view each time its loading footer goes or comes back. */
@RunWith(RobolectricTestRunner.class)
public class PagingRulesTest {

	@Test
	public void footerBroughtBackIsAnnouncedToTheList() {
		Context app = RuntimeEnvironment.getApplication();
		PaginationRecyclerViewAdapter<String, RecyclerView.ViewHolder> adapter = new PaginationRecyclerViewAdapter<String, RecyclerView.ViewHolder>(app) {
			@Override
			public void onBindDataItemViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
			}

			@Override
			public RecyclerView.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
				return null;
			}

			@Override
			protected void onNextPageRequested(int pageNumber) {
			}
		};
		// A one-element array lets the observer, an inner class, count calls.
		final int[] changes = { 0 };
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				changes[0]++;
			}
		});
		adapter.setFooterView(new View(app));
		adapter.notifyNoMorePages();
		// Counting starts here, so notifications from setting or hiding the footer are not
		// counted.
		int before = changes[0];
		adapter.notifyMayHaveMorePages();
		assertEquals(before + 1, changes[0]);
		assertEquals(adapter.getDataItemCount() + 1, adapter.getItemCount());
	}
}
