/*
 * Static helpers that read and write the Android contacts provider, build call and chat
 * notifications, and wrap a few older platform calls. Contact lookups build SQL selections over
 * ContactsContract.Data, usually through queryContactData, which adds a non-null display name
 * condition and a case-insensitive name sort. Rows are then turned into Contact objects, and group
 * rows into GroupContact objects. The batch helpers only append ContentProviderOperation items to
 * a list the caller owns, and the caller applies them later. Several of those inserts take
 * raw_contact_id by back reference from index 0, so the caller must put the raw contact insert
 * first. The only static field is the IM_SIP_FILTER constant, so calls keep no state between them.
 */
package com.nh.tadu.compatibility;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.ViewTreeObserver;

import androidx.core.app.NotificationCompat;

import com.nh.LogManager;
import com.nh.tadu.NotificationAnswerReceiver;
import com.nh.tadu.NotificationChatReceiver;
import com.nh.tadu.NotificationMuteMicReceiver;
import com.nh.tadu.R;
import com.nh.tadu.contacts.Contact;
import com.nh.tadu.contacts.GroupContact;
import com.nh.tadu.entity.ContactPhoneAndKind;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.AbstractHashedMap;
import org.apache.commons.collections4.map.HashedMap;

/**
 * TargetApi only tells lint to check these calls against API level 5 (Eclair). It adds no version
 * check at runtime, so callers must not reach these methods on older devices.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class ApiFivePlus {

	/**
	 * Matches IM data rows whose custom protocol (data6) is 'sip' or 'taldazo' in any case, or
	 * whose data1 starts with 888. Callers wrap it in parentheses, so its inner OR terms stay
	 * grouped when it is joined to other conditions.
	 */
	private static final String IM_SIP_FILTER = "mimetype = 'vnd.android.cursor.item/im' AND (lower(data6) = 'sip' OR lower(data6) = 'taldazo' OR data1 LIKE '888%')";

	/**
	 * Copies the merged rows into a new MatrixCursor and keeps only the first row for each display
	 * name and number pair. The key is a one-entry map, and Map equality compares entries, so a
	 * fresh map equals one stored earlier with the same name and number. For example, two rows for
	 * Ann with 123 yield one row. Only contact_id, display_name and the data1 positions of each
	 * kept row are filled, and every other column is null. The input cursor is used up and closed.
	 */
	public static Cursor distinceCursor(MergeCursor cursor) {

		String[] columnNames = cursor.getColumnNames();
		MatrixCursor removeDupCursor = new MatrixCursor(columnNames);

		Set<Map<String, String>> sets = new HashSet<>();
		while (cursor.moveToNext()) {
			// getCursorDisplayNameColumnIndex looks up PhoneLookup.DISPLAY_NAME, which is the
			// display_name column of the merged cursor.
			String name = cursor.getString(getCursorDisplayNameColumnIndex(cursor));
			int columnPhoneIndex = cursor.getColumnIndex("data1");
			int columnSipIndex = cursor.getColumnIndex("data1");
			String phoneNumber = cursor.getString(columnPhoneIndex);
			String sipAddress = cursor.getString(columnSipIndex);
			if (sipAddress == null || sipAddress.equals("")) {
				columnSipIndex = cursor.getColumnIndex("data1");
			}

			// A null number is a valid map value, so every row of one name that has no number
			// collapses into a single kept row.
			AbstractHashedMap<String, String> map = new HashedMap<>();
			map.put(name, phoneNumber);
			if (!sets.contains(map)) {
				sets.add(map);
				// The array is sized to the full column count so that its positions line up with
				// the source cursor's column indexes for addRow.
				Object[] column = new Object[cursor.getColumnCount()];
				int indexContactId = cursor.getColumnIndex("contact_id");
				int indexDisplayName = cursor.getColumnIndex("display_name");
				column[indexContactId] = cursor.getString(indexContactId);
				column[indexDisplayName] = cursor.getString(indexDisplayName);
				column[columnPhoneIndex] = cursor.getString(columnPhoneIndex);
				column[columnSipIndex] = cursor.getString(columnSipIndex);
				removeDupCursor.addRow(column);
			}

			AbstractHashedMap<String, String> sipMap = new HashedMap<>();
			sipMap.put(name, sipAddress);
			if (!sets.contains(sipMap)) {
				sets.add(sipMap);
				Object[] column = new Object[cursor.getColumnCount()];
				int indexContactId = cursor.getColumnIndex("contact_id");
				int indexDisplayName = cursor.getColumnIndex("display_name");
				column[indexContactId] = cursor.getString(indexContactId);
				column[indexDisplayName] = cursor.getString(indexDisplayName);
				column[columnPhoneIndex] = cursor.getString(columnPhoneIndex);
				column[columnSipIndex] = cursor.getString(columnSipIndex);
				removeDupCursor.addRow(column);
			}

		}
		// Callers must not use the passed cursor after this call, because it is closed here.
		cursor.close();

		return removeDupCursor;
	}

	/**
	 * Cursor.getColumnIndex returns -1 when the cursor has no display_name column, and reading at
	 * -1 then fails in the caller.
	 */
	public static int getCursorDisplayNameColumnIndex(Cursor cursor) {
		return cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	/**
	 * Phone.TYPE is the data2 column of phone rows, which holds the number kind such as home or
	 * mobile.
	 */
	public static int getCursorKindContactColumnIndex(Cursor cursor) {
		return cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
	}

	public static void copyTextToClipboard(Context context, String text) {
		// This is the older text-only clipboard manager, and setText replaces whatever the
		// clipboard held before.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	/**
	 * The cast requires a CheckBoxPreference, and any other Preference subclass throws
	 * ClassCastException.
	 */
	public static boolean isPreferenceChecked(
	        Preference preference) {
	        return ((CheckBoxPreference) preference).isChecked();
	}

	public static void setPreferenceChecked(
	     Preference preference, boolean checked) {
	     ((CheckBoxPreference) preference).setChecked(checked);
	}

	/**
	 * MODE_IN_CALL switches audio routing to a phone call, so the caller must restore the earlier
	 * mode when the call ends.
	 */
	public static void setAudioManagerInCallMode(AudioManager audioManager) {
	       audioManager.setMode(AudioManager.MODE_IN_CALL);
	}

	/**
	 * Display.getOrientation is the deprecated name of getRotation and returns one of the
	 * Surface.ROTATION_* values, not degrees.
	 */
	public static int getRotation(Display display){
		return display.getOrientation();
	}

	/**
	 * removeGlobalOnLayoutListener is the older spelling of removeOnGlobalLayoutListener, and it
	 * is still available on newer API levels.
	 */
	public static void removeGlobalLayoutListener(
	        ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
	    observer.removeGlobalOnLayoutListener(listener);
	}

	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Mutates the caller's builder in place, so the caller still has to call build() afterwards.
	 */
	public static void setNotificationLatestEventInfo(NotificationCompat.Builder builder, Context context, String title,
			String text, PendingIntent intent) {
		builder.setContentTitle(title).setContentText(text).setContentIntent(intent);
	}

	/**
	 * Picks the notification's action buttons from the small icon resource. The four conference
	 * icons get end call plus mute or unmute. The incoming icon gets end call plus answer, and the
	 * outgoing icon gets end call plus message. Any other icon gets a plain notification with no
	 * actions. Each PendingIntent is a broadcast with request code 0 and no extras, so the
	 * receiver class alone tells the actions apart.
	 */
	public static Notification createInCallNotification(Context context, String ticker, String text, int icon,
			Bitmap largeIcon, String title, PendingIntent contentIntent, PendingIntent deleteIntent, Bundle extras) {
		Notification notification;
		if (icon != R.drawable.conf_unhook && icon != R.drawable.conf_conference && icon != R.drawable.conf_status_paused
				&& icon != R.drawable.conf_video) {
			if (icon == R.drawable.call_status_incoming) {
				// The answer button sends a broadcast that NotificationAnswerReceiver handles, and
				// the end call button fires the caller's deleteIntent.
				PendingIntent answerIntent = PendingIntent.getBroadcast(context, 0,
						new Intent(context, NotificationAnswerReceiver.class), 0);
				notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text)
						.setSmallIcon(icon).setAutoCancel(false).setTicker(ticker).setWhen(System.currentTimeMillis())
						.addAction(R.drawable.call_state_delete_default, context.getString(R.string.end_call_text),
								deleteIntent).setOngoing(true)
						.addAction(R.drawable.wizard_ok, context.getString(R.string.answer_text), answerIntent)
						.setOngoing(true).setLargeIcon(largeIcon).build();
			} else if (icon == R.drawable.call_status_outgoing) {
				// The chat button reaches NotificationChatReceiver the same way the answer button
				// reaches its receiver.
				PendingIntent chatIntent = PendingIntent.getBroadcast(context, 0,
						new Intent(context, NotificationChatReceiver.class), 0);
				notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text)
						.setSmallIcon(icon).setAutoCancel(false).setTicker(ticker).setWhen(System.currentTimeMillis())
						.addAction(R.drawable.call_state_delete_default, context.getString(R.string.end_call_text),
								deleteIntent)
						.addAction(R.drawable.icon_message_default, context.getString(R.string.message_btn), chatIntent)
						.setOngoing(true).setLargeIcon(largeIcon).build();
			} else {
				// This branch never calls setOngoing, so a notification for any other call state
				// can be swiped away.
				notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text)
						.setSmallIcon(icon).setAutoCancel(false).setTicker(ticker).setWhen(System.currentTimeMillis())
						.setLargeIcon(largeIcon).build();
			}
		} else {
			// conference states get a mute/unmute action
			boolean isMute;
			// A missing Bundle or a missing isMute key both count as not muted, because
			// Bundle.getBoolean defaults to false.
			if (extras != null) {
				isMute = extras.getBoolean("isMute");
			} else {
				isMute = false;
			}
			PendingIntent muteIntent = PendingIntent.getBroadcast(context, 0,
					new Intent(context, NotificationMuteMicReceiver.class), 0);
			// The second action shows what a tap will do. While muted it shows the mic-off icon
			// with the unmute label, and otherwise the mic icon with the mute label. The label
			// only changes when the caller rebuilds the notification with new extras.
			notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(text)
					.setSmallIcon(icon).setAutoCancel(false).setTicker(ticker).setWhen(System.currentTimeMillis())
					.addAction(R.drawable.call_state_delete_default, context.getString(R.string.end_call_text),
							deleteIntent).setOngoing(true)
					.addAction(isMute ? R.drawable.conference_mic_off : R.drawable.conference_mic,
							context.getString(isMute ? R.string.unmutemic_button_txt : R.string.mutemic_button_txt), muteIntent)
					.setOngoing(true).setLargeIcon(largeIcon).build();
		}
		// The tap target is set on the built Notification, because none of the builders above was
		// given a content intent.
		notification.contentIntent = contentIntent;
		// Without a deleteIntent the notification keeps the default, which fires nothing when it
		// is dismissed.
		if (deleteIntent != null) {
			notification.deleteIntent = deleteIntent;
		}
		return notification;
	}

	/**
	 * Builds a chat notification and then sets the icon, timestamp and defaults directly on the
	 * Notification fields. The builder is given no small icon, so the icon comes only from the
	 * assignment below.
	 */
	public static Notification createMessageNotification(Context context, String title, String text, PendingIntent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title).setContentText(text).setContentIntent(intent);
		Notification notification = builder.build();
		notification.icon = R.drawable.chat_icon_over;
		notification.iconLevel = 0;
		notification.when = System.currentTimeMillis();
		notification.flags &= Notification.FLAG_ONGOING_EVENT;
		// ORing in the three defaults makes the system use its default vibration, sound and light
		// for this notification.
		notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		return notification;
	}

	/**
	 * Queues inserts of this app's Data rows onto an existing raw contact whose ID is known. Each
	 * row uses the free call MIME type from resources, with the number in data1, the app name in
	 * data2 and a display label in data3. Nothing is written until the caller applies the
	 * operation list.
	 */
	public static void addActionToContact(Context context, ArrayList<ContentProviderOperation> operations, String number,
			String rawContactId) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValue("raw_contact_id", rawContactId);
		builder.withValue("mimetype", context.getString(R.string.free_call_mime_type));
		builder.withValue("data1", number);
		builder.withValue("data2", context.getString(R.string.app_name));
		builder.withValue("data3", "Free call(" + number + ")");
		operations.add(builder.build());
		// The message row is added only for numbers longer than nine characters. For example,
		// "0912345678" has 10 characters and gets both rows, while "123456789" gets only the call
		// row. Both rows share the MIME type and data1 and differ only in their data3 label.
		if (number.length() > 9) {
			ContentProviderOperation.Builder messageBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			messageBuilder.withValue("raw_contact_id", rawContactId);
			messageBuilder.withValue("mimetype", context.getString(R.string.free_call_mime_type));
			messageBuilder.withValue("data1", number);
			messageBuilder.withValue("data2", context.getString(R.string.app_name));
			messageBuilder.withValue("data3", "Free message(" + number + ")");
			operations.add(messageBuilder.build());
		}
	}

	/**
	 * Same rows as the raw contact ID overload, but for a contact being created in the same batch.
	 */
	public static void addActionToContact(Context context, ArrayList<ContentProviderOperation> operations, String number) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// withValueBackReference(…, 0) fills raw_contact_id from the result of the operation at
		// index 0 of the applied batch, so the caller's list must begin with the RawContacts
		// insert.
		builder.withValueBackReference("raw_contact_id", 0);
		builder.withValue("mimetype", context.getString(R.string.free_call_mime_type));
		builder.withValue("data1", number);
		builder.withValue("data2", context.getString(R.string.app_name));
		builder.withValue("data3", "Free call(" + number + ")");
		operations.add(builder.build());
		if (number.length() > 9) {
			ContentProviderOperation.Builder messageBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			messageBuilder.withValueBackReference("raw_contact_id", 0);
			messageBuilder.withValue("mimetype", context.getString(R.string.free_call_mime_type));
			messageBuilder.withValue("data1", number);
			messageBuilder.withValue("data2", context.getString(R.string.app_name));
			messageBuilder.withValue("data3", "Free message(" + number + ")");
			operations.add(messageBuilder.build());
		}
	}

	/**
	 * Same rows as above. Both rows take raw_contact_id from the operation at backReference.
	 */
	public static void addActionToContact(Context context, ArrayList<ContentProviderOperation> operations, String number,
			int backReference) {
		// backReference must be the index of an earlier insert in the same list whose result URI
		// carries the raw contact ID.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValueBackReference("raw_contact_id", backReference);
		builder.withValue("mimetype", context.getString(R.string.free_call_mime_type));
		builder.withValue("data1", number);
		builder.withValue("data2", context.getString(R.string.app_name));
		builder.withValue("data3", "Free call(" + number + ")");
		operations.add(builder.build());
		if (number.length() > 9) {
			ContentProviderOperation.Builder messageBuilder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			messageBuilder.withValueBackReference("raw_contact_id", backReference);
			messageBuilder.withValue("mimetype", context.getString(R.string.free_call_mime_type));
			messageBuilder.withValue("data1", number);
			messageBuilder.withValue("data2", context.getString(R.string.app_name));
			messageBuilder.withValue("data3", "Free message(" + number + ")");
			operations.add(messageBuilder.build());
		}
	}

	/**
	 * Queues the removal of this app's row for oldNumber and then the insert for newNumber.
	 */
	public static void updateActionContact(Context context, ArrayList<ContentProviderOperation> operations, String oldNumber,
			String newNumber, long contactId) {
		// The delete is queued before the insert. The insert then takes raw_contact_id from
		// whatever operation sits at index 0 of the caller's list.
		deleteActionFromContact(operations, oldNumber, contactId);
		addActionToContact(context, operations, newNumber, 0);
	}

	public static void deleteActionFromContact(ArrayList<ContentProviderOperation> operations, String number, long contactId) {
		// The MIME type is a literal here rather than the free_call_mime_type resource used by the
		// inserts, so the delete only matches rows stored under that literal.
		String[] args = {String.valueOf(contactId), number, "vnd.android.cursor.item/vnd.com.nh.tadu.profile"};
		// All three values are bound as selection arguments, so numbers containing quotes need no
		// escaping here.
		operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection("contact_id=? AND data1=? AND mimetype=?", args).build());
	}

	/**
	 * Queues a phone number row for a contact being created in the same batch.
	 * "vnd.android.cursor.item/phone_v2" is Phone.CONTENT_ITEM_TYPE, and data2 holds the
	 * Phone.TYPE code. The context argument is not read.
	 */
	public static void addNumberToContact(Context context, ArrayList<ContentProviderOperation> operations, String number,
			int type) {
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2")
				.withValue("data1", number).withValue("data2", type).build());
	}

	public static void deleteNumberFromContact(ArrayList<ContentProviderOperation> operations, String number,
			String contactId) {
		// String.valueOf turns a null contactId into the text "null", which matches no row, so
		// nothing is deleted.
		String[] args = {String.valueOf(contactId), number};
		operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection("contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2' AND data1=?", args).build());
	}

	/**
	 * Queues an IM row that stores the address in data1 with a custom type and protocol. Its
	 * custom protocol name "nh" goes into data6 and its label into data3. raw_contact_id comes by
	 * back reference from batch index 0.
	 */
	public static void addSipAddressToContact(Context context, ArrayList<ContentProviderOperation> operations,
			String sipAddress) {
		// The row's data6 is "nh", so IM_SIP_FILTER selects it only through its data1 prefix test.
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/im")
				.withValue("data2", ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM).withValue("data5", ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM).withValue("data6", "nh")
				.withValue("data1", sipAddress).withValue("data3", "nh").build());
	}

	/**
	 * Same IM row as the overload above, but attached to an existing raw contact given by ID
	 * instead of a back reference.
	 */
	public static void addSipAddressToContact(Context context, ArrayList<ContentProviderOperation> operations,
			String sipAddress, String rawContactId) {
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValue("raw_contact_id", rawContactId).withValue("mimetype", "vnd.android.cursor.item/im")
				.withValue("data2", ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM).withValue("data5", ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM).withValue("data6", "nh")
				.withValue("data1", sipAddress).withValue("data3", "nh").build());
	}

	/**
	 * Queues the deletion of IM rows for a contact.
	 */
	public static void deleteSipAddressFromContact(ArrayList<ContentProviderOperation> operations, String sipAddress,
			String contactId) {
		String selection;
		String[] args;
		// A null or empty address widens the delete to every IM row of the contact. With "100"
		// only the row whose data1 is "100" goes, and with "" all of that contact's IM rows go.
		if (sipAddress != null && sipAddress.length() > 0) {
			selection = "contact_id=? AND mimetype='vnd.android.cursor.item/im' AND data1=?";
			args = new String[]{String.valueOf(contactId), sipAddress};
		} else {
			selection = "contact_id=? AND mimetype='vnd.android.cursor.item/im'";
			args = new String[]{String.valueOf(contactId)};
		}
		operations.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(selection, args)
				.build());
	}

	/**
	 * Queues an update that rewrites matching IM rows to the new address and the same custom type,
	 * protocol and label that addSipAddressToContact writes.
	 */
	public static void updateSipAddressForContact(ArrayList<ContentProviderOperation> operations, String oldSipAddress,
			String newSipAddress, String contactId) {
		String selection;
		String[] args;
		// As in deleteSipAddressFromContact, a null or empty old address makes the update rewrite
		// every IM row of the contact to newSipAddress.
		if (oldSipAddress != null && oldSipAddress.length() > 0) {
			selection = "contact_id=? AND mimetype='vnd.android.cursor.item/im' AND data1=?";
			args = new String[]{String.valueOf(contactId), oldSipAddress};
		} else {
			selection = "contact_id=? AND mimetype='vnd.android.cursor.item/im'";
			args = new String[]{String.valueOf(contactId)};
		}
		operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(selection, args)
				.withValue("mimetype", "vnd.android.cursor.item/im").withValue("data1", newSipAddress)
				.withValue("data2", ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM).withValue("data5", ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM).withValue("data6", "nh")
				.withValue("data3", "nh").build());
		LogManager.i("Update sip", "");
	}

	/**
	 * Writes a group membership row at once, outside any batch. It returns the new row's URI, or
	 * null if the provider refused the insert. data1 of a group_membership row is
	 * GroupMembership.GROUP_ROW_ID.
	 */
	public static Uri addToGroup(ContentResolver resolver, long contactId, long groupId) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("data1", groupId);
		values.put("mimetype", "vnd.android.cursor.item/group_membership");
		return resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	public static Cursor getContactsCursor(ContentResolver resolver) {
		// The terms are joined by OR only, so any Data row with a non-null data1 passes. The
		// cursor therefore holds several rows per contact, sorted by name, and callers such as
		// getContactNotGroupBy drop the duplicate pairs.
		String shearFilter = "mimetype = 'vnd.android.cursor.item/phone_v2' OR mimetype = 'vnd.android.cursor.item/contact' OR mimetype = 'vnd.android.cursor.item/raw_contact' OR data1 IS NOT NULL"
				+ " OR (" + IM_SIP_FILTER + ")";
		return queryContactData(resolver, shearFilter, true);
	}

	/**
	 * Collects a contact's reachable addresses from two queries: phone rows first, then the IM
	 * rows that IM_SIP_FILTER accepts. Every entry from the IM query and every labelled phone
	 * number is prefixed with "sip:" and flagged true. Plain numbers keep their Phone.TYPE code
	 * and are flagged false.
	 */
	public static List<ContactPhoneAndKind> extractContactNumbersAndAddresses(String contactId, ContentResolver resolver) {
		List<ContactPhoneAndKind> list = new ArrayList<>();
		// data1<>'' drops empty numbers in SQL, and the contact ID is bound as an argument, so it
		// is not escaped.
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{"data1", "data2", "data3"}, "contact_id = ? AND data1<>''", new String[]{contactId}, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
				String type = phoneCursor.getString(phoneCursor.getColumnIndex("data2"));
				String label = phoneCursor.getString(phoneCursor.getColumnIndex("data3"));
				// a number with a custom label is treated as a SIP address
				if (label != null) {
					// data3 is the custom label column of phone rows. A number with label "SIP"
					// and number "100" becomes "sip:100" with no type.
					LogManager.i("Kind Phone: ", type + "/" + label.toLowerCase());
					list.add(new ContactPhoneAndKind("sip:" + number, null, true));
					continue;
				}
				// A null data1 would throw here. The empty-string case is already removed by the
				// selection, so this check only guards what slips past it.
				if (number.length() > 0) {
					list.add(new ContactPhoneAndKind(number, type, false));
				}
			}
			phoneCursor.close();
		}
		Cursor sipCursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"},
				"contact_id =  ? AND " + IM_SIP_FILTER, new String[]{contactId}, null);
		if (sipCursor != null) {
			// The column index is looked up once outside the loop, because the projection has a
			// single column.
			int columnIndex = sipCursor.getColumnIndex("data1");
			while (sipCursor.moveToNext()) {
				list.add(new ContactPhoneAndKind("sip:" + sipCursor.getString(columnIndex), null, true));
			}
			sipCursor.close();
		} else {
			LogManager.i("Sip: ", "Null");
		}
		return list;
	}

	public static String findRawContactID(ContentResolver resolver, String contactId) {
		// The contact ID is placed into the selection as text rather than bound, so it must be a
		// plain numeric ID.
		Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
				"contact_id=" + contactId, null, null);
		String rawContactId = null;
		if (cursor != null) {
			// Only the first raw contact found is returned, and a contact with several raw
			// contacts gets no particular one because no sort order is given.
			if (cursor.moveToFirst()) {
				rawContactId = cursor.getString(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		return rawContactId;
	}

	/**
	 * Maps a raw contact row back to its aggregate contact ID through the contact_id column of
	 * RawContacts.
	 */
	public static long getContactId(ContentResolver resolver, long rawContactId) {
		Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"contact_id"},
				"_id = " + rawContactId, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			long contactId = cursor.getLong(0);
			cursor.close();
			return contactId;
		}
		if (cursor != null) {
			cursor.close();
		}
		// Returns -1 both when no raw contact has that _id and when the query returns no cursor.
		return -1L;
	}

	/**
	 * Returns every RawContacts column for the contact's raw contacts. The caller owns the cursor
	 * and must close it.
	 */
	public static Cursor getRawContactCursor(ContentResolver resolver, long contactId) {
		return resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, "contact_id=?",
				new String[]{String.valueOf(contactId)}, null);
	}

	/**
	 * Returns the account name and type of the first raw contact of the contact, as a two-element
	 * array, or null when there is none.
	 */
	public static String[] getContactAccount(String contactId, ContentResolver resolver) {
		String[] account = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[]{"account_name", "account_type"}, "contact_id=?", new String[]{String.valueOf(contactId)},
					null);
			// getCount is checked before moveToFirst, so an empty result leaves account null
			// instead of reading an invalid row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				account = new String[2];
				account[0] = cursor.getString(cursor.getColumnIndex("account_name"));
				account[1] = cursor.getString(cursor.getColumnIndex("account_type"));
				cursor.close();
			}
		} catch (Exception e) {
			// return whatever was read so far
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}

    private static Cursor queryContactData(ContentResolver resolver, String filter, boolean filterSize) {
    	String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC";

    	// The caller's filter is wrapped in parentheses so that its OR terms cannot escape the
    	// display name condition. For example, "A OR B" becomes "display_name IS NOT NULL AND (A
    	// OR B)".
    	String shearFilter = "display_name IS NOT NULL AND (" + filter + ")";

    	// Callers read columns by name, and getColumnIndex finds the first of the repeated data1
    	// entries.
    	String[] projection = new String[]{
    			"contact_id",
    			"display_name",
    			"photo_uri",
    			"data1",
    			"data1",
    			"data1",
    			"account_type"
            };

        // The selection is passed without arguments, so every value inside the filter must already
        // be escaped with escapeSqlQuotes.
        return resolver.query(
        		ContactsContract.Data.CONTENT_URI, projection, shearFilter,
                null, sortOrder);
    }

    /**
     * Turns a contact data cursor into one Contact per distinct display name and number pair,
     * keeping the cursor's order. The list check is linear, so a cursor of n rows costs up to n
     * squared comparisons. The cursor is always closed, even when a row throws.
     */
    public static List<Contact> getContactNotGroupBy(Cursor nCursor, ContentResolver resolver){

    	List<Contact> contacts = new ArrayList<Contact>();

    	// A null or already closed cursor yields an empty list instead of an exception.
    	if(nCursor == null || nCursor.isClosed()) return contacts;

		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		try {
	        while(nCursor.moveToNext()){
				String newDisplayName = nCursor.getString(getCursorDisplayNameColumnIndex(nCursor));

			    Map<String, String> nameNoMap = new HashMap<String, String>();
			    // A blank or unreadable data1 becomes "", so every row of one name without a
			    // number collapses into one contact.
			    String numberSyncAndroid = getNumberOrEmpty(nCursor);
			    nameNoMap.put(newDisplayName, numberSyncAndroid);

		        // HashMap equality compares entries, so a fresh map with the same name and number
		        // counts as already seen.
		        if(dataList.contains(nameNoMap)) continue; //check duplicate
		        dataList.add(nameNoMap);

		        String id = nCursor.getString(nCursor.getColumnIndex("contact_id"));
		        String label = getDisplayNameSecondary(nCursor);
		        String customRingtone = getDisplayNameTertiary(nCursor);
		        Uri originalPhotoUri = getContactUri(id);

		        Contact contact;
				// The photo stream is opened only to test whether a photo exists. The Contact then
				// gets the URI with a null bitmap, so decoding is left to whoever loads the image.
				if (getContactPictureInputStream(resolver, id) == null) {
					contact = new Contact(id, newDisplayName, label, customRingtone);
				} else {
					// the photo itself is not decoded here
					contact = new Contact(id, newDisplayName, label, customRingtone, originalPhotoUri, null);
				}

	            // The sync number is the same data1 value that made up the dedup key above.
	            contact.setPhonenumbersync(numberSyncAndroid);

	    		contacts.add(contact);
	        }

		} catch (Exception e) {
			// stop at the first unreadable row
		} finally{
			// Any exception, such as a non-numeric contact_id in getContactUri, ends the loop and
			// returns the contacts built before it.
			nCursor.close();
		}

    	return contacts;
    }

    public static InputStream getContactPictureInputStream(ContentResolver resolver, String id){
		// A null or empty ID returns null at once and never reaches Long.parseLong in
		// getContactUri.
		if (id == null || id.length() == 0) {
            return null;
        }

		// openContactPhotoInputStream returns null when the contact has no photo, which callers
		// take to mean use the photo-less Contact constructor.
		return ContactsContract.Contacts.openContactPhotoInputStream(resolver, getContactUri(id));
    }

    /**
     * Reads the same display_name column as getDisplayName, so the ringtone argument passed to
     * Contact is the display name.
     */
    private static String getDisplayNameTertiary(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("display_name"));
    }

    /**
     * Reads the same display_name column as getDisplayName, so the label argument passed to
     * Contact is the display name.
     */
    private static String getDisplayNameSecondary(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("display_name"));
    }

    /**
     * Returns data1 when it holds non-whitespace text. A null, blank or missing column, or any
     * read error, gives "". Whitespace is only tested, not trimmed from the returned value.
     */
    private static String getNumberOrEmpty(Cursor cursor) {
    	try {
        	String numberPrimary = cursor.getString(cursor.getColumnIndex("data1"));
        	if(numberPrimary != null && !numberPrimary.trim().isEmpty()){
        		return numberPrimary;
        	}

        	String numberSecond = cursor.getString(cursor.getColumnIndex("data1"));
        	if(numberSecond != null && !numberSecond.trim().isEmpty()){
        		return numberSecond;
        	}
        } catch (Exception e) {
        	// fall back to an empty number
        }

        return "";
	}

    private static String getDisplayName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("display_name"));
    }

	public static void deleteGroup(ContentResolver contentResolver, long groupId) {
		// -1 is the sentinel that callers pass for a group they could not resolve.
		if(groupId == -1L) {
            LogManager.e("Delete group", "Invalid arguments for deleteGroup request");
            return;
        }

        // The delete goes through the provider without the sync adapter flag. For groups that
        // belong to a synced account the provider may only set DELETED, which undoDeleteGroup can
        // clear again.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);

        contentResolver.delete(uri, null, null);
	}

	/**
	 * Lists every raw contact _id behind one aggregate contact. The list is empty when there are
	 * none or the query returns no cursor.
	 */
	private static List<Long> getRawContactIds(ContentResolver contentResolver, final long contactId) {
		List<Long> rawContactIds = new ArrayList<Long>();
        Cursor rawContactsCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[] { String.valueOf(contactId) }, null);

        // The do-while reads the row that moveToFirst placed the cursor on before advancing.
        if (rawContactsCursor != null && rawContactsCursor.moveToFirst()) {
            do {
                rawContactIds.add(rawContactsCursor.getLong(0));
            } while (rawContactsCursor.moveToNext());
            rawContactsCursor.close();
        }

        return rawContactIds;
    }

	/**
	 * Inserts a group row and returns its new ID. Booleans are stored as 1 or 0, and groupVisible
	 * is stored as given. The insert URI carries the account so the provider files the group under
	 * it.
	 */
	public static long createGroup(ContentResolver resolver, Account account, String sourceId,
			String title, String notes, int groupVisible, boolean autoAdd, boolean favorites, boolean systemID) {

		ContentValues groupValues = new ContentValues();
		groupValues.put(ContactsContract.Groups.SOURCE_ID, sourceId);
		groupValues.put(ContactsContract.Groups.TITLE, title);
		groupValues.put(ContactsContract.Groups.GROUP_VISIBLE, groupVisible);
		groupValues.put(ContactsContract.Groups.GROUP_IS_READ_ONLY, systemID ? 1 : 0);
		groupValues.put(ContactsContract.Groups.NOTES, notes);
		groupValues.put(ContactsContract.Groups.AUTO_ADD, autoAdd ? 1 : 0);
		groupValues.put(ContactsContract.Groups.FAVORITES, favorites ? 1 : 0);
		Uri groupUri = resolver.insert(
				appendAccountParams(ContactsContract.Groups.CONTENT_URI, account),
				groupValues);

		// parseId reads the trailing ID of the returned URI. For example, ".../groups/17" gives
		// 17.
		return ContentUris.parseId(groupUri);
	}

	static Uri appendAccountParams(Uri uri, Account account) {
        // With no account the plain Groups URI is used, and the group is stored without an
        // account.
        if(account == null) {
            return uri;
        }

        // ACCOUNT_NAME and ACCOUNT_TYPE become query parameters on the URI rather than column
        // values.
        return uri.buildUpon().appendQueryParameter(ContactsContract.Groups.ACCOUNT_NAME, account.name)
                          .appendQueryParameter(ContactsContract.Groups.ACCOUNT_TYPE, account.type).build();
    }

	/**
	 * Reverses a soft delete by clearing DELETED and making the group visible. It does nothing for
	 * the -1 sentinel.
	 */
	public static void undoDeleteGroup(ContentResolver contentResolver, long groupId) {

		if (groupId == -1L) {
			LogManager.e("RenameGroup ",
					"Invalid arguments for renameGroup request");
			return;
		}
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.DELETED, 0);
		values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);

		Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
		contentResolver.update(uri, values, null, null);
	}

	public static void addMembersToGroup(ContentResolver contentResolver,
			List<Contact> contacts, long groupId) {
		// Each contact is handled in its own try, so a non-numeric ID or a provider error skips
		// only that contact.
		for (Contact c : contacts) {
			try {
				List<Long> rawContactIds = getRawContactIds(contentResolver,
						Long.parseLong(c.getID()));
				addRawContactIdsToGroup(contentResolver, rawContactIds, groupId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void addMembersToGroup(ContentResolver contentResolver,
			Long[] contacts, long groupId) {
		for (Long c : contacts) {
			try {
				// Unboxing a null element throws here, and the catch skips that element.
				long contact_id = c;
				List<Long> rawContactIds = getRawContactIds(contentResolver, contact_id);
				addRawContactIdsToGroup(contentResolver, rawContactIds, groupId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adds each raw contact to the group in its own two-step batch. An assert query first expects
	 * no existing membership row, and then the insert runs. A raw contact that is already a member
	 * makes the assert fail, and the provider then aborts that batch, so no duplicate row is
	 * written. Other raw contacts still go through.
	 */
	private static void addRawContactIdsToGroup(ContentResolver contentResolver, List<Long> rawContactIds, long groupId) {
		// A null list is treated like an empty one.
		if(rawContactIds == null) return;

		for(long rawContactId: rawContactIds) {
	        try {
	            String groupMembershipMimeType = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
	            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

	            // an assertion that the raw contact ID is not already a member of the group.
	            ContentProviderOperation.Builder builder =
	                    ContentProviderOperation.newAssertQuery(ContactsContract.Data.CONTENT_URI);
	            builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
	            		+ ContactsContract.Data.MIMETYPE + "=? AND "
	            		+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
	                    new String[] { String.valueOf(rawContactId), groupMembershipMimeType, String.valueOf(groupId) });
	            // withExpectedCount(0) makes applyBatch throw OperationApplicationException when a
	            // matching membership row exists, and the insert after it is then not applied.
	            builder.withExpectedCount(0);
	            operationList.add(builder.build());

	            // INSERT operation adding the membership row.
	            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
	            builder.withValue(ContactsContract.Data.MIMETYPE, groupMembershipMimeType);
	            builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
	            operationList.add(builder.build());

	            if(!operationList.isEmpty()) {
	                contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
	            }
	        } catch (final RemoteException e) {
	            LogManager.e("Taldazo", "Problem persisting user edits for raw contact ID "
	                    + String.valueOf(rawContactId) + ": " + e.getMessage ());
	        } catch (final OperationApplicationException e) {
	            // This warning is the normal path for a raw contact that was already in the group.
	            LogManager.w("Taldazo", "Assert failed in adding raw contact ID "
	                    + String.valueOf(rawContactId) + ". Already exists in group " + String.valueOf(groupId) + ": "
	                    + e.getMessage ());
	        }  catch(Exception ex) {
	        	ex.printStackTrace();
	        }
		}
    }

	/**
	 * Unlike addMembersToGroup there is no per-contact catch, so an exception stops the loop and
	 * leaves the remaining contacts in the group.
	 */
	public static void removeMembersFromGroup(ContentResolver contentResolver, Long[] contacts, long groupId) {
		for(Long c: contacts) {
			List<Long> rawContactIds = getRawContactIds(contentResolver, c);
			removeMemberFromGroup(contentResolver, rawContactIds, groupId);
		}
	}

	/**
	 * Deletes the membership rows at once, one delete per raw contact, matched on raw contact,
	 * membership MIME type and group row ID.
	 */
	public static void removeMemberFromGroup(ContentResolver contentResolver,
			List<Long> rawContactIds, long groupId) {
		if(rawContactIds == null) return;

		for(long rawContactId: rawContactIds) {
			contentResolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
            		+ ContactsContract.Data.MIMETYPE + "=? AND "
            		+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
            		new String[] {String.valueOf(rawContactId),
					ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
					String.valueOf(groupId)});
		}
	}

	public static int getCountMembersofGroup(ContentResolver resolver, long groupId) {

		// The summary URI adds SUMMARY_COUNT, the number of contacts in each group, to the group
		// row.
		String selection = ContactsContract.Groups._ID + " = " + groupId;
		String[] projections = {ContactsContract.Groups.SUMMARY_COUNT};
		Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
				projections, selection, null, null);

		try {
		  // A missing group row yields 0. The query result is used without a null check, so a null
		  // cursor throws.
		  if (cursor.moveToFirst()) {
			  return cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
		  }
		} finally {
		  cursor.close();
		}
		return 0;
	}

	public static Cursor getGroupMembers(ContentResolver contentResolver, long groupId){
	   // The groupId is a long, so splicing it into the selection can only produce digits and a
	   // minus sign.
	   String where = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + groupId
	            + " AND " + ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "='"+
	            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
	    String[] projection = new String[] {
	    	ContactsContract.Data.CONTACT_ID,
	    	ContactsContract.Data.RAW_CONTACT_ID,
	    	ContactsContract.Data.DISPLAY_NAME,
	    	ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
	    };
	    String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC" ;
		// The caller owns the returned cursor and must close it.
		return contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, null, sortOrder);
	}

	/**
	 * Lists the contact ID of every membership row of the group, in display name order. Membership
	 * rows exist per raw contact, so a contact with two raw contacts in the group appears twice.
	 * getMembersofGroup removes such repeats, but this method does not.
	 */
	public static List<Long> getIDMembersofGroup(ContentResolver contentResolver, long groupId) {
		List<Long> contactIds = new ArrayList<Long>();
	    String where = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = " + groupId
	            + " AND " + ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "='"+
	            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
	    String[] projection = new String[] {
	    	ContactsContract.Data.CONTACT_ID,
	    	ContactsContract.Data.RAW_CONTACT_ID,
	    	ContactsContract.Data.DISPLAY_NAME,
	    	ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
	    };
	    String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC" ;
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, null, sortOrder);
		try {
		  if (cursor.moveToFirst()) {
			do {
			  try {
				  // A row whose contact_id cannot be parsed is logged and skipped, and the loop
				  // goes on.
				  long contactId = Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
				  contactIds.add(contactId);
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
			} while (cursor.moveToNext());
		  }

		} finally {
		  cursor.close();
		}
		return contactIds;
	}

	/**
	 * Loads one group by ID and returns null when the row is missing, its ID is negative, or its
	 * cleaned title marks a built-in system group. The cursor is closed in every case by the
	 * finally block.
	 */
	public static GroupContact getGroup(ContentResolver contentResolver, long groupId){
		String where = ContactsContract.Groups._ID + " = " + groupId;
		Cursor cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, null, where, null, null);
        try {
            if (!cursor.moveToFirst()) {
            	return null;
            }

            int sourceIdIndex = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);
            int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
            int titleIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
            int favoritesIndex = cursor.getColumnIndex(ContactsContract.Groups.FAVORITES);
            int systemIdIndex = cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
            int accountNameIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
            int accountTypeIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
            int deletedIndex = cursor.getColumnIndex(ContactsContract.Groups.DELETED);
            int groupVisibleIndex = cursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
            int notesIndex = cursor.getColumnIndex(ContactsContract.Groups.NOTES);
            int groupIsReadOnly = cursor.getColumnIndex(ContactsContract.Groups.GROUP_IS_READ_ONLY);

            cursor.getInt(favoritesIndex);
            long id = cursor.getLong(idIndex);

            cursor.getString(sourceIdIndex);

            if(id < 0) return null;

            String title = cursor.getString(titleIndex);
            // Text up to and including "Group:" is removed. For example, "System Group: Friends"
            // becomes "Friends".
            if (title.contains("Group:")) {
                title = title.substring(title.indexOf("Group:") + 6).trim();
            }
            // Any title containing "Favorite_" is shown as just "Favorite".
            if(title.contains("Favorite_")) {
            	title = "Favorite";
            }

            // The title test runs after the prefix is stripped, so "System Group: My Contacts"
            // becomes "My Contacts" and is then rejected.
            if(title.contains("Starred in Android")
            		|| title.contains("My Contacts")){
            	return null;
            }

            int deleted = cursor.getInt(deletedIndex);
            int groupVisible = cursor.getInt(groupVisibleIndex);
            int groupIsReadOnlyValue = cursor.getInt(groupIsReadOnly);
            String systemId = cursor.getString(systemIdIndex);
            String notes = cursor.getString(notesIndex);
            String accountName = cursor.getString(accountNameIndex);
            String accountType = cursor.getString(accountTypeIndex);

            // withAppendedId always returns a URI, so the stored path is the provider path of the
            // group row, such as "/groups/5".
            Uri photoUri = getGroupUri(String.valueOf(id));
            GroupContact groupContact = new GroupContact(id, title, systemId, accountName, accountType);
            groupContact.setVisible(groupVisible == 1);
            groupContact.setDeleted(deleted == 1);
            groupContact.setPhotoUri(photoUri == null ? "" : photoUri.getPath());
            groupContact.setNotes(notes);
            groupContact.setReadonly(groupIsReadOnlyValue != 0);

            return groupContact;
        } finally {
        	cursor.close();
        }
	}

	/**
	 * Reads the group on the cursor's current row without moving or closing the cursor. It applies
	 * the same title cleanup as getGroup, but it does not reject system groups or negative IDs.
	 */
	public static GroupContact getGroupContact(Cursor cursor) {
		int sourceIdIndex = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);
		int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
		int titleIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
		int favoritesIndex = cursor.getColumnIndex(ContactsContract.Groups.FAVORITES);
		int systemIdIndex = cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
		int accountNameIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
		int accountTypeIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
		int deletedIndex = cursor.getColumnIndex(ContactsContract.Groups.DELETED);
		int groupVisibleIndex = cursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
		int notesIndex = cursor.getColumnIndex(ContactsContract.Groups.NOTES);
		int groupIsReadOnly = cursor.getColumnIndex(ContactsContract.Groups.GROUP_IS_READ_ONLY);

		boolean favoritesValue = cursor.getInt(favoritesIndex) == 1;
		long groupId = cursor.getLong(idIndex);
		cursor.getString(sourceIdIndex);
		LogManager.i("favorites ", "" + favoritesValue);

		String title = cursor.getString(titleIndex);
		if (title.contains("Group:")) {
			title = title.substring(title.indexOf("Group:") + 6).trim();
		}
		if (title.contains("Favorite_")) {
			title = "Favorite";
		}

		int deleted = cursor.getInt(deletedIndex);
		int groupVisible = cursor.getInt(groupVisibleIndex);
		String systemId = cursor.getString(systemIdIndex);
		int groupIsReadOnlyValue = cursor.getInt(groupIsReadOnly);
		String accountName = cursor.getString(accountNameIndex);
		String accountType = cursor.getString(accountTypeIndex);
		String notes = cursor.getString(notesIndex);

		GroupContact group = new GroupContact(groupId, title, systemId, accountName, accountType);
		// The lowercased title is passed through TaldazoStringUtils.ConvertToUnsign, and its first
		// character becomes the label, or "" when the result is null or empty.
		String unsignTitle = TaldazoStringUtils.ConvertToUnsign(title.toLowerCase());
		// first letter of the unaccented title, used as section label
		String label = unsignTitle != null && unsignTitle.length() > 0 ? unsignTitle.substring(0, 1) : "";
		// setUnsignTitle and setLabel are set only here, not in getGroup or getGroups.
		group.setUnsignTitle(unsignTitle);
		group.setLabel(label);
		group.setVisible(groupVisible == 1);
		group.setDeleted(deleted == 1);
		group.setNotes(notes);
		group.setReadonly(groupIsReadOnlyValue != 0);
		return group;
	}

	public static String getGroupIdByTitle(ContentResolver resolver, String title) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{"_id"}, "title=?",
					new String[]{title}, null);
			// The title must equal the stored title exactly, without the cleanup used elsewhere. A
			// missing group gives "" rather than null, and getSipNumbersOfGroup checks for that
			// empty string.
			if (!cursor.moveToNext()) {
				return "";
			}
			return cursor.getString(cursor.getColumnIndex("_id"));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the group row ID from the first membership row of the contact, or "" when it has
	 * none. With several groups the query has no sort order, so which one is returned is not
	 * fixed.
	 */
	public static String getGroupIdOfContact(ContentResolver resolver, String contactId) {
		String selection = String.format("%s=? AND %s=?", "contact_id", "mimetype");
		String[] args = {contactId, "vnd.android.cursor.item/group_membership"};
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"data1"}, selection, args, null);
		try {
			if (!cursor.moveToNext()) {
				return "";
			}
			return cursor.getString(cursor.getColumnIndex("data1"));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lists non-deleted groups once per cleaned title and skips negative IDs and the two built-in
	 * system titles. Each new entry costs one extra count query through getCountMembersofGroup.
	 */
	public static List<GroupContact> getGroups(ContentResolver contentResolver) {
		Cursor cursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);

        List<GroupContact> groups = new ArrayList<GroupContact>();

        // title -> visibility of the group already listed under that title
        Map<String, Integer> groupTitles = new HashedMap<>();
        // Column indexes are resolved once before the loop, because every row shares the same
        // projection.
        if (cursor.moveToFirst()) {
        	int sourceIdIndex = cursor.getColumnIndex(ContactsContract.Groups.SOURCE_ID);
        	int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
        	int titleIndex = cursor.getColumnIndex(ContactsContract.Groups.TITLE);
        	int favoritesIndex = cursor.getColumnIndex(ContactsContract.Groups.FAVORITES);
        	int systemIdIndex = cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID);
        	int accountNameIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME);
            int accountTypeIndex = cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE);
            int deletedIndex = cursor.getColumnIndex(ContactsContract.Groups.DELETED);
            int groupVisibleIndex = cursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE);
            int notesIndex = cursor.getColumnIndex(ContactsContract.Groups.NOTES);
            int groupIsReadOnly = cursor.getColumnIndex(ContactsContract.Groups.GROUP_IS_READ_ONLY);

            do {
                cursor.getInt(favoritesIndex);
                long groupId = cursor.getLong(idIndex);
                cursor.getString(sourceIdIndex);

                // continue inside a do-while still evaluates moveToNext, so skipped rows do not
                // stall the loop.
                if(groupId < 0) continue;

                String title = cursor.getString(titleIndex);
                if (title.contains("Group:")) {
                    title = title.substring(title.indexOf("Group:") + 6).trim();
                }
                if(title.contains("Favorite_")) {
                	title = "Favorite";
                }

                if(title.contains("Starred in Android")
                		|| title.contains("My Contacts")){
                	continue;
                }

                int deleted = cursor.getInt(deletedIndex);
                int groupVisible = cursor.getInt(groupVisibleIndex);
                String systemId = cursor.getString(systemIdIndex);
                int groupIsReadOnlyValue = cursor.getInt(groupIsReadOnly);

                //group deleted not shown
                if(deleted != 0) continue;

                // The first group with a given title is listed, and its visibility is recorded
                // under that title.
                if(!groupTitles.containsKey(title)){
                	groupTitles.put(title, groupVisible);

                	String accountName = cursor.getString(accountNameIndex);
                	String accountType = cursor.getString(accountTypeIndex);
                	String notes = cursor.getString(notesIndex);
                	Uri photoUri = getGroupUri(String.valueOf(groupId));
                	GroupContact group = new GroupContact(groupId, title, systemId, accountName, accountType);
                	group.setVisible(groupVisible == 1);
                	group.setDeleted(deleted == 1);
                	String photo = photoUri == null? "" : photoUri.getPath();
                	group.setPhotoUri(photo);
                	group.setNotes(notes);
                	group.setCount(getCountMembersofGroup(contentResolver, groupId));
                	group.setReadonly(groupIsReadOnlyValue != 0);
                	groups.add(group);
                } else if(groupTitles.get(title) != 0 && groupVisible == 0){
                	// a hidden group replaces the listed one with the same title
                	String accountName = cursor.getString(accountNameIndex);
                	String accountType = cursor.getString(accountTypeIndex);
                	String notes = cursor.getString(notesIndex);
                	Uri photoUri = getGroupUri(String.valueOf(groupId));
                	GroupContact group = new GroupContact(groupId, title, systemId, accountName, accountType);
                	group.setVisible(groupVisible == 1);
                	group.setDeleted(deleted == 1);
                	String photo = photoUri == null? "" : photoUri.getPath();
                	group.setPhotoUri(photo);
                	group.setNotes(notes);
                	group.setReadonly(groupIsReadOnlyValue != 0);
                	// The map keeps the visibility of the first group and is not updated on
                	// replacement, so each later hidden group with that title replaces the entry
                	// again. For example, visible "A" with ID 3, then hidden "A" with ID 7, then
                	// hidden "A" with ID 9 leaves ID 9 in the list.
                	for (GroupContact groupContact : groups) {
                		if(groupContact.getTitle().equals(title)){
                			int index = groups.indexOf(groupContact);
                			groups.set(index, group);
                			break;
                		}
					}
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return groups;
	}

	public static Cursor getContactCursorWillBeSearch(ContentResolver resolver) {
        // AND binds tighter than OR, so this reads as phone rows with a number, or IM rows that
        // the filter accepts.
        String filter = "mimetype = 'vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL "
        		+ " OR (" + IM_SIP_FILTER + ")";
        return queryContactData(resolver, filter, false);
    }

	public static Cursor getCursorLookupNumberStart(ContentResolver resolver, String number) {
		// Quotes are doubled before splicing, because the number goes into a single-quoted LIKE
		// literal.
		number = escapeSqlQuotes(number);
        // Spaces are removed from stored numbers before the prefix match. Input "0912" therefore
        // matches a stored "09 12 345".
        String phoneFilter = "mimetype = 'vnd.android.cursor.item/phone_v2' AND REPLACE(data1, ' ', '') LIKE '" + number + "%'";
        String filter = phoneFilter
        		+ " OR (" + IM_SIP_FILTER + " AND REPLACE(data1,'-','' ) LIKE '"
        		+ number + "%' OR REPLACE(data1,'-','' ) LIKE '" + number + "%')";
        return queryContactData(resolver, filter, false);
    }

	public static Cursor getCusorLookupNameStart(ContentResolver resolver, List<String> names) {
		// An empty or null names list skips the query and returns an empty cursor.
		if (names != null && names.size() > 0) {
			String filter = "(mimetype = 'vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL"
					+ " OR (mimetype = 'vnd.android.cursor.item/im' AND (lower(data6) = 'sip' OR lower(data6) = 'taldazo' OR data1 LIKE '888%')))"
					+ " AND (";
			Iterator<String> iterator = names.iterator();
			while (iterator.hasNext()) {
				// Each name adds one prefix term, so names "Ann" and "Bob" give "display_name LIKE
				// 'Ann%' OR display_name LIKE 'Bob%'" once the trailing OR is stripped.
				filter = filter + "display_name LIKE '" + escapeSqlQuotes(iterator.next()) + "%' OR ";
			}
			// strip the trailing " OR "
			return queryContactData(resolver, filter.replaceAll("[ OR ]+$", "") + ")", false);
		}
		// The empty cursor only needs a matching column header, because it has no rows.
		return new MatrixCursor(new String[]{"contact_id", "display_name", "data1", "data1"});
	}

	/**
	 * Searches contacts by text that may be a number or part of a name. A row matches when its
	 * number contains the input, or when it is a phone or accepted IM row whose display name
	 * contains the input or any of the names. Prefix matches are sorted to the top.
	 */
	public static Cursor getLookupNumberCursor(ContentResolver resolver, String number, List<String> names) {
		number = escapeSqlQuotes(number);
		// The leading and trailing % make this a substring match. Input "34" matches "12345" once
		// its spaces or hyphens are removed.
		String containsNumber = "(mimetype = 'vnd.android.cursor.item/phone_v2' AND REPLACE(data1, ' ', '') LIKE '%" + number + "%')"
				+ " OR (" + IM_SIP_FILTER + " AND REPLACE(data1,'-','' ) LIKE '%"
				+ number + "%' OR REPLACE(data1,'-','' ) LIKE '%" + number + "%')";
		String selection = containsNumber + " OR ((";
		selection = selection + "mimetype = 'vnd.android.cursor.item/phone_v2' AND data1 IS NOT NULL";
		selection = selection + " OR (" + IM_SIP_FILTER + ")";
		selection = selection + ")";
		selection = selection + " AND (display_name LIKE '%" + number + "%'";
		selection = selection + " OR ";
		String startsWithName = " (";
		String startsWithNumber = " (mimetype = 'vnd.android.cursor.item/phone_v2' AND REPLACE(data1, ' ', '') LIKE '" + number + "%'"
				+ " OR (" + IM_SIP_FILTER + " AND REPLACE(data1,'-','' ) LIKE '"
				+ number + "%' OR REPLACE(data1,'-','' ) LIKE '" + number + "%')"
				+ " )";
		// Each name feeds two lists: substring terms for the selection and prefix terms for the
		// sort.
		for (String name : names) {
			selection = selection + "display_name LIKE '%" + escapeSqlQuotes(name) + "%' OR ";
			startsWithName = startsWithName + "display_name LIKE '" + escapeSqlQuotes(name) + "%' OR ";
		}
		// The character class strips any trailing run of spaces, O and R characters. Every term
		// ends with a quote, so only the final " OR " is removed.
		selection = selection.replaceAll("[ OR ]+$", "");
		// The same class turns the trailing " OR " into the closing parenthesis of the prefix
		// group.
		startsWithName = startsWithName.replaceAll("[ OR ]+$", ")");
		// rank names and numbers that start with the input first
		String sortOrder;
		// Ranked rows sort as '1' or '2' and all others by display name under NOCASE. Digits sort
		// before letters, so with input "12" and name "an", "Anh" comes first, a contact whose
		// number starts with 12 comes second, and the rest follow alphabetically.
		if (names != null && names.size() > 0) {
			sortOrder = " CASE WHEN " + startsWithName + " THEN '1'" + " WHEN " + startsWithNumber + " THEN '2'";
		} else {
			sortOrder = " CASE WHEN " + startsWithNumber + " THEN '1'";
		}
		// The ELSE branch sorts unranked rows by their own names after the ranked ones.
		sortOrder = sortOrder + " ELSE display_name END COLLATE NOCASE ASC";
		selection = selection + "))";
		// resolver.query is called directly here, so the display name condition and the
		// parentheses of queryContactData are added by hand below.
		String[] projection = {"contact_id", "display_name", "data1", "data1", "data1"};
		String where = "display_name IS NOT NULL AND (" + selection + ")";
		return resolver.query(ContactsContract.Data.CONTENT_URI, projection, where, null, sortOrder);
	}

	/**
	 * Changes only the group's title, so visibility, notes and account stay as they were.
	 */
	public static void renameGroup(ContentResolver contentResolver,
			long groupId, String newName) {
        if(groupId == -1L)
        {
            LogManager.e("RenameGroup ", "Invalid arguments for renameGroup request");
            return;
        }

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, newName);

        Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
        contentResolver.update(uri, values, null, null);
	}

	public static String refreshContactName(ContentResolver contentResolver, String id) {

		// The ID is compared as a quoted string literal, so it is escaped first.
		Cursor c = queryContactData(contentResolver, "contact_id = '" + escapeSqlQuotes(id) + "'", false);
		String name = null;
		// Returns the display name of the first row, or null when the contact has no Data rows
		// with a display name.
		if (c != null && c.moveToFirst()) {
			name = getDisplayName(c);
			c.close();
		} else if (c != null) {
			c.close();
		}
		return name;
	}

	/**
	 * Returns only Data rows accepted by IM_SIP_FILTER, sorted by name like the other contact
	 * queries.
	 */
	public static Cursor getSIPContactsCursor(ContentResolver contentResolver) {
        return queryContactData(contentResolver, IM_SIP_FILTER, true);
    }

	/**
	 * Finds the first Data row whose data2 and data3 match the given first and last names, or
	 * whose display name equals either one. The third argument is not read. The first row is
	 * assumed to exist, so no match makes the reads throw.
	 */
	public static Contact getContact(String firstName, String lastName, String unused, ContentResolver resolver) {
		String[] projection = {"contact_id", "display_name", "data1", "data1", "data1", "account_type"};
		// AND binds before OR, so this reads as (data2 = first AND data3 = last) OR display name
		// equals first or last.
		String selection = "data2=? AND data3 = ? OR (display_name= ? OR display_name= ?)";
		String[] args = {firstName, lastName, firstName, lastName};
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, args,
				"display_name COLLATE NOCASE ASC");
		// The result of moveToFirst is not checked, so an empty cursor makes the getString calls
		// below throw.
		cursor.moveToFirst();
		String id = cursor.getString(cursor.getColumnIndex("contact_id"));
		String newDisplayName = getDisplayName(cursor);
		String label = getDisplayNameSecondary(cursor);
		String customRingtone = getDisplayNameTertiary(cursor);
		Uri originalPhotoUri = getContactUri(id);
		InputStream mPhotoDataStream = getContactPictureInputStream(resolver, id);
		Contact contact;
		if (mPhotoDataStream == null) {
			contact = new Contact(id, newDisplayName, firstName, lastName);
		} else {
			Bitmap photo = null;
			try {
				// An OutOfMemoryError while decoding is caught, and the contact is then built with
				// a null photo.
				photo = BitmapFactory.decodeStream(mPhotoDataStream);
			} catch (OutOfMemoryError e) {
				//Ignore this
			}
			contact = new Contact(id, newDisplayName, label, customRingtone, originalPhotoUri, photo);
		}
		cursor.close();
		// refresh runs after the cursor is closed, so it loads whatever further details it needs
		// with the resolver.
		contact.refresh(resolver);
		return contact;
	}

	public static Contact getContactByDisplayName(ContentResolver resolver, String displayName) {
		try {
			Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, "display_name = ?",
					new String[]{displayName}, "display_name COLLATE NOCASE ASC");
			// An empty result makes the read below throw, and the catch then returns null.
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("contact_id"));
			String newDisplayName = getDisplayName(cursor);
			String label = getDisplayNameSecondary(cursor);
			String customRingtone = getDisplayNameTertiary(cursor);
			Uri originalPhotoUri = getContactUri(id);
			InputStream mPhotoDataStream = getContactPictureInputStream(resolver, id);
			Contact contact;
			if (mPhotoDataStream == null) {
				contact = new Contact(id, newDisplayName, label, customRingtone);
			} else {
				Bitmap photo;
				try {
					photo = BitmapFactory.decodeStream(mPhotoDataStream);
				} catch (OutOfMemoryError e) {
					photo = null;
				}
				contact = new Contact(id, newDisplayName, label, customRingtone, originalPhotoUri, photo);
			}
			cursor.close();
			contact.refresh(resolver);
			// The sync number is whatever TaldazoUtils.TrygetTaldazoNumberFromListPhone picks from
			// the refreshed contact, and null becomes "".
			String address = TaldazoUtils.TrygetTaldazoNumberFromListPhone(contact);
			if (address != null) {
				contact.setPhonenumbersync(address);
			} else {
				contact.setPhonenumbersync("");
			}
			return contact;
		} catch (Exception e) {
			// Any failure, including no matching display name, gives null rather than an
			// exception.
			return null;
		}
	}

	public static Contact getContact(ContentResolver contentResolver, Cursor mCursor, int position) {
	    try{
	    	// move is relative, so after moveToFirst a position of 0 stays on the first row and 3
	    	// reaches the fourth.
	    	mCursor.moveToFirst();
	    	// move returns false when the target lies outside the cursor, and the method then
	    	// returns null.
	    	if(!mCursor.move(position))
	    		return null;

	    	String id = mCursor.getString(mCursor.getColumnIndex("contact_id"));
            String newDisplayName = getDisplayName(mCursor);
            String label = getDisplayNameSecondary(mCursor);
            String customRingtone = getDisplayNameTertiary(mCursor);
            // Unlike getContactByDisplayName, the sync number comes straight from the row's data1,
            // and no refresh is done.
            String number = getNumberOrEmpty(mCursor);
            Uri originalPhotoUri = getContactUri(id);

            InputStream mPhotoDataStream = getContactPictureInputStream(contentResolver, id);

            Contact contact;
            if (mPhotoDataStream == null) {
                contact = new Contact(id, newDisplayName, label, customRingtone);
            } else {

                Bitmap photo;
                try {
                    photo = BitmapFactory.decodeStream(mPhotoDataStream);
                } catch (OutOfMemoryError e) {
                    photo = null;
                }

                contact = new Contact(id, newDisplayName, label, customRingtone, originalPhotoUri, photo);
            }
            contact.setPhonenumbersync(number);
            return contact;

        } catch (Exception e) {
        	return null;
        }
	}

	public static List<Contact> getMembersofGroup(ContentResolver contentResolver, long groupId) {
		    // data1 of group_membership rows is the group row ID, and the long is spliced in as
		    // digits.
		    String where = "data1 = " + groupId + " AND mimetype='vnd.android.cursor.item/group_membership'";

		    String[] projection = new String[] {
	    		"contact_id",
	    		"raw_contact_id",
		    	"display_name",
		    	"data1"
		    };

		    String sortOrder = "display_name COLLATE LOCALIZED ASC";

		    Cursor membersCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
		            projection, where, null, sortOrder);

		    List<Contact> contacts = new ArrayList<Contact>();

		    // Membership rows exist per raw contact, so a contact with two raw contacts in the
		    // group would otherwise be loaded twice.
		    Set<Long> contactIds = new HashSet<Long>();
            if(membersCursor.moveToFirst()){
        	    do {
        	    	try {
        	    		long contactId = Long.parseLong(membersCursor.getString(membersCursor.getColumnIndex("contact_id")));
        	    		if(!contactIds.contains(contactId)){
        	    			contactIds.add(contactId);
        	    			LogManager.i("Group row id ", membersCursor.getString(membersCursor.getColumnIndex("data1")));
        	    			// getContactData costs one query per contact plus a photo read and a
        	    			// refresh. A failure for one contact is caught below and skips only
        	    			// that contact.
        	    			Contact contact = getContactData(contentResolver, contactId);
        	    			if(contact != null) {
        	    				contacts.add(contact);
        	    			}
        	    		}
        	    	} catch (Exception e) {
						e.printStackTrace();
					}
				}while (membersCursor.moveToNext());
            }
            membersCursor.close();

            return contacts;
	}

	public static Map<String, String> getSipNumbersOfGroup(ContentResolver resolver, String groupTitle) {
		Map<String, String> numbers = new HashMap<>();
		String groupIdByTitle = getGroupIdByTitle(resolver, groupTitle);
		// An unknown title gives an empty map without querying memberships.
		if (groupIdByTitle.equals("")) {
			return numbers;
		}
		// The ID comes from the provider's _id column, so it is spliced in unquoted as a number.
		String where = "data1 = " + groupIdByTitle + " AND mimetype='vnd.android.cursor.item/group_membership'";
		String[] projection = {"contact_id", "raw_contact_id", "display_name", "data1"};
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, where, null,
				"display_name COLLATE LOCALIZED ASC");
		Set<Long> contactIds = new HashSet<>();
		if (cursor.moveToFirst()) {
			do {
				try {
					long contactId = Long.parseLong(cursor.getString(cursor.getColumnIndex("contact_id")));
					if (!contactIds.contains(contactId)) {
						contactIds.add(contactId);
						LogManager.i("Group row id ", cursor.getString(cursor.getColumnIndex("data1")));
						// Contacts whose sync number is "" are left out, so the map holds only
						// contacts with a number, keyed by contact ID as text.
						String phonenumbersync = getContactData(resolver, contactId).getPhonenumbersync();
						if (!phonenumbersync.equals("")) {
							numbers.put("" + contactId, phonenumbersync);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return numbers;
	}

	public static Contact getContactData(ContentResolver resolver, long contactId) {
		// Reads every Data row of the contact and uses the first in name order. The contact must
		// exist, because a missing row makes the reads throw, and the group methods in this class
		// catch that.
		String whereAddress = "contact_id = " + contactId;
		Cursor nCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
              null, whereAddress, null, "display_name COLLATE NOCASE ASC");

		// moveToFirst is not checked, so a contact with no Data rows throws on the next read.
		nCursor.moveToFirst();
		String id = nCursor.getString(nCursor.getColumnIndex("contact_id"));
		String newDisplayName = getDisplayName(nCursor);
		String label = getDisplayNameSecondary(nCursor);
		String customRingtone = getDisplayNameTertiary(nCursor);

		Contact contact;
        Uri originalPhotoUri = getContactUri(id);

        InputStream mPhotoDataStream = getContactPictureInputStream(resolver, id);

        if (mPhotoDataStream == null) {
            contact = new Contact(id, newDisplayName, label, customRingtone);
        } else {
            Bitmap photo = null;
            try {
                photo = BitmapFactory.decodeStream(mPhotoDataStream);
            } catch (OutOfMemoryError e) {
                //Ignore this
            }

            contact = new Contact(id, newDisplayName, label, customRingtone, originalPhotoUri, photo);
        }

		nCursor.close();

		// refresh reloads the contact's details before the sync number is chosen from its phone
		// list.
		contact.refresh(resolver);
		// A null result is stored as "", and getSipNumbersOfGroup relies on that empty string to
		// drop the contact.
		String address = TaldazoUtils.TrygetTaldazoNumberFromListPhone(contact);
		if(address != null){
			contact.setPhonenumbersync(address);
		}else {
            contact.setPhonenumbersync("");
        }

		return contact;
	}

	/**
	 * Long.parseLong throws NumberFormatException for a non-numeric ID. "42" becomes the Contacts
	 * URI ending in /42.
	 */
	private static Uri getContactUri(String id) {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
	}

	/**
	 * Same as getContactUri for the Groups table. "5" becomes the Groups URI ending in /5.
	 */
	private static Uri getGroupUri(String groupId) {
		return ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, Long.parseLong(groupId));
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSqlQuotes(String value) {
		// For example, O'Neil becomes O''Neil. A null input comes back as null, and splicing that
		// into a filter produces the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
