/*
 * Provides the platform contacts store in tests as an in-memory SQLite database served under
 * ContactsContract URIs. onCreate builds three tables (contacts, raw_contacts, data) and views
 * that derive each contact's display name, phone flag and photo; query maps a URI through the
 * UriMatcher to one of these views, adding a where clause. insert, update and delete write the
 * base tables, choosing rows through the views, then notify Contacts.CONTENT_URI whatever URI was
 * written. addContact seeds through the app's ContentResolver, so seeded rows take the same path
 * as the app's own writes. Each new instance closes the previous test's database through the
 * static last.
 */
package com.nh.tadu;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * The device's contacts provider, which Robolectric does not have: raw contacts, their data rows
 * and one aggregate contact per raw contact, in an in-memory SQLite database, served under
 * ContactsContract's URIs as a phone serves them. Host.createProviders() sets it up.
 */
public class FakeContactsProvider extends ContentProvider {
	/**
	 * Route codes returned by MATCHER; any other URI gives NO_MATCH (-1) and falls to the default
	 * branches.
	 */
	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_PHOTO = 3, LOOKUP = 4, RAW = 5, DATA = 6,
			PHONES = 7, EMAILS = 8, PHONE_LOOKUP = 9;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		MATCHER.addURI(a, "contacts", CONTACTS);
		// "#" matches only a numeric segment, so contacts/lookup/<key> cannot reach CONTACT; "*"
		// matches any one segment.
		MATCHER.addURI(a, "contacts/#", CONTACT);
		MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(a, "contacts/lookup/*", LOOKUP);
		MATCHER.addURI(a, "raw_contacts", RAW);
		MATCHER.addURI(a, "data", DATA);
		MATCHER.addURI(a, "data/phones", PHONES);
		MATCHER.addURI(a, "data/emails", EMAILS);
		MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
	}

	/**
	 * The four mimetypes allowed to supply a display name, quoted for a SQL IN list.
	 */
	private static final String NAME_KINDS = "'" + StructuredName.CONTENT_ITEM_TYPE + "','" + Organization.CONTENT_ITEM_TYPE
			+ "','" + Email.CONTENT_ITEM_TYPE + "','" + Phone.CONTENT_ITEM_TYPE + "'";
	/**
	 * Tail of a correlated subquery: it refers to the outer alias c, so it only works inside a
	 * query over contacts aliased as c.
	 */
	private static final String OF_CONTACT = " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = c._id";

	/**
	 * Shared by every instance so the next onCreate can close it; db is this instance's own
	 * handle.
	 */
	private static SQLiteDatabase last;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The previous test's database is closed here, as nothing else ends a provider.
		if (last != null) last.close();
		// A null path gives an in-memory database that is gone once closed.
		db = last = SQLiteDatabase.create(null);
		StringBuilder dataCols = new StringBuilder();
		// Adds untyped columns data1 to data14; SQLite keeps each value's own type, and data15 is
		// declared BLOB for photo bytes.
		for (int i = 1; i <= 14; i++) dataCols.append(", data").append(i);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, starred INTEGER DEFAULT 0,"
				+ " custom_ringtone TEXT, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
				+ " account_type TEXT, aggregation_mode INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
				+ " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0" + dataCols + ", data15 BLOB)");
		// The display name is the contact's name, else its company, email or number, as on a phone.
		db.execSQL("CREATE VIEW view_contacts AS SELECT *, display_name AS display_name_primary, display_name AS display_name_alt,"
				+ " display_name AS sort_key, 1 AS in_visible_group, CASE WHEN photo_id IS NULL THEN NULL ELSE '"
				+ ContactsContract.Contacts.CONTENT_URI + "/' || _id || '/photo' END AS photo_uri,"
				+ " CASE WHEN photo_id IS NULL THEN NULL ELSE '" + ContactsContract.Contacts.CONTENT_URI + "/' || _id || '/photo' END AS photo_thumb_uri"
				+ " FROM (SELECT c.*, (SELECT d.data1" + OF_CONTACT + " AND d.mimetype IN (" + NAME_KINDS + ") AND d.data1 <> ''"
				+ " ORDER BY CASE d.mimetype WHEN '" + StructuredName.CONTENT_ITEM_TYPE + "' THEN 0 WHEN '" + Organization.CONTENT_ITEM_TYPE
				+ "' THEN 1 WHEN '" + Email.CONTENT_ITEM_TYPE + "' THEN 2 ELSE 3 END, d._id LIMIT 1) AS display_name,"
				+ " EXISTS (SELECT 1" + OF_CONTACT + " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
				+ " (SELECT d._id" + OF_CONTACT + " AND d.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND d.data15 IS NOT NULL"
				+ " ORDER BY d._id LIMIT 1) AS photo_id FROM contacts c)");
		// The inner join drops any raw contact whose contact row is gone.
		db.execSQL("CREATE VIEW view_raw_contacts AS SELECT r.*, c.display_name FROM raw_contacts r JOIN view_contacts c ON c._id = r.contact_id");
		// One row per data row, with its raw contact's account and its contact's derived columns,
		// which the data, phone, email and photo routes all read.
		db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.account_name, r.account_type, c.display_name,"
				+ " c.display_name_primary, c.lookup, c.photo_id, c.photo_uri, c.photo_thumb_uri, c.has_phone_number, c.starred,"
				+ " c.in_visible_group FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN view_contacts c ON c._id = r.contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = MATCHER.match(uri);
		switch (match) {
			case CONTACTS: qb.setTables("view_contacts"); break;
			// parseId reads the number in the last segment, e.g. 7 from contacts/7.
			case CONTACT: qb.setTables("view_contacts"); qb.appendWhere("_id = " + ContentUris.parseId(uri)); break;
			case LOOKUP: qb.setTables("view_contacts"); qb.appendWhere(lookupWhere(uri)); break;
			// view_contacts builds photo_uri as contacts/<id>/photo; segment 1 is the id, and the
			// row returned is the data row whose _id equals the contact's photo_id.
			case CONTACT_PHOTO:
				qb.setTables("view_data");
				qb.appendWhere("contact_id = " + uri.getPathSegments().get(1) + " AND _id = photo_id");
				break;
			case RAW: qb.setTables("view_raw_contacts"); break;
			case DATA: qb.setTables("view_data"); break;
			case PHONES: case EMAILS:
				qb.setTables("view_data");
				qb.appendWhere("mimetype = '" + (match == EMAILS ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE) + "'");
				break;
			// A contact with two matching numbers gives two rows with the same _id.
			case PHONE_LOOKUP:
				// One row per matching number, keyed by the contact, as PhoneLookup answers.
				qb.setTables("(SELECT contact_id AS _id, display_name, lookup, data1 AS number, data2 AS type, data3 AS label,"
						+ " data4 AS normalized_number, photo_id, photo_uri, photo_thumb_uri, has_phone_number, starred, in_visible_group"
						+ " FROM view_data WHERE view_data._id IN (" + phonesMatching(uri.getLastPathSegment()) + "))");
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's selection is ANDed with the where set by appendWhere; groupBy and having
		// are not used.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the app's loaders watch the cursor for the notifications changed() sends.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Ids of the phone rows whose number equals the given one as phones compare numbers (ignoring
	 * formatting and a country prefix).
	 */
	private String phonesMatching(String number) {
		// The list starts with -1 so the IN clause is never empty: no match gives "IN (-1)", which
		// matches nothing; matches on rows 3 and 7 give "-1,3,7".
		StringBuilder ids = new StringBuilder("-1");
		Cursor c = db.rawQuery("SELECT _id, data1 FROM view_data WHERE mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE});
		while (c.moveToNext()) {
			// PhoneNumberUtils.compare does the number match rather than a SQL condition, so every
			// phone row is read.
			if (PhoneNumberUtils.compare(c.getString(1), number)) ids.append(',').append(c.getLong(0));
		}
		c.close();
		return ids.toString();
	}

	private String lookupWhere(Uri uri) {
		// Segment 2 of contacts/lookup/<key> is the key, quoted by sqlEscapeString.
		return "lookup = " + android.database.DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes go to a copy so the caller's values are not changed.
		ContentValues v = new ContentValues(values);
		long id;
		switch (MATCHER.match(uri)) {
			case RAW:
				// Every raw contact gets its own aggregate contact.
				long contactId = db.insertOrThrow("contacts", "lookup", new ContentValues());
				v.put("contact_id", contactId);
				id = db.insertOrThrow("raw_contacts", null, v);
				ContentValues lookup = new ContentValues();
				// The lookup key is built from the raw id, e.g. raw id 5 gives "0r5", and is
				// written once the id is known.
				lookup.put("lookup", "0r" + id);
				db.update("contacts", lookup, "_id = " + contactId, null);
				break;
			case DATA:
				// Data rows without these columns would be invisible to every view, so they are
				// refused.
				if (!v.containsKey("raw_contact_id") || !v.containsKey("mimetype")) {
					throw new IllegalArgumentException("raw_contact_id and mimetype are required");
				}
				id = db.insertOrThrow("data", null, v);
				break;
			default:
				throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		changed();
		// The new id is appended to the URI written to, e.g. raw_contacts/5.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] target = target(uri, selection);
		int n = db.update(target[0], values, target[1], selectionArgs);
		// Observers are told only when rows actually changed.
		if (n > 0) changed();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] target = target(uri, selection);
		db.beginTransaction();
		try {
			int n;
			if (target[0].equals("contacts")) {
				// Data rows are found through raw_contacts, so they go first; the raw contacts go
				// next, then every contact left with no raw contact, and n counts those contacts.
				db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN (SELECT _id FROM view_contacts WHERE "
						+ target[1] + "))", selectionArgs);
				db.delete("raw_contacts", "contact_id IN (SELECT _id FROM view_contacts WHERE " + target[1] + ")", selectionArgs);
				n = db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
			} else {
				// n counts only rows of the target table, not the rows the clean-up below removes.
				n = db.delete(target[0], target[1], selectionArgs);
				// A deleted raw contact takes its data rows and, when it was the last, its contact.
				db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
				db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
			}
			db.setTransactionSuccessful();
			if (n > 0) changed();
			return n;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The table a write goes to and its where clause; selections name the columns of the URI's
	 * view (e.g. a data row's contact_id), so they pick rows through it.
	 */
	private String[] target(Uri uri, String selection) {
		// A null or blank selection becomes "1", which is true for every row.
		String sel = selection == null || selection.trim().isEmpty() ? "1" : selection;
		switch (MATCHER.match(uri)) {
			case CONTACTS: return new String[]{"contacts", sel};
			// The caller's selection is wrapped in brackets so an OR inside it cannot widen the id
			// filter: "a OR b" on contacts/4 becomes "_id = 4 AND (a OR b)".
			case CONTACT: return new String[]{"contacts", "_id = " + ContentUris.parseId(uri) + " AND (" + sel + ")"};
			case LOOKUP: return new String[]{"contacts", lookupWhere(uri) + " AND (" + sel + ")"};
			// The selection is run against the view, and the ids it picks are applied to the base
			// table.
			case RAW: return new String[]{"raw_contacts", "_id IN (SELECT _id FROM view_raw_contacts WHERE " + sel + ")"};
			case DATA: return new String[]{"data", "_id IN (SELECT _id FROM view_data WHERE " + sel + ")"};
			default: throw new IllegalArgumentException("Cannot write " + uri);
		}
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		db.beginTransaction();
		try {
			// super applies each operation through this provider's insert, update and delete, all
			// inside one transaction, so one failure rolls back the whole batch.
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	private void changed() {
		// The false argument asks for no network sync.
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null, false);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// ---- seeding for tests -------------------------------------------------------------------

	/**
	 * Adds a contact as a phone's contacts app would and returns its contact id. numbers are
	 * pairs of a Phone.TYPE_* kind and a number, e.g. Phone.TYPE_MOBILE, "0901234567"; company,
	 * email, address and photo may be null.
	 */
	public static long addContact(String name, String company, String email, String address, byte[] photo, Object... numbers) {
		// Inserting an empty raw contact also creates its own contact row.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		addData(cr, raw, StructuredName.CONTENT_ITEM_TYPE, "data1", name);
		addData(cr, raw, Organization.CONTENT_ITEM_TYPE, "data1", company);
		addData(cr, raw, Email.CONTENT_ITEM_TYPE, "data1", email, "data2", Email.TYPE_HOME);
		addData(cr, raw, StructuredPostal.CONTENT_ITEM_TYPE, "data1", address, "data2", StructuredPostal.TYPE_HOME);
		addData(cr, raw, Photo.CONTENT_ITEM_TYPE, "data15", photo);
		// Numbers are read in pairs and a trailing odd element is ignored: (TYPE_MOBILE, "0901",
		// TYPE_WORK) adds only "0901".
		for (int i = 0; i + 1 < numbers.length; i += 2) {
			addData(cr, raw, Phone.CONTENT_ITEM_TYPE, "data1", numbers[i + 1], "data2", numbers[i]);
		}
		// The contact id is read back through view_raw_contacts by raw id.
		Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"contact_id"}, "_id = ?", new String[]{String.valueOf(raw)}, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	private static void addData(ContentResolver cr, long raw, String mimeType, String column, Object value, Object... more) {
		// A null field adds no row, so the display name falls to the next kind in order: company,
		// then email, then number.
		if (value == null) return;
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", raw);
		v.put("mimetype", mimeType);
		put(v, column, value);
		for (int i = 0; i + 1 < more.length; i += 2) put(v, (String) more[i], more[i + 1]);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static void put(ContentValues v, String column, Object value) {
		// byte[] is stored as a blob and Integer as an integer; anything else, a Long included, is
		// stored as its String.valueOf text.
		if (value instanceof byte[]) v.put(column, (byte[]) value);
		else if (value instanceof Integer) v.put(column, (Integer) value);
		else v.put(column, String.valueOf(value));
	}
}
