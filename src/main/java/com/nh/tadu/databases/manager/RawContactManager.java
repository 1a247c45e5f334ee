/*
 * Builds the ContentProviderOperations that add or edit a device contact, and answers two yes/no
 * queries (company, photo) that let a caller choose between an update and an add. A new contact's
 * list starts with insertDisplayName, whose raw-contact insert sits at index 0. The overloads
 * without an id back-reference that index, so they only work in a list started that way. The
 * update and delete helpers select existing data rows by contact id, except updateCompany, which
 * selects by raw contact id.
 */
package com.nh.tadu.databases.manager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nh.tadu.Application;
import com.nh.tadu.platform.ContactManager;

import java.util.ArrayList;

/**
 * Builds the ContentProviderOperations that write a contact to the platform's contacts provider.
 * Nothing is written here; the caller applies the list in one applyBatch. The overloads without a
 * raw contact id refer back to the raw contact that insertDisplayName puts first in the list.
 */
public class RawContactManager {

	/**
	 * The name the PBX contact carries on the device (the same name ContactFetcher gives it).
	 */
	private static final String PBX_CONTACT_NAME = "TaduPbx";

	/**
	 * insertDisplayName must be the first operation of a new contact's list.
	 */
	private static final int RAW_CONTACT_INDEX = 0;

	/*
	 * Singleton pattern
	 * */
	private static final RawContactManager instance = new RawContactManager();

	static {
		// Runs when the class is first loaded, so Application.getInstance() must already return
		// the application by then.
		Application.getInstance().addManager(instance);
	}

	private RawContactManager() {
	}

	public static RawContactManager getInstance() {
		return instance;
	}

	/**
	 * Id of the device contact that holds the PBX numbers, or null when there is none.
	 */
	public String getPbxContactId() {
		ContentResolver resolver = Application.getInstance().getContentResolver();
		// The match is on the exact display name only, with no account in the selection.
		return ContactManager.firstString(resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID},
				ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{PBX_CONTACT_NAME}, null));
	}

	/**
	 * Starts a new contact: a raw contact without account, then its name row.
	 */
	public void insertDisplayName(ArrayList<ContentProviderOperation> ops, String displayName) {
		// Null account type and name make a device-local raw contact. This must be the list's
		// first operation, because every back reference uses index 0; if the list already held
		// operations, they would point at the wrong insert.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		// A null id back-references the raw contact inserted just above.
		ops.add(newDataInsert(null)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
				.build());
	}

	public void updateDisplayName(ArrayList<ContentProviderOperation> ops, String contactId, String displayName) {
		// Selecting by contact id renames the name rows of every raw contact merged into that
		// contact. If there is no name row, nothing changes.
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
						new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
				.build());
	}

	public boolean hasCompany(ContentResolver resolver, String contactId) {
		return hasData(resolver, contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
	}

	public void updateCompany(ArrayList<ContentProviderOperation> ops, String rawContactId, String company) {
		// An update matches only an existing organization row of this raw contact; with none it
		// changes nothing, so callers check hasCompany and use addCompany instead.
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
						new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
				.build());
	}

	/**
	 * An empty company adds no row.
	 */
	public void addCompany(ArrayList<ContentProviderOperation> ops, String rawContactId, String company) {
		if (TextUtils.isEmpty(company)) {
			return;
		}
		// The company is always stored with the work type.
		ops.add(newDataInsert(rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
				.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
				.build());
	}

	/**
	 * Only valid in a list started by insertDisplayName, since the null id back-references index
	 * 0.
	 */
	public void addCompany(ArrayList<ContentProviderOperation> ops, String company) {
		addCompany(ops, null, company);
	}

	public void deleteAllEmail(ArrayList<ContentProviderOperation> ops, String contactId) {
		deleteData(ops, contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
	}

	/**
	 * An empty address adds no row.
	 */
	public void addEmail(ArrayList<ContentProviderOperation> ops, String rawContactId, String email) {
		if (TextUtils.isEmpty(email)) {
			return;
		}
		ops.add(newDataInsert(rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
				.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
				.build());
	}

	public void addEmail(ArrayList<ContentProviderOperation> ops, String email) {
		addEmail(ops, null, email);
	}

	public void deleteAllNumber(ArrayList<ContentProviderOperation> ops, String contactId) {
		deleteData(ops, contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
	}

	/**
	 * type is one of the Phone.TYPE_* kinds.
	 */
	public void addContactNumer(ArrayList<ContentProviderOperation> ops, String rawContactId, String number, int type) {
		// Unlike company and email, the number is not checked for empty, so an empty number still
		// adds a row.
		ops.add(newDataInsert(rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
				.build());
	}

	public void addContactNumer(ArrayList<ContentProviderOperation> ops, String number, int type) {
		addContactNumer(ops, null, number, type);
	}

	public boolean hasPhoto(ContentResolver resolver, long contactId) {
		// Only a photo row whose blob is not null counts, so an empty photo row gives false.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data._ID},
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND "
						+ ContactsContract.CommonDataKinds.Photo.PHOTO + " IS NOT NULL",
				new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
		// A null cursor is treated as no photo.
		if (cursor == null) {
			return false;
		}
		try {
			// moveToFirst is true when at least one row matched. The finally block closes the
			// cursor even if this throws.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Empty bytes remove the contact's photo; otherwise the stored photo is replaced.
	 */
	public void updatePhoto(ArrayList<ContentProviderOperation> ops, String contactId, byte[] photo) {
		// Both null and a zero-length array take the delete path.
		if (photo == null || photo.length == 0) {
			deleteData(ops, contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			return;
		}
		// Like updateCompany, this changes only an existing photo row. With none, use addPhoto,
		// choosing by hasPhoto.
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
						new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})
				.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
				.build());
	}

	public void addPhoto(ArrayList<ContentProviderOperation> ops, String rawContactId, byte[] photo) {
		ops.add(newDataInsert(rawContactId)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photo)
				.build());
	}

	public void addPhoto(ArrayList<ContentProviderOperation> ops, byte[] photo) {
		addPhoto(ops, null, photo);
	}

	/**
	 * A data row of an existing raw contact, or with a null id, of the raw contact inserted first
	 * in the same batch.
	 */
	private ContentProviderOperation.Builder newDataInsert(String rawContactId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// With a back reference, the provider substitutes the id produced by operation 0 when the
		// batch is applied.
		return rawContactId == null
				? builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, RAW_CONTACT_INDEX)
				: builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
	}

	private void deleteData(ArrayList<ContentProviderOperation> ops, String contactId, String mimeType) {
		// Deleting by contact id removes rows of this kind from all raw contacts of the contact.
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
						new String[]{contactId, mimeType})
				.build());
	}

	private boolean hasData(ContentResolver resolver, String contactId, String mimeType) {
		// Rows are matched by contact id and mime type; only the _ID column is fetched, since only
		// existence matters.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data._ID},
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[]{contactId, mimeType}, null);
		// A null cursor is treated as no data.
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
