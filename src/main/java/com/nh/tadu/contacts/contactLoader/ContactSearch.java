/*
 * Pairs a phone number with a contact id and a display name for lookup by number. A null number is
 * stored as an empty string, so compareTo, which orders by number ignoring case, never meets null.
 */
package com.nh.tadu.contacts.contactLoader;

import androidx.annotation.NonNull;

public class ContactSearch implements Comparable<ContactSearch>
{
	public String contactId;
	public String name;
	public String number;

	public String nameNumber;

	public ContactSearch(String contactId, String name, String number)
	{
		this.contactId = contactId;
		this.name = name;
		this.number = number != null ? number : "";
	}

	@Override
	public int compareTo(@NonNull final ContactSearch another) {
		return number.compareToIgnoreCase(another.number);
	}


}
