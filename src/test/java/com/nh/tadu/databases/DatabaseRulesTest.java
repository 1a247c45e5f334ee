/*
 * Checks the app's own SQLite tables through TaldazoProvider and the table singletons. For the
 * blocked and allowed lists, it inserts rows through the content resolver, counts change
 * notifications, and reads back list() and the group counts that triggers keep. The profile and
 * country writes are read back column by column, and the countries are written back unchanged to
 * check the row count. Both tests share the database that DatabaseTaldazoManager opens.
 */
package com.nh.tadu.databases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.nh.tadu.JobTestBase;
import com.nh.tadu.databases.manager.DatabaseTaldazoManager;
import com.nh.tadu.databases.provider.TaldazoProvider;
import com.nh.tadu.databases.tables.AbstractTaldazoTable;
import com.nh.tadu.databases.tables.BlackListTable;
import com.nh.tadu.databases.tables.CountryTable;
import com.nh.tadu.databases.tables.TaldazoNumbersTable;
import com.nh.tadu.databases.tables.WhiteListTable;
import com.nh.tadu.entity.Country;
import com.nh.tadu.utils.contactUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The app's own tables: what is written is what is read back, and lists follow their rules. */
public class DatabaseRulesTest extends JobTestBase {

	@Test
	public void blockedAndAllowedNumbersNotifyTheirOwnListAndListOneRowPerContactOrNumber() {
		SQLiteDatabase db = DatabaseTaldazoManager.getInstance().getWritableDatabase();
		// The groups the count triggers keep up to date.
		db.execSQL("CREATE TABLE groups (title, count)");
		db.execSQL("INSERT INTO groups VALUES ('Blacklist', 0), ('Whitelist', 0)");
		// Each entry pairs a list's uri with its table and with the group title that the list's
		// count triggers update.
		Object[][] lists = { { TaldazoProvider.CONTENT_URI_BLACKLIST, BlackListTable.getInstance(), "Blacklist" },
				{ TaldazoProvider.CONTENT_URI_WHITELIST, WhiteListTable.getInstance(), "Whitelist" } };
		for (Object[] list : lists) {
			Uri uri = (Uri) list[0];
			final List<Uri> changed = new ArrayList<>();
			// The observer also watches descendant uris, so a notification for a row's own uri is
			// counted too.
			app.getContentResolver().registerContentObserver(uri, true, new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange, Uri changedUri) {
					changed.add(changedUri);
				}
			});
			Uri row = null;
			// Four inserts: two share contact 7 and two have no contact. One row per contact or
			// per number gives 1 + 2 = 3 listed rows.
			for (String[] entry : new String[][] { { "7", "111" }, { "7", "222" }, { null, "333" }, { null, "444" } }) {
				ContentValues values = new ContentValues();
				// The blacklist column names are used for both lists.
				values.put(BlackListTable.CONTACT_ID, entry[0]);
				values.put(BlackListTable.NUMBER, entry[1]);
				row = app.getContentResolver().insert(uri, values);
			}
			// An insert returns a row uri under the list's uri.
			assertTrue(row.toString(), row.toString().startsWith(uri + "/"));
			// Each of the four inserts sends exactly one change.
			assertEquals(4, changed.size());
			Cursor listed = ((AbstractTaldazoTable) list[1]).list();
			assertEquals(3, listed.getCount());
			listed.close();
			// The trigger-kept count matches the three listed rows, not the four inserted ones.
			assertEquals(3, DatabaseUtils.longForQuery(db, "SELECT count FROM groups WHERE title = ?", new String[] { (String) list[2] }));
		}
		// A caller with neither a contact nor a number is not blocked.
		assertFalse(contactUtils.isBlocked(-1, ""));
	}

	@Test
	public void profileAndCountryWritesKeepEachValueInItsColumn() {
		TaldazoNumbersTable numbers = TaldazoNumbersTable.getInstance();
		// Only the phone is given, so the address column must stay null; this shows the values
		// were not written to the wrong columns.
		numbers.newOrUpdatePrfile("1001", "Ann", null, "0901234567", null);
		Cursor c = numbers.getTaldazoNumber("1001");
		c.moveToFirst();
		assertEquals("0901234567", numbers.getPhone(c));
		assertNull(numbers.getAddressLine1(c));
		c.close();

		// Here the phone is null and the photo bytes are set; the display name, the missing phone
		// and the photo must each read back from their own column.
		numbers.setAllInfo("1002", "An", "Nguyen", "An Nguyen", "1 Main", "VN", "Hanoi", null, null, new byte[] { 1, 2 });
		c = numbers.getTaldazoNumber("1002");
		c.moveToFirst();
		assertEquals("An Nguyen", numbers.getDisplayName(c));
		assertNull(numbers.getPhone(c));
		c.close();
		assertArrayEquals(new byte[] { 1, 2 }, numbers.getPhoto("1002"));

		CountryTable countries = CountryTable.getInstance();
		List<Country> stored = new ArrayList<>();
		c = countries.getCountries();
		while (c.moveToNext()) {
			Country country = new Country(countries.getCountryCode(c), countries.getName(c));
			country.setId((long) countries.getId(c));
			stored.add(country);
		}
		c.close();
		// Writes back every stored country under its existing id; the row count must be the same
		// afterwards.
		countries.UpdateCountryTable(stored);
		c = countries.getCountries();
		assertEquals(stored.size(), c.getCount());
		c.close();
	}
}
