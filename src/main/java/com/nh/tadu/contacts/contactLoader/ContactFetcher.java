/*
 * Loads the device address book into ContactLoad objects and search entries held in static fields
 * that the rest of the app reads. fetchAll queries contacts and builds a map keyed by id.
 * matchContactNumbers then attaches phone rows to the mapped contacts and fills listContactSearch
 * with one entry per number. The contact whose id equals the stored PBX contact id goes to
 * PBXContact instead of listContacts; when no such contact exists, PBXContact is rebuilt from a
 * JSON preference. A call within five seconds of the last full fetch returns the cached list.
 */
package com.nh.tadu.contacts.contactLoader;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nh.tadu.Application;
import com.nh.tadu.databases.manager.RawContactManager;
import com.nh.tadu.utils.TaldazoStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFetcher
{

    /**
     * Set during fetchAll, either from the device contact whose id matches the stored PBX id or
     * from the saved JSON; it stays null when neither applies.
     */
    public static ContactLoad PBXContact = null;
    /**
     * One entry per non-empty phone number of each mapped contact, the PBX contact included;
     * rebuilt on every full fetch and scanned by GetNameAndAvatarContact.
     */
    public static ArrayList<ContactSearch> listContactSearch = new ArrayList<>();
    /**
     * Contacts other than PBXContact; after fetchAll only those holding at least one number
     * remain.
     */
    public static ArrayList<ContactLoad> listContacts = new ArrayList();

    private final Context context;

    public ContactFetcher(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the static listContacts, so callers share one list that the next full fetch replaces
     * with a new one.
     */
    public synchronized ArrayList<ContactLoad> fetchAll()
    {

        // The timestamp lives in preferences, so the five-second window spans all ContactFetcher
        // instances; a call 3000 ms after the last full fetch returns the cached list without
        // querying.
        final long lastFetch = Application.getInstance().getPref().getLong("last_fetch", 0);
        if (System.currentTimeMillis() - lastFetch < 5000)
        {
            if (listContacts != null)
                return listContacts;
        }

        // Stamped before the query starts; commit writes synchronously, so the value is stored
        // before the method goes on.
        Application.getInstance().getPref().edit().putLong("last_fetch",System.currentTimeMillis()).commit();
        String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };

        // Both static lists and PBXContact are reset so entries from an earlier fetch are not
        // mixed with the new ones.
        listContacts = new ArrayList();
        PBXContact = null;

        listContactSearch = new ArrayList<>();
        final String pbxId = RawContactManager.getInstance().getPbxContactId();

        final Cursor contacts = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
        // Keyed by contact _ID so that phone rows, which carry CONTACT_ID, can be attached; it
        // holds the PBX contact too, so that contact's numbers are gathered even though it is not
        // listed.
        final Map<String, ContactLoad> map = new HashMap(contacts.getCount());
        if (contacts.moveToFirst())
        {
            final int contactNameColumnIndex = contacts.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME);
            final int idcolumnIndex = contacts.getColumnIndex( ContactsContract.Contacts._ID);
            do
            {
                final String id = contacts.getString(idcolumnIndex);
                final String name = contacts.getString(contactNameColumnIndex);

                String unsign = TaldazoStringUtils.ConvertToUnsign(name);
                String prefix = "";
                if(unsign != null && unsign.length() > 0)
                {
                    prefix = unsign.substring(0, 1);
                }

                // The section letter is the first character of the unsigned name: 'anna' gives
                // 'A', while '123 Taxi' and an empty or null name fall to '#', because the pattern
                // needs at least one ASCII letter.
                if(!Pattern.compile("^[A-Za-z]+$").matcher(prefix).matches())
                    prefix = "#";
                ContactLoad contactLoad = new ContactLoad(id,name);
                contactLoad.label = prefix.toUpperCase();
                contactLoad.unsignName = unsign;
                // matchContactNumbers copies this value into each search entry of a non-PBX
                // contact.
                contactLoad.numberName = TaldazoStringUtils.ConvertToNumberKeyPad(unsign);
                map.put(id, contactLoad);
                // The id match ignores case; the PBX contact is kept out of listContacts but stays
                // in the map.
                if(id.equalsIgnoreCase(pbxId))
                {
                    PBXContact = contactLoad;
                }else
                    listContacts.add(contactLoad);
            } while (contacts.moveToNext());
        }

        contacts.close();

        // Must run after the loop, because it reads PBXContact to give the PBX contact's numbers
        // their own names.
        matchContactNumbers(map);


        // Fallback when no device contact has the PBX id; the preference holds a JSON array of
        // objects with 'num' and 'name'.
        if(PBXContact == null)
        {
            final String json = Application.getInstance().getPref().getString("pbx_contact_sync", null);
            if(!TextUtils.isEmpty(json))
            {
                PBXContact = new ContactLoad("-1", "TaduPbx");
                try
                {
                    final JSONArray arr = new JSONArray(json);
                    for(int i = 0 ;i < arr.length(); i ++)
                    {
                        final JSONObject o = arr.getJSONObject(i);
                        final String num = o.getString("num");
                        final String name = o.getString("name");
                        // Unlike device rows, the unsigned name is uppercased here before the
                        // keypad conversion.
                        String unsignName = TaldazoStringUtils.ConvertToUnsign(name).toUpperCase();

                        final String numberName = TaldazoStringUtils.ConvertToNumberKeyPad(unsignName);
                        // Entries with an empty number add neither a phone nor a search entry.
                        if(!TextUtils.isEmpty(num))
                        {
                            PBXContact.addNumber(num, name, unsignName, 0);
                            ContactSearch contactSearch = new ContactSearch(PBXContact.id, name, num);
                            contactSearch.nameNumber = numberName;
                            listContactSearch.add(contactSearch);
                        }
                    }

                }catch (JSONException e)
                {
                    // A malformed entry stops parsing at that point; entries read before it stay
                    // in PBXContact and listContactSearch.
                    e.printStackTrace();
                }
            }
        }

        // Drops contacts left without any phone number, so a contact with no phone rows never
        // reaches the caller.
        CollectionUtils.filter(listContacts, new Predicate<ContactLoad>() {
            @Override
            public boolean evaluate(ContactLoad contactLoad) {
                return contactLoad.numbers != null && !contactLoad.numbers.isEmpty();
            }
        });
        return listContacts;
    }

    /**
     * Attaches each email row to its contact in map, labelled by its type with 'Custom' as the
     * fallback text; rows for contacts outside the map are skipped.
     */
    public void matchContactEmails(final Map<String, ContactLoad> map)
    {
        final String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.CONTACT_ID };

        final Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);
        if(emails.moveToFirst())
        {
            final int emailColumnIndex = emails.getColumnIndex( ContactsContract.CommonDataKinds.Email.DATA);
            final int typecolumnIndex = emails.getColumnIndex( ContactsContract.CommonDataKinds.Email.TYPE);
            final int idColumnIndex = emails.getColumnIndex( ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            while(!emails.isAfterLast())
            {
                final String email = emails.getString(emailColumnIndex);
                final String id = emails.getString(idColumnIndex);
                final int type = emails.getInt(typecolumnIndex);

                final ContactLoad contactLoad = map.get(id);
                if(contactLoad == null)
                {
                    // Each branch must advance the cursor itself; a missed moveToNext would loop
                    // on the same row forever.
                    emails.moveToNext();
                    continue;
                }
                contactLoad.addEmail(email, ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), type, "Custom").toString());
                emails.moveToNext();
            }
        }
        emails.close();

    }

    /**
     * Walks every phone row, adds it to its ContactLoad from map and appends a ContactSearch; rows
     * whose contact is not in map are skipped.
     */
    public void matchContactNumbers(final Map<String, ContactLoad> map)
    {
        final String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

        final Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if(phones.moveToFirst())
        {
            final int numberColumnIndex = phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int typecolumnIndex = phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE);
            final int idColumnIndex = phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            final int labelColumnIndex = phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone.LABEL);
            while(!phones.isAfterLast())
            {
                final String number = phones.getString(numberColumnIndex);
                final String id = phones.getString(idColumnIndex);

                String customLabel = phones.getString(labelColumnIndex);

                final ContactLoad contactLoad = map.get(id);
                if(contactLoad == null)
                {
                    phones.moveToNext();
                    continue;
                }

                final int type = phones.getInt(typecolumnIndex);

                // getTypeLabel returns this label only for TYPE_CUSTOM; other types get the
                // platform's localized type name, such as 'Mobile'.
                if(TextUtils.isEmpty(customLabel))
                    customLabel = "Custom";

                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, customLabel);

                String defaultName = contactLoad.name;

                String numberName = contactLoad.numberName;
                String unSigned = null;
                // For the PBX contact each number is named by its own label: a row labelled
                // 'Sales' gives a search entry named 'Sales', with digits taken from its
                // uppercased unsigned form. Other contacts keep unSigned null and reuse the
                // contact-wide name and digits.
                if(  PBXContact != null &&contactLoad.id.equalsIgnoreCase(PBXContact.id))
                {
                    unSigned = TaldazoStringUtils.ConvertToUnsign(customLabel).toUpperCase();
                    numberName = TaldazoStringUtils.ConvertToNumberKeyPad(unSigned);
                    defaultName = customLabel;
                }

                // Empty numbers are skipped for both the contact and the search list.
                if(!TextUtils.isEmpty(number))
                {
                    contactLoad.addNumber(number, label.toString(), unSigned, type);

                    ContactSearch contactSearch = new ContactSearch(contactLoad.id, defaultName, number);
                    contactSearch.nameNumber = numberName;
                    listContactSearch.add(contactSearch);
                }

                phones.moveToNext();
            }
        }
        phones.close();
    }

}
