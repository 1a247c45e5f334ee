/*
 * Holds whitelist entries, each a number with an optional contact id and a date, and keeps a count
 * column in the groups table current through SQL triggers. create builds the table and three
 * triggers; isExists and delete look up or remove entries by contact id or number, and the getters
 * read cursor columns. List order and grouping are supplied through getListOrder and
 * getListGroupBy, and the constructor publishes the object as the static instance.
 */
package com.nh.tadu.databases.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nh.tadu.databases.manager.DatabaseTaldazoManager;

public class WhiteListTable extends AbstractTaldazoTable {
	public static String TABLE_NAME = "whitelist";

	public static String ID = "_id";
	public static String CONTACT_ID = "contact_id";
	public static String DATE = "date";
	public static String NUMBER = "number";

	private final String[] columns = new String[] { ID, CONTACT_ID, NUMBER,
			DATE };
	private static WhiteListTable instance;

	public WhiteListTable() {
		super();
		instance = this;
	}

	public static WhiteListTable getInstance() {
		return instance;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getListOrder() {
		return DATE;
	}

	@Override
	public String[] getProjection() {
		return columns;
	}

	/**
	 * Grouping by contact id lists a contact with several numbers only once; rows without a
	 * contact id are grouped by their number, as the group count counts them.
	 */
	@Override
	public String getListGroupBy() {
		// Example: rows (5, n1), (5, n2), ('', n3) and (null, n3) form two groups, keyed (5, null)
		// and (null, n3). NULLIF turns '' into null, and the CASE yields the number only when the
		// contact id is empty.
		return "NULLIF(" + CONTACT_ID + ", ''), CASE WHEN " + CONTACT_ID + " IS NULL OR " + CONTACT_ID + " = '' THEN " + NUMBER + " END";
	}

	@Override
	public void create(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME;
		sql += " (";
		sql += ID + " INTEGER " + " NOT NULL PRIMARY KEY AUTOINCREMENT, ";
		sql += CONTACT_ID + ", ";
		sql += NUMBER + ", ";
		sql += DATE;
		sql += ")";

		// After any insert, update or delete, count on the groups row titled Whitelist becomes the
		// number of distinct non-empty contact ids plus the number of distinct numbers among rows
		// with no contact id. For the four rows above that is 1 + 1 = 2.
		String trigger_deletelist = "CREATE TRIGGER "
				+ "update_groups_count_trigger_delete_whitelist" + " AFTER"
				+ " DELETE ON " + TABLE_NAME + " BEGIN UPDATE "
				+ "groups" + " SET " + "count"
				+ " = " + "(SELECT COUNT(*) FROM (SELECT " + CONTACT_ID
				+ " FROM " + TABLE_NAME + " WHERE " + CONTACT_ID
				+ " IS NOT NULL AND " + CONTACT_ID + " <> '' GROUP BY "
				+ CONTACT_ID + ") as x )" + " + " + "(SELECT COUNT(*) FROM (SELECT "
				+ NUMBER + " FROM " + TABLE_NAME + " WHERE " + CONTACT_ID
				+ " IS NULL OR " + CONTACT_ID + " = '' GROUP BY "
				+ NUMBER + ") as y )" + " " 
				+ " WHERE " + "title" + " = '" + 
				"Whitelist" + "'; END";

		String trigger_updatelist = "CREATE TRIGGER "
				+ "update_groups_count_trigger_update_whitelist" + " AFTER"
				+ " UPDATE ON " + TABLE_NAME + " BEGIN UPDATE "
				+ "groups" + " SET " + "count"
				+ " = " + "(SELECT COUNT(*) FROM (SELECT " + CONTACT_ID
				+ " FROM " + TABLE_NAME + " WHERE " + CONTACT_ID
				+ " IS NOT NULL AND " + CONTACT_ID + " <> '' GROUP BY "
				+ CONTACT_ID + ") as x )" + " + " + "(SELECT COUNT(*) FROM (SELECT "
				+ NUMBER + " FROM " + TABLE_NAME + " WHERE " + CONTACT_ID
				+ " IS NULL OR " + CONTACT_ID + " = '' GROUP BY "
				+ NUMBER + ") as y )" + " " 
				+ " WHERE " + "title" + " = '" + 
				"Whitelist" + "'; END";
		
		String trigger_insertlist = "CREATE TRIGGER "
				+ "update_groups_count_trigger_insert_whitelist" + " AFTER"
				+ " INSERT ON " + TABLE_NAME + " BEGIN UPDATE "
				+ "groups" + " SET " + "count"
				+ " = " + "(SELECT COUNT(*) FROM (SELECT " + CONTACT_ID
				+ " FROM " + TABLE_NAME + " WHERE " + CONTACT_ID
				+ " IS NOT NULL AND " + CONTACT_ID + " <> '' GROUP BY "
				+ CONTACT_ID + ") as x )" + " + " + "(SELECT COUNT(*) FROM (SELECT "
				+ NUMBER + " FROM " + TABLE_NAME + " WHERE " + CONTACT_ID
				+ " IS NULL OR " + CONTACT_ID + " = '' GROUP BY "
				+ NUMBER + ") as y )" + " " 
				+ " WHERE " + "title" + " = '" + 
				"Whitelist" + "'; END";
		
		// The table is created before the triggers that reference it; the groups table is only
		// touched when a trigger fires.
		DatabaseTaldazoManager.execSQL(db, sql);
		DatabaseTaldazoManager.execSQL(db, trigger_insertlist);
		DatabaseTaldazoManager.execSQL(db, trigger_updatelist);
		DatabaseTaldazoManager.execSQL(db, trigger_deletelist);
	}

	/**
	 * Grouping by contact id returns at most one row, so any count above zero means the contact
	 * has at least one entry. Any exception is printed and reported as false.
	 */
	public boolean isExists(long contactId) {
		try {
			SQLiteDatabase database = DatabaseTaldazoManager.getInstance()
					.getReadableDatabase();

			String where = "" + CONTACT_ID + "=" + contactId;
			String[] projection = new String[] { CONTACT_ID };
			String groupBy = CONTACT_ID;

			Cursor cursor = database.query(TABLE_NAME, projection, where, null,
					groupBy, null, null);
			boolean exists = cursor != null && cursor.getCount() > 0;
			cursor.close();
			return exists;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public int delete(long contactId) {
		SQLiteDatabase database = DatabaseTaldazoManager.getInstance()
				.getReadableDatabase();
		// Removes every entry with this contact id and returns the number of rows removed; the
		// delete trigger then recomputes the group count.
		return database.delete(TABLE_NAME, CONTACT_ID + "=" + contactId, null);
	}

	public long getId(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex(ID));
	}

	public long getContactId(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex(CONTACT_ID));
	}

	public long getDate(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex(DATE));
	}

	public String getNumber(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(NUMBER));
	}

	/**
	 * Matches the number exactly as stored. Grouping by contact id yields one row per distinct
	 * contact among the matches, so any row means the number is present.
	 */
	public boolean isExists(String number) {
		try {
			SQLiteDatabase database = DatabaseTaldazoManager.getInstance()
					.getReadableDatabase();

			String where = NUMBER + "=?";
			String[] projection = new String[] { CONTACT_ID };
			String groupBy = CONTACT_ID;

			Cursor cursor = database.query(TABLE_NAME, projection, where,
					new String[] { String.valueOf(number) }, groupBy, null, null);
			boolean exists = false;
			if (cursor != null && cursor.getCount() > 0) {				
				exists = true;
			}
			cursor.close();
			return exists;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
