/*
 * Static facade for contact, clipboard, audio, preference, display, notification and view calls
 * that the rest of the app uses instead of touching the helpers directly. Almost every method
 * forwards its arguments unchanged to ApiFivePlus, ApiEightPlus or ApiFourteenPlus and returns
 * that helper's result. No method here holds state or checks its arguments, so nulls and failures
 * surface from the helper. Only canDrawOverlays and getScaleGestureDetector have logic of their
 * own: a runtime API-level check, and building and wiring a gesture detector.
 */
package com.nh.tadu.compatibility;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewTreeObserver;

import androidx.core.app.NotificationCompat;

import com.nh.tadu.contacts.Contact;
import com.nh.tadu.entity.ContactPhoneAndKind;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines common platform API between versions.
 */
public class Compatibility {

	/**
	 * The returned cursor is passed straight from ApiFivePlus; the caller owns it and must close
	 * it.
	 */
	public static Cursor getContactsCursor(ContentResolver resolver) {
		return  ApiFivePlus.getContactsCursor(resolver);
	}

	public static Cursor getContactCursorWillBeSearch(ContentResolver resolver) {
		return ApiFivePlus.getContactCursorWillBeSearch(resolver);
	}

	/**
	 * The cursor and position go through unchanged, so the caller decides which row is read.
	 */
	public static Contact getContact(ContentResolver resolver, Cursor cursor, int position) {
		return ApiFivePlus.getContact(resolver, cursor, position);
	}

	public static Cursor getSIPContactsCursor(ContentResolver resolver) {
		return ApiFivePlus.getSIPContactsCursor(resolver);
	}

	public static void copyTextToClipboard(Context context, String text) {
		ApiFivePlus.copyTextToClipboard(context, text);
	}

	public static void setAudioManagerInCallMode(AudioManager audioManager) {
		ApiFivePlus.setAudioManagerInCallMode(audioManager);
	}

	/**
	 * Like the other contact edit methods, this passes the caller's operation list to the helper
	 * rather than building a list of its own.
	 */
	public static void updateActionContact(Context context, ArrayList<ContentProviderOperation> ops,
										   String oldNumber, String newNumber, long contactId) {
		ApiFivePlus.updateActionContact(context, ops, oldNumber, newNumber, contactId);
	}

	public static void addActionToContact(Context context, ArrayList<ContentProviderOperation> ops,
										  String number) {
		ApiFivePlus.addActionToContact(context, ops, number);
	}

	/**
	 * The three addActionToContact overloads differ only in the extra argument: none, an int
	 * backReference, or a String rawContactId.
	 */
	public static void addActionToContact(Context context, ArrayList<ContentProviderOperation> ops,
										  String number, int backReference) {
		ApiFivePlus.addActionToContact(context, ops, number, backReference);
	}

	public static void addActionToContact(Context context, ArrayList<ContentProviderOperation> ops,
										  String number, String rawContactId) {
		ApiFivePlus.addActionToContact(context, ops, number, rawContactId);
	}

	/**
	 * Unlike deleteNumberFromContact and deleteSipAddressFromContact, which take the contact id as
	 * a String, this one takes a long.
	 */
	public static void deleteActionFromContact(ArrayList<ContentProviderOperation> ops,
											   String number,  long contactId) {
		ApiFivePlus.deleteActionFromContact(ops, number, contactId);
	}

	public static void addNumberToContact(Context context, ArrayList<ContentProviderOperation> ops,
										  String number, int type) {
		ApiFivePlus.addNumberToContact(context, ops, number, type);
	}

	public static void addSipAddressToContact(Context context, ArrayList<ContentProviderOperation> ops,
											  String sipAddress) {
		ApiFivePlus.addSipAddressToContact(context, ops, sipAddress);
	}

	public static void addSipAddressToContact(Context context, ArrayList<ContentProviderOperation> ops,
											  String sipAddress, String rawContactId) {
		ApiFivePlus.addSipAddressToContact(context, ops, sipAddress, rawContactId);
	}

	public static void deleteNumberFromContact(ArrayList<ContentProviderOperation> ops,
											   String number,  String contactId) {
		ApiFivePlus.deleteNumberFromContact(ops, number, contactId);
	}

	public static void deleteSipAddressFromContact(ArrayList<ContentProviderOperation> ops,
												   String sipAddress, String contactId) {
		ApiFivePlus.deleteSipAddressFromContact(ops, sipAddress, contactId);
	}

	public static void updateSipAddressForContact(ArrayList<ContentProviderOperation> ops,
												  String oldSipAddress, String newSipAddress, String contactId) {
		ApiFivePlus.updateSipAddressForContact(ops, oldSipAddress, newSipAddress, contactId);
	}

	public static boolean isPreferenceChecked(Preference pref) {
		return ApiFivePlus.isPreferenceChecked(pref);
	}

	public static void setPreferenceChecked(Preference pref, boolean value) {
		ApiFivePlus.setPreferenceChecked(pref, value);
	}

	/**
	 * Rotation, the Bluetooth event name and push setup go to ApiEightPlus, not ApiFivePlus.
	 */
	public static int getRotation(Display display) {
		return ApiEightPlus.getRotation(display);
	}

	public static boolean canDrawOverlays(Context ctx) {
		// From Android M (API 23) the overlay permission is checked at runtime through
		// Settings.canDrawOverlays. Below that level the method makes no check and reports true.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			return Settings.canDrawOverlays(ctx);
		}

		return true;
	}

	public static List<ContactPhoneAndKind> extractContactNumbersAndAddresses(String contactId, ContentResolver cr) {
		return ApiFivePlus.extractContactNumbersAndAddresses(contactId, cr);
	}

	public static Notification createInCallNotification(Context context, String ticker, String message, int iconId, Bitmap bm, String title, PendingIntent intent, PendingIntent cancelNotificationIntent, Bundle extras) {
		return ApiFivePlus.createInCallNotification(context, ticker, message, iconId, bm, title, intent, cancelNotificationIntent, extras);
	}

	public static void setNotificationLatestEventInfo(NotificationCompat.Builder notifcationBuilder, Context context, String title, String message, PendingIntent intent) {
		ApiFivePlus.setNotificationLatestEventInfo(notifcationBuilder, context, title, message, intent);
	}

	public static String getAudioManagerEventForBluetoothConnectionStateChangedEvent() {
		return ApiEightPlus.getAudioManagerEventForBluetoothConnectionStateChangedEvent();
	}

	public static String refreshContactName(ContentResolver cr, String contactID) {
		return ApiFivePlus.refreshContactName(cr, contactID);
	}

	public static int getCursorDisplayNameColumnIndex(Cursor cursor){
		return ApiFivePlus.getCursorDisplayNameColumnIndex(cursor);
	}

	public static InputStream getContactPictureInputStream(ContentResolver cr, String idContact) {
		return ApiFivePlus.getContactPictureInputStream(cr, idContact);
	}

	public static void removeGlobalLayoutListener(ViewTreeObserver observerUse, ViewTreeObserver.OnGlobalLayoutListener layoutlistener) {
		ApiFivePlus.removeGlobalLayoutListener(observerUse, layoutlistener);
	}

	public static void initPushNotificationService(Context context) {
		ApiEightPlus.initPushNotificationService(context);
	}

	/**
	 * The only call routed to ApiFourteenPlus.
	 */
	public static void showNavigationBar(Activity activity) {
		ApiFourteenPlus.showNavigationBar(activity);
	}

	public static CompatibilityScaleGestureDetector getScaleGestureDetector(Context baseContext, CompatibilityScaleGestureListener listener) {
		// The listener is attached before the detector is returned, so the caller gets scale
		// callbacks as soon as it feeds touch events, with no separate setup call.
		CompatibilityScaleGestureDetector detector = new CompatibilityScaleGestureDetector(baseContext);
		detector.setOnScaleListener(listener);
		return detector;
	}
}
