package com.nh.tadu.platform;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.nh.tadu.contacts.contactLoader.ContactEmail;

import java.util.ArrayList;

/**
 * Reads single details of one device contact from the platform's contacts provider. Every lookup
 * is by contact id; a detail the contact does not have gives null (or an empty list).
 */
public class ContactManager {

	private ContactManager() {
	}

	/**
	 * The company of the contact's first organization row.
	 */
	public static String findContactCompany(ContentResolver resolver, String contactId) {
		return findFirstValue(resolver, contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Organization.COMPANY);
	}

	/**
	 * The formatted text of the contact's first postal address.
	 */
	public static String findContactAddress(ContentResolver resolver, String contactId) {
		return findFirstValue(resolver, contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
	}

	/**
	 * Every email of the contact with its type label; a custom type is labelled "Custom", as
	 * ContactFetcher does.
	 */
	public static ArrayList<ContactEmail> findContactEmails(Context context, String contactId) {
		ArrayList<ContactEmail> emails = new ArrayList<ContactEmail>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE},
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);
		if (cursor == null) {
			return emails;
		}
		try {
			while (cursor.moveToNext()) {
				String address = cursor.getString(0);
				int type = cursor.getInt(1);
				emails.add(new ContactEmail(address, ContactsContract.CommonDataKinds.Email
						.getTypeLabel(context.getResources(), type, "Custom").toString()));
			}
		} finally {
			cursor.close();
		}
		return emails;
	}

	/**
	 * The id of the contact's first raw contact, or null when there is none.
	 */
	public static String getRawContactId(ContentResolver resolver, String contactId) {
		return firstString(resolver.query(ContactsContract.RawContacts.CONTENT_URI,
				new String[]{ContactsContract.RawContacts._ID},
				ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId}, null));
	}

	private static String findFirstValue(ContentResolver resolver, String contactId, String mimeType, String column) {
		return firstString(resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{column},
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[]{contactId, mimeType}, null));
	}

	/**
	 * The first row's first column, or null when there is no row; the cursor is closed.
	 */
	public static String firstString(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
