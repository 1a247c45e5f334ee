/*
 * Checks that a name lookup for a view lands only while the view still stands for the looked-up
 * number.
 */
package com.nh.tadu.chatbackground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.nh.tadu.contacts.contactLoader.ContactFetcher;
import com.nh.tadu.contacts.contactLoader.ContactSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A name looked up for a view shows only while the view still stands for that number. */
@RunWith(RobolectricTestRunner.class)
public class NameRulesTest {

	@Test
	public void viewReboundToTheHotlineKeepsItsLabelWhenTheOlderLookupEnds() throws Exception {
		// The contact for 101 is put in the shared search list, so a lookup for 101 finds a name.
		ContactFetcher.listContactSearch.add(new ContactSearch("1", "Chi Lan", "101"));
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		DisplaynameContactsLoader loader = DisplaynameContactsLoader.getInstance();
		loader.setDisplayname("101", view);
		loader.setDisplayname("4113", view);
		// Fifty rounds of a 10 ms sleep and a drain of the main looper give background lookups
		// time to post, so the label must stay "hotline".
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("hotline", view.getText().toString());
	}
}
