/*
 * Opens the contact detail screen and answers whether a number, a contact id, or either is on the
 * blacklist. Each isBlocked variant builds a selection and queries the blacklist content URI
 * through the application's content resolver. It reports true when at least one row matches,
 * closes the cursor, and turns any exception into false.
 */
package com.nh.tadu.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.nh.tadu.Application;
import com.nh.tadu.contacts.ContactDetailActivity;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.databases.provider.TaldazoProvider;
import com.nh.tadu.databases.tables.BlackListTable;

public class contactUtils {
    /**
     * A null contact starts nothing; otherwise the contact and the int flag are handed to the
     * detail screen as extras.
     */
    public static void displayContact(final Context context, final ContactLoad contact, final int ChatAddressOnly) {
        if (contact == null)
            return;
        final Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("Contact", contact);
        intent.putExtra("onlyDisplayChatAddress", ChatAddressOnly);
        context.startActivity(intent);
    }

    public static boolean isBlocked(String number) {
        if (number == null || number.length() == 0)
            return false;
        // Numbers without "@" are standardized so they compare in the stored form; a value such as
        // "name@host" is matched verbatim.
        number = !number.contains("@") ? TaldazoStringUtils.StandardizeNumber(number) : number;
        try {
            Cursor UserFilter = Application.getInstance().getContentResolver().query(
                    TaldazoProvider.CONTENT_URI_BLACKLIST, null,
                    BlackListTable.NUMBER + "=?", new String[]{number}, null);
            // A null cursor counts as not blocked.
            boolean result = UserFilter != null && UserFilter.getCount() > 0;
            if (UserFilter != null)
                UserFilter.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBlocked(final long ContactID) {
        // Negative ids mean no contact and are never blocked; 0 is still queried.
        if (ContactID < 0)
            return false;
        try {
            // The long id is concatenated into the selection, e.g. CONTACT_ID = 42, so no
            // selection args are passed.
            Cursor UserFilter = Application.getInstance().getContentResolver().query(
                    TaldazoProvider.CONTENT_URI_BLACKLIST, null,
                    BlackListTable.CONTACT_ID + " = " + ContactID, null, null);
            boolean result = UserFilter != null && UserFilter.getCount() > 0;
            if (UserFilter != null)
                UserFilter.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds "CONTACT_ID = id OR NUMBER = ?" from whichever inputs are present; false when neither
     * is. Unlike isBlocked(String), the number is always standardized, even when it contains "@".
     */
    public static boolean isBlocked(final long ContactID, String number) {
        String filterContact = "";
        String[] selectionArgs = null;
        // Example: id 7 with a number yields CONTACT_ID = 7 OR NUMBER=? bound to the standardized
        // number; id -1 leaves only NUMBER=?.
        if (ContactID >= 0)
            filterContact = BlackListTable.CONTACT_ID + " = " + ContactID;
        if (number != null && number.length() > 0) {
            number = TaldazoStringUtils.StandardizeNumber(number);
            String filterNumber = BlackListTable.NUMBER + "=?";
            selectionArgs = new String[]{number};
            // filterNumber is never empty, so this only checks whether an id clause is already
            // present.
            if (filterContact.length() > 0 && filterNumber.length() > 0)
                filterContact += " OR ";
            filterContact += filterNumber;
        }
        // With neither input there is nothing to match, and an empty selection would match every row.
        if (filterContact.length() == 0)
            return false;
        try {
            Cursor UserFilter = Application.getInstance().getContentResolver().query(
                    TaldazoProvider.CONTENT_URI_BLACKLIST, null,
                    filterContact, selectionArgs, null);
            boolean result = UserFilter != null && UserFilter.getCount() > 0;
            if (UserFilter != null)
                UserFilter.close();
            return result;
        } catch (Exception e) {
            // Provider failures read as not blocked.
            return false;
        }
    }
}
