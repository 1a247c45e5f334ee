/*
 * Drives the contacts screens end to end under Robolectric, then checks the matching and ordering
 * rules beneath them. Each job test seeds FakeContactsProvider, logs in and opens the contacts tab
 * through openContactsTab, then taps rows, dialogs and editor fields. It checks the list rows, the
 * provider rows and the calls placed through Pbx. The field `main` is set by openContactsTab and
 * read by openRow, backToMain, search and text, so those helpers need that call first;
 * openNewContact checks for null instead. Asynchronous work is awaited through waitFor, which
 * polls a condition while running Pbx and Host.settle.
 */
package com.nh.tadu.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.nh.tadu.FakeContactsProvider;
import com.nh.tadu.Host;
import com.nh.tadu.InCallActivity;
import com.nh.tadu.R;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.adapters.GroupAdapter;
import com.nh.tadu.compatibility.ApiFivePlus;
import com.nh.tadu.FileChooser.CropImageActivity;
import com.nh.tadu.FileChooser.FileChooserActivity;
import com.nh.tadu.activities.LoginActivity;
import com.nh.tadu.contacts.contactLoader.ContactFetcher;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.entity.ContactPhoneAndKind;
import com.nh.tadu.entity.GroupPbxExpandable;
import com.nh.tadu.entity.PbxMember;
import com.nh.tadu.utils.TaskHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Pbx;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts jobs as a user runs them, on the device's contacts (FakeContactsProvider),
 * then the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class ContactsJobsTest {
	private Application app;
	/**
	 * Holds the main screen's controller. JUnit makes a new instance per test, so this starts null
	 * in each test until openContactsTab assigns it.
	 */
	private ActivityController<TaldazoActivity> main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every permission the screens use is granted up front, so no runtime prompt interrupts a
		// job; the call test takes RECORD_AUDIO away on purpose to reach the prompt path.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Host.createProviders();
		// A new process: nothing loaded or cached yet.
		ContactFetcher.listContacts = new ArrayList<>();
		// Clears the image cache, so a photo shown in a row must come from the current test's
		// provider data.
		ImageLoader.getInstance().clearMemoryCache();
		Pbx.reset();
	}

	// ---- jobs -------------------------------------------------------------------------------

	@Test
	public void contactsTabListsContactsByLetterWithCountAndSearchNarrowsIt() throws Exception {
		FakeContactsProvider.addContact("Bình", null, null, null, null, Phone.TYPE_HOME, "103");
		FakeContactsProvider.addContact("Ánh Nguyễn", null, null, null, null, Phone.TYPE_MOBILE, "102");
		// This contact has an email but no phone number, and the expected rows and the count of 2
		// below leave it out.
		FakeContactsProvider.addContact("Mail Only", null, "m@x.vn", null, null);
		ListView list = openContactsTab();

		// Each row reads as "header name": "Ánh Nguyễn" is filed under the plain capital A and
		// sorts before B.
		assertEquals("[A Ánh Nguyễn, B Bình]", rows(list).toString());
		assertEquals(main.get().getString(R.string.all_contact_count, 2), text(R.id.tv_contact_count));
		search("bình");
		// Filtering is asynchronous, so the test polls; the lowercase query "bình" still finds
		// "Bình".
		waitFor("search narrows the list", () -> rows(list).toString().equals("[B Bình]"));
		assertEquals(main.get().getString(R.string.all_contact_count, 1), text(R.id.tv_contact_count));
		main.get().findViewById(R.id.iv_close).performClick();
		// Closing the search restores both rows without another query.
		waitFor("closing the search brings all back", () -> rows(list).size() == 2);
	}

	@Test
	public void callButtonOnARowCallsTheContactsNumber() throws Exception {
		FakeContactsProvider.addContact("Bình", null, null, null, null, Phone.TYPE_WORK, "102");
		FakeContactsProvider.addContact("Cúc", null, null, null, null, Phone.TYPE_WORK, "103");
		ListView list = openContactsTab();
		// Both numbers are set with RING_NEVER before the taps. The Pbx.hangup checks below then
		// return true only while a call to that number is still ringing.
		Pbx.setRingTime("102", Pbx.RING_NEVER);
		Pbx.setRingTime("103", Pbx.RING_NEVER);

		row(list, "Bình").findViewById(R.id.iv_call).performClick();
		// Host.follow returns the activity that the tap started from the main screen; here it must
		// be the in-call screen.
		assertTrue(Host.follow(main.get()) instanceof InCallActivity);
		assertTrue("the far end 102 rings", Pbx.hangup("102"));
		// The test waits for the PBX to go idle and the app to settle before the next call, so the
		// second call does not overlap the first.
		Pbx.awaitIdle();
		Host.settle();

		// Before the microphone is allowed, the tap asks for it and the grant calls this contact.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		row(list, "Cúc").findViewById(R.id.iv_call).performClick();
		// The request that the tap made is captured so that its code and permissions can be fed
		// back unchanged on the result call.
		ShadowActivity.PermissionsRequest asked = shadowOf(main.get()).getLastRequestedPermission();
		// The grant is made in the shadow before the result is delivered, so the app's permission
		// state matches the GRANTED result passed on the next line.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(Host.follow(main.get()) instanceof InCallActivity);
		assertTrue("the far end 103 rings", Pbx.hangup("103"));
		Pbx.awaitIdle();
		Host.settle();
	}

	@Test
	public void detailShowsTheContactAndCallingANumberReachesTheFarEnd() throws Exception {
		// This contact has a company, an email, an address and two numbers, a mobile and a work
		// one; each value must appear somewhere in the detail's texts.
		FakeContactsProvider.addContact("Ánh Nguyễn", "ACME", "anh@acme.vn", "1 Main St", null,
				Phone.TYPE_MOBILE, "0901234567", Phone.TYPE_WORK, "102");
		ListView list = openContactsTab();
		Activity detail = openRow(list, "Ánh Nguyễn");

		List<String> texts = Host.texts(detail.getWindow().getDecorView());
		for (String t : new String[]{"Ánh Nguyễn", "ACME", "anh@acme.vn", "1 Main St", "0901234567", "102"}) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		ViewGroup table = detail.findViewById(R.id.tableLayout);
		// The table holds one row per number, so two numbers give two rows.
		assertEquals(2, table.getChildCount());
		Pbx.setRingTime("102", Pbx.RING_NEVER);
		// numberRow finds the row by its displayed number and fails the test if none matches.
		numberRow(table, "102").findViewById(R.id.iconCallRow).performClick();
		assertTrue(Host.follow(detail) instanceof InCallActivity);
		assertTrue("the far end 102 rings", Pbx.hangup("102"));
		Pbx.awaitIdle();
		Host.settle();
	}

	@Test
	public void deleteAfterConfirmRemovesTheContactAndTheListNoLongerShowsIt() throws Exception {
		// The id is kept so the provider can be checked directly once the delete is done.
		long id = FakeContactsProvider.addContact("Bình", null, null, null, null, Phone.TYPE_HOME, "103");
		FakeContactsProvider.addContact("Cúc", null, null, null, null, Phone.TYPE_HOME, "101");
		ListView list = openContactsTab();
		Activity detail = openRow(list, "Bình");

		detail.findViewById(R.id.layout_contact_delete).performClick();
		// The delete only runs after the confirm dialog's yes button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
		waitFor("the detail closes", detail::isFinishing);
		// Both the contact row and all its Data rows must be gone.
		assertEquals(0, count(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), null));
		assertEquals(0, count(ContactsContract.Data.CONTENT_URI, "contact_id = " + id));
		// Restarting the main screen makes it reload, and the list then drops the deleted contact.
		backToMain();
		waitFor("the list no longer shows it", () -> rows(list).toString().equals("[C Cúc]"));
	}

	@Test
	public void newContactSavedThroughTheEditScreenIsInTheProviderAndTheList() throws Exception {
		openContactsTab();
		// The provider is empty at this point, so the no-data view is shown.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_no_data).getVisibility());
		Activity edit = openNewContact();

		type(edit, R.id.et_fullmane, "Chi Lan");
		type(edit, R.id.contactCompany, "ACME");
		type(edit, R.id.contact_detail_email, "lan@acme.vn");
		View firstRow = numberRows(edit).get(0);
		type(firstRow, R.id.numoraddr, "103");
		// The first number becomes a work number through the kind popup.
		chooseKind(firstRow, R.id.popup_work);
		// The add button on a row appends a second number row, which is typed into next.
		firstRow.findViewById(R.id.add).performClick();
		type(numberRows(edit).get(1), R.id.numoraddr, "0901234567");
		save(edit);

		long id = contactId("Chi Lan");
		// Numbers come back sorted as strings, so "0901234567" comes before "103". The kinds 2 and
		// 3 are Phone.TYPE_MOBILE and TYPE_WORK, so a newly added row defaults to mobile.
		assertEquals("[0901234567/2, 103/3]", numbers(id).toString());
		// Company and email are checked through the generic data1 column of their Data rows.
		assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "contact_id = " + id + " AND data1 = 'ACME'"));
		assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "contact_id = " + id + " AND data1 = 'lan@acme.vn'"));
		backToMain();
		// The list is looked up again after the restart, because openContactsTab was called
		// without keeping its result.
		ListView list = main.get().findViewById(R.id.pull_refresh_list);
		waitFor("the list shows the new contact", () -> rows(list).toString().equals("[C Chi Lan]"));
	}

	@Test
	public void newContactWithoutNameOrNumberIsRefused() throws Exception {
		Activity edit = openNewContact();
		// A number but no name: the first refusal must be the name-required toast.
		type(numberRows(edit).get(0), R.id.numoraddr, "103");
		edit.findViewById(R.id.layout_ok).performClick();
		assertEquals(edit.getString(R.string.displayname_reqrired), ShadowToast.getTextOfLatestToast());

		type(edit, R.id.et_fullmane, "Chi Lan");
		// A name but the number cleared: the check now stops at the number.
		type(numberRows(edit).get(0), R.id.numoraddr, "");
		edit.findViewById(R.id.layout_ok).performClick();
		assertEquals(edit.getString(R.string.phone_number_required), ShadowToast.getTextOfLatestToast());
		Host.settle();
		// After both refusals the editor stays open and the provider still has no contact.
		assertFalse(edit.isFinishing());
		assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, null));
	}

	@Test
	public void editedContactIsWrittenBack() throws Exception {
		long id = FakeContactsProvider.addContact("Bình", "Old Co", null, null, null, Phone.TYPE_HOME, "103", Phone.TYPE_MOBILE, "0901");
		openContactsTab();
		// The loaded list holds exactly the one seeded contact, which is passed to the editor as
		// its Contact extra.
		ContactLoad contact = ContactFetcher.listContacts.get(0);
		Activity edit = Host.launch(new Intent(app, ContactDetailActivity.class)
				.putExtra("EditOnClick", true).putExtra("Contact", contact).putExtra("NewSipAdress", (String) null));

		type(edit, R.id.et_fullmane, "Bình An");
		type(edit, R.id.contactCompany, "New Co");
		View second = numberRows(edit).get(1);
		// Deleting a number row also needs a confirmation, after which the mobile "0901" row is no
		// longer visible.
		second.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
		// The remaining row becomes a fax number; it is stored as kind 5, which is
		// Phone.TYPE_FAX_HOME.
		chooseKind(numberRows(edit).get(0), R.id.popup_fax);
		save(edit);

		// The same id shows that the edit updated the existing contact in place instead of
		// creating a new one.
		assertEquals(id, contactId("Bình An"));
		assertEquals("[103/5]", numbers(id).toString());
		assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "contact_id = " + id + " AND data1 = 'New Co'"));
	}

	@Test
	public void cameraAvatarIsCroppedSavedWithTheContactAndShownInTheList() throws Exception {
		// A camera app on the device.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// Registers an activity that answers ACTION_IMAGE_CAPTURE with the default category, so
		// the app finds a camera to start.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
		openContactsTab();
		Activity edit = openNewContact();
		type(edit, R.id.et_fullmane, "Chi Lan");
		type(numberRows(edit).get(0), R.id.numoraddr, "103");

		edit.findViewById(R.id.contactPicture).performClick();
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Picks the menu entry at position 1; the next assertion shows that this entry starts the
		// camera.
		menu.performItemClick(null, 1, 1);
		Intent shot = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The test plays the camera: it writes a 300 by 200 red JPEG to the EXTRA_OUTPUT uri that
		// the app supplied.
		try (OutputStream out = app.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The capture result comes back to the editor, which then starts the crop screen; that
		// intent is read next.
		shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(app).getNextStartedActivity();
		// The crop activity is built from the intent that the editor started, so it sees the same
		// extras.
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		clickButton(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
		// The crop's own result code and intent are handed back to the editor, the way the system
		// would deliver them.
		shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		save(edit);

		long id = contactId("Chi Lan");
		try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(app.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))) {
			Bitmap saved = BitmapFactory.decodeStream(in);
			// The 300 by 200 shot is stored 100 pixels wide, so the saved photo is the processed
			// one and not the raw file.
			assertEquals(100, saved.getWidth());
			// JPEG is lossy, so a centre pixel counts as red when its red value is above 200 and
			// its green value is below 60.
			assertTrue("the picture taken", Color.red(saved.getPixel(50, 50)) > 200 && Color.green(saved.getPixel(50, 50)) < 60);
		}
		backToMain();
		ListView list = main.get().findViewById(R.id.pull_refresh_list);
		// The row's photo loads asynchronously, so the test polls until the icon is visible and
		// has a drawable.
		waitFor("the list row shows the photo", () -> row(list, "Chi Lan") != null
				&& row(list, "Chi Lan").findViewById(R.id.icon).getVisibility() == View.VISIBLE
				&& ((ImageView) row(list, "Chi Lan").findViewById(R.id.icon)).getDrawable() != null);
	}

	@Test
	public void sipAddressOpenedInTheEditorIsSavedAsAHomeNumber() throws Exception {
		// A "sip:102" address opened in the editor must be saved as the plain number 102.
		Activity edit = Host.launch(new Intent(app, ContactDetailActivity.class).putExtra("EditOnClick", true)
				.putExtra("SipAddress", "sip:102"));
		type(edit, R.id.et_fullmane, "Chi Lan");
		save(edit);
		// Kind 1 is Phone.TYPE_HOME.
		assertEquals("[102/" + Phone.TYPE_HOME + "]", numbers(contactId("Chi Lan")).toString());
	}

	@Test
	public void cameraResultWithoutItsFileLeavesTheEditorOpen() throws Exception {
		FragmentActivity edit = (FragmentActivity) openNewContact();
		// As after the screen was recreated while the camera app was open: the new editor made no file.
		edit.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).onActivityResult(3, Activity.RESULT_OK, new Intent());
		Host.settle();
		assertFalse(edit.isFinishing());
	}

	@Test
	public void saveOrDeleteRunningWhenTheScreenClosesStillCompletes() throws Exception {
		long id = FakeContactsProvider.addContact("Bình", null, null, null, null, Phone.TYPE_HOME, "103");
		openContactsTab();
		// A detail screen for the seeded contact and a new-contact editor are built side by side,
		// so both tasks can be started before either screen closes.
		ActivityController<ContactDetailActivity> detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("Contact", ContactFetcher.listContacts.get(0))).setup();
		ActivityController<ContactDetailActivity> edit = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("NewSipAdress", (String) null).putExtra("OnNewContact", true)).setup();
		type(edit.get(), R.id.et_fullmane, "Chi Lan");
		type(numberRows(edit.get()).get(0), R.id.numoraddr, "101");
		// Once the task threads are held, the delete and the save below can only queue; they
		// cannot run yet.
		CountDownLatch hold = holdTaskThreads();
		try {
			detail.get().findViewById(R.id.layout_contact_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
			edit.get().findViewById(R.id.layout_ok).performClick();
			// Both screens are destroyed while their tasks are still waiting.
			detail.pause().stop().destroy();
			edit.pause().stop().destroy();
		} finally {
			// The latch is released in finally, so the held threads end even when a click throws.
			hold.countDown();
		}
		waitFor("the contact is deleted", () -> count(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), null) == 0);
		// The delete also sets the pref_contact_has_changed flag to true.
		waitFor("the change is marked", () -> com.nh.tadu.Application.getInstance().getPref().getBoolean(app.getString(R.string.pref_contact_has_changed), false));
		waitFor("the new contact is saved", () -> count(ContactsContract.Contacts.CONTENT_URI, null) == 1);
		// The new number was typed with no kind chosen, so it is saved as mobile, kind 2.
		assertEquals("[101/" + Phone.TYPE_MOBILE + "]", numbers(contactId("Chi Lan")).toString());
	}

	/** The phone's pictures: one, in a "Camera" album; remembers the thread that read them. */
	public static class FakeMediaProvider extends ContentProvider {
		/**
		 * Set by query to the thread that ran it; the gallery test reads it to check where loading
		 * happened and waits for that thread to end.
		 */
		static Thread reader;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			reader = Thread.currentThread();
			MatrixCursor c = new MatrixCursor(projection);
			// The six values are matched by position to the projection the caller asks for.
			// MatrixCursor rejects a row whose length differs from its column count.
			c.addRow(new Object[] {1, 7, "Camera", "/sdcard/DCIM/Camera/a.jpg", 0, 0});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void galleryReadsPicturesOffTheMainThreadAndDoneAndBackWorkAfterRecreation() throws Exception {
		// Registers the fake under MediaStore.AUTHORITY, so the gallery's queries reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		ActivityController<FileChooserActivity> gallery = Robolectric.buildActivity(FileChooserActivity.class).setup();
		GridView albums = gallery.get().findViewById(R.id.gridview);
		waitFor("the albums show", () -> albums.getAdapter().getCount() == 2);
		// The query must not have run on the main looper's thread.
		assertNotSame(Looper.getMainLooper().getThread(), FakeMediaProvider.reader);
		// Joining for up to five seconds lets the next line check that the loader thread ends
		// instead of lingering.
		FakeMediaProvider.reader.join(5000);
		assertFalse("the loading thread ends", FakeMediaProvider.reader.isAlive());
		// An album opened, the screen turned, a picture marked: done returns it.
		albums.performItemClick(null, 0, 0);
		// The activity is recreated after an album is opened, to check that the marked picture and
		// the done button still work afterwards.
		gallery.recreate();
		GridView thumbs = gallery.get().findViewById(R.id.gridview);
		// A long click on the first thumbnail marks it.
		thumbs.getOnItemLongClickListener().onItemLongClick(thumbs, null, 0, 0);
		gallery.get().findViewById(R.id.layout_done).performClick();
		// The done button returns the marked pictures as the resultData extra; exactly one is
		// expected.
		assertEquals(1, ((List<?>) shadowOf(gallery.get()).getResultIntent().getSerializableExtra("resultData")).size());

		ActivityController<FileChooserActivity> browser = Robolectric.buildActivity(FileChooserActivity.class,
				new Intent(app, FileChooserActivity.class).putStringArrayListExtra("filterFileExtension", new ArrayList<>())).setup();
		browser.recreate();
		browser.get().findViewById(R.id.layout_back).performClick();
		// After recreation, back from the starting folder moves to the parent of external storage,
		// so that folder's name becomes the title.
		assertEquals(Environment.getExternalStorageDirectory().getParentFile().getName(),
				((TextView) browser.get().findViewById(R.id.tv_title)).getText().toString());
	}

	// ---- rules ------------------------------------------------------------------------------

	@Test
	public void searchWithoutAccentsFindsAccentedNames() throws Exception {
		FakeContactsProvider.addContact("Nguyễn Đức Ánh", null, null, null, null, Phone.TYPE_MOBILE, "102");
		FakeContactsProvider.addContact("Bình", null, null, null, null, Phone.TYPE_MOBILE, "103");
		ListView list = openContactsTab();
		search("duc anh");
		// "duc anh" matches because the comparison drops accents and reads Đ as D.
		waitFor("unaccented text finds the name", () -> rows(list).toString().equals("[N Nguyễn Đức Ánh]"));
	}

	@Test
	public void searchByDigitsFindsTheContactWithThatNumber() throws Exception {
		FakeContactsProvider.addContact("Bình", null, null, null, null, Phone.TYPE_MOBILE, "0901234567");
		FakeContactsProvider.addContact("Cúc", null, null, null, null, Phone.TYPE_WORK, "102", Phone.TYPE_HOME, "0287654321");
		ListView list = openContactsTab();
		// "765" appears inside "0287654321" ("...87654...") but in neither "0901234567" nor "102",
		// so only Cúc matches. A contact matches when any of its numbers contains the digits.
		search("765");
		waitFor("any of a contact's numbers containing the digits matches", () -> rows(list).toString().equals("[C Cúc]"));
	}

	@Test
	public void sectionsAreUnaccentedCapitalInitialsAndHashForTheRest() throws Exception {
		for (String name : new String[]{"zoe", "Đức", "ánh", "123 Taxi", "Anh", "@home"}) {
			FakeContactsProvider.addContact(name, null, null, null, null, Phone.TYPE_MOBILE, "103");
		}
		ListView list = openContactsTab();
		// Only the first row of each section shows its header, so the other rows read with a blank
		// header and a double space. "123 Taxi" and "@home" both go under "#". "ánh" and "Đức" are
		// filed under A and D, and "zoe" under the capital Z.
		assertEquals("[# 123 Taxi,  @home, A ánh,  Anh, D Đức, Z zoe]", rows(list).toString());
	}

	@Test
	public void groupSearchNarrowsMembersAndClearingItBringsThemBack() throws Exception {
		// Gson reads the lenient single-quoted JSON into two members, An (201) and Bình (202).
		List<PbxMember> members = new Gson().fromJson("[{name:'An',num:'201'},{name:'Bình',num:'202'}]",
				new TypeToken<List<PbxMember>>() {}.getType());
		GroupAdapter adapter = new GroupAdapter(app, new ArrayList<>(Arrays.asList(new GroupPbxExpandable("Sales", "600", members))), null);
		// Opening the group makes it count as three items: its own row plus both members.
		adapter.toggleGroup(0);
		adapter.getFilter().filter("an");
		// "an" matches An but not Bình, so the open group keeps two items: the group row and An.
		waitFor("the search keeps the group open with An alone", () -> adapter.getItemCount() == 2);
		adapter.getFilter().filter("");
		waitFor("clearing the search brings Bình back", () -> adapter.getItemCount() == 3);
	}

	@Test
	public void freeCallRowsGoToTheRawContactTheyReferTo() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		for (int i = 0; i < 2; i++) ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		// The rows added here are checked against done[1], the second insert's result, which
		// matches the 1 passed in.
		ApiFivePlus.addActionToContact(app, ops, "0901234567", 1);
		ContentProviderResult[] done = app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		// The number adds exactly two Data rows, one for calls and one for messages, and both
		// belong to the second raw contact.
		assertEquals("call and message rows", 2, count(ContactsContract.Data.CONTENT_URI, "raw_contact_id = " + ContentUris.parseId(done[1].uri)));
	}

	@Test
	public void numbersWithKindsAreOneSetEntryPerNumberAndSortByNumber() {
		// Equality ignores the letter case of the address and the kind, so these two make one set
		// entry.
		assertEquals(1, new HashSet<>(Arrays.asList(new ContactPhoneAndKind("sip:AN@pbx", "1", true),
				new ContactPhoneAndKind("sip:an@pbx", null, true))).size());
		List<ContactPhoneAndKind> list = new ArrayList<>(Arrays.asList(new ContactPhoneAndKind("103", "2", false),
				new ContactPhoneAndKind("101", "2", false), new ContactPhoneAndKind("102", "1", false)));
		Collections.sort(list);
		// Sorting orders by number only, whatever the kind. Each entry prints as "kind:number", so
		// 101, 102, 103 appear with kinds 2, 1, 2.
		assertEquals("[2:101, 1:102, 2:103]", list.toString());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** Keeps every TaskHelper thread busy until the latch is counted down, so a task started meanwhile waits. */
	private static CountDownLatch holdTaskThreads() {
		CountDownLatch hold = new CountDownLatch(1);
		// Ten blocking tasks are queued; each one waits on the same latch.
		for (int i = 0; i < 10; i++) {
			TaskHelper.runInBackground(() -> {
				try {
					hold.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag, so an interrupted waiter ends without hiding
					// the interrupt.
					Thread.currentThread().interrupt();
				}
			});
		}
		return hold;
	}

	/** Logs in to the stand-in PBX as 101 on the login screen, then opens the main screen's contacts tab. */
	private ListView openContactsTab() throws Exception {
		Activity login = Host.launch(new Intent(app, LoginActivity.class));
		type(login, R.id.ed_domain, "localhost");
		type(login, R.id.ed_sip_acc, "101");
		type(login, R.id.ed_password, "pass101");
		login.findViewById(R.id.btn_login).performClick();
		Intent[] next = new Intent[1];
		// A one-element array holds the started intent, because the lambda can only capture an
		// effectively final variable. Login starts the main screen asynchronously.
		waitFor("login opens the main screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The main screen is built from the very intent that login started, and the field is set
		// for the other helpers.
		main = Robolectric.buildActivity(TaldazoActivity.class, next[0]).setup();
		// The third bottom-menu item opens the contacts tab.
		main.get().findViewById(R.id.bottom_menu3).performClick();
		waitFor("the contacts load", () -> main.get().findViewById(R.id.pull_refresh_list) != null
				&& ((ListView) main.get().findViewById(R.id.pull_refresh_list)).getAdapter() != null);
		return main.get().findViewById(R.id.pull_refresh_list);
	}

	private Activity openRow(ListView list, String name) {
		View row = row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Stopping the main screen while the detail is on top lets backToMain restart it later, as
		// a real return would.
		main.pause().stop();
		return Host.follow(main.get());
	}

	/** The new-contact screen as the contacts page's add action opens it. */
	private Activity openNewContact() {
		// Tests that open the editor without visiting the contacts tab have no main screen to
		// stop.
		if (main != null) main.pause().stop();
		return Host.launch(new Intent(app, ContactDetailActivity.class).putExtra("NewSipAdress", (String) null)
				.putExtra("OnNewContact", true));
	}

	private void backToMain() {
		// The restart and resume run the main screen's reload, and settling lets that reload
		// finish.
		main.restart().resume();
		Host.settle();
	}

	private void search(String text) {
		// The search field is opened first; setting its text then starts the filter.
		main.get().findViewById(R.id.iv_search).performClick();
		((EditText) main.get().findViewById(R.id.ed_search)).setText(text);
	}

	private void save(Activity edit) {
		edit.findViewById(R.id.layout_ok).performClick();
		// The editor finishes only after a successful save, so finishing is what marks the save as
		// done.
		waitFor("the contact is saved", edit::isFinishing);
	}

	/** Each visible row as "section-header name" (an empty header where the row opens none). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView header = row.findViewById(R.id.header);
			// A hidden header gives an empty string, so such a row reads with a leading space, for
			// example " Anh".
			String h = header.getVisibility() == View.VISIBLE ? header.getText().toString() : "";
			out.add(h + " " + ((TextView) row.findViewById(R.id.name)).getText());
		}
		return out;
	}

	/**
	 * Only the rows the list currently shows are searched. It returns null when no shown row has
	 * that exact name.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static View numberRow(ViewGroup table, String number) {
		for (int i = 0; i < table.getChildCount(); i++) {
			if (number.equals(((TextView) table.getChildAt(i).findViewById(R.id.numeroOrAddress)).getText().toString())) {
				return table.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + number);
	}

	/** The edit screen's visible number rows, in order. */
	private static List<View> numberRows(Activity edit) {
		ViewGroup table = edit.findViewById(R.id.controls);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Rows that are not visible are skipped, so indexes count only the rows a user sees.
			if (table.getChildAt(i).getVisibility() == View.VISIBLE) out.add(table.getChildAt(i));
		}
		return out;
	}

	private static void chooseKind(View numberRow, int kindItem) {
		numberRow.findViewById(R.id.chooseKind).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's item listener is called directly with the chosen item, just as a tap on that
		// item would call it.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(kindItem));
	}

	private static void clickButton(View root, String label) {
		// Walks the view tree depth first and clicks every Button whose text equals the label, not
		// only the first one.
		if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickButton(((ViewGroup) root).getChildAt(i), label);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) main.get().findViewById(id)).getText().toString();
	}

	private int count(Uri uri, String where) {
		// A null where counts every row under the uri.
		try (Cursor c = app.getContentResolver().query(uri, null, where, null, null)) {
			return c.getCount();
		}
	}

	private long contactId(String name) {
		try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
				"display_name = ?", new String[]{name}, null)) {
			// Fails when no contact has that display name; when several do, the first row's id is
			// returned.
			assertTrue(name + " is saved", c.moveToFirst());
			return c.getLong(0);
		}
	}

	/** The contact's numbers as "number/kind", sorted. */
	private List<String> numbers(long contactId) {
		List<String> out = new ArrayList<>();
		try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE},
				Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, Phone.NUMBER)) {
			while (c.moveToNext()) out.add(c.getString(0) + "/" + c.getInt(1));
		}
		return out;
	}

	/** Runs the app (main looper, background loads, the PBX) until the condition holds. */
	private static void waitFor(String what, java.util.function.BooleanSupplier condition) {
		// At most 100 rounds are run. Each round waits up to 200 ms for the PBX to go idle and
		// then settles the app, after which the test fails with the given message.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean()) return;
			Pbx.awaitIdle(200);
			Host.settle();
		}
		fail(what);
	}
}
