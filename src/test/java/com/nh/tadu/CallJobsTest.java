/*
 * Runs the app's calling flows end to end in Robolectric. Each test logs in as extension 101
 * through the base class, then works the dialer, the call screens or the call notification with
 * clicks and synthetic touches. It checks what the screen shows, what Pbx reports for the far
 * extension, the newest CallHistoryTable row and the posted notifications. Static state links the
 * pieces: Application.currentCall tells when a call exists or has ended, DialerFragment.instance()
 * gives the dialer, and the app field comes from JobTestBase.
 */
package com.nh.tadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nh.tadu.contacts.contactLoader.ContactFetcher;
import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.entity.History;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.pjsip.pjsua2.Pbx;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_dtmf_method;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToneGenerator;

/** Dial and call, in-call controls, incoming calls, then the rules under them. */
public class CallJobsTest extends JobTestBase {

	/** The keypad key under root that reads label ("0 +" is the 0 key). */
	private static View key(View root, String label) {
		// findViewsWithText matches content descriptions that contain the label, ignoring case, so
		// the first match in traversal order is taken; with no match get(0) throws.
		ArrayList<View> keys = new ArrayList<>();
		root.findViewsWithText(keys, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return keys.get(0);
	}

	/** Touches and taps the keypad key, as a finger does. */
	private static void press(View root, String label) {
		View k = key(root, label);
		// ACTION_DOWN lets the key's touch handling run before the click; ACTION_CANCEL then ends
		// the gesture without an ACTION_UP, so the tap is counted once by performClick alone.
		k.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		k.performClick();
		k.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
	}

	private static View dialer() {
		// Returns null until the dialer fragment's view exists, so callers use it only after
		// login.
		return DialerFragment.instance().getView();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		// The view found by id is cast to TextView; any other view type throws ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The call screen the last tap started, brought up at once as the phone does (before the PBX answers). */
	private Activity callScreen() {
		// getNextStartedActivity takes the oldest intent the app started and not yet read, so each
		// tap should be followed by one call to this.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(InCallActivity.class.getName(), next.getComponent().getClassName());
		// The activity is built from the started intent so its extras reach it; setup() runs
		// create, start and resume.
		return Robolectric.buildActivity(InCallActivity.class, next).setup().get();
	}

	/** Logs in as 101, types digits on the dialer and taps Call; returns the call screen. */
	private Activity dial(String digits) throws Exception {
		login("101", "pass101");
		// Each character is used as a key label, so only digits, "*" and "#" can be dialled this
		// way.
		for (char c : digits.toCharArray()) press(dialer(), String.valueOf(c));
		dialer().findViewById(R.id.Call).performClick();
		return callScreen();
	}

	private boolean connected(Activity call) throws Exception {
		// Polls until the status label shows the connected text.
		return Host.until(() -> app.getString(R.string.connected_text).equals(text(call, R.id.calling_tv_connect)));
	}

	/** The app's main screen after 102 rang it; returns the screen in front. */
	private Activity rungBy102(Activity main) throws Exception {
		// 102 calls the logged-in 101; the wait ends once the app has taken the call into
		// Application.currentCall.
		Pbx.ring("102");
		assertTrue(Host.until(() -> Application.currentCall != null));
		// Returns the activity that main started for the incoming call.
		return Host.follow(main);
	}

	private static History lastHistory() {
		// The first row of getAllHistory is read as the newest call, which the checks made after
		// each call rely on; the cursor is closed by try-with-resources.
		try (Cursor c = CallHistoryTable.getInstance().getAllHistory()) {
			assertTrue(c.moveToFirst());
			return CallHistoryTable.getInstance().getHistory(c);
		}
	}

	private Notification missedNotification() {
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// A missed-call notification is told apart only by its small icon; null means none was
			// posted.
			if (n.getSmallIcon().getResId() == R.drawable.call_status_missed) return n;
		}
		return null;
	}

	@Test
	public void callToExtensionRingsConnectsAndEndsWithHistoryRow() throws Exception {
		// 102 rings for a while before it answers, so the ringing label can be seen before
		// connect.
		Pbx.setRingTime("102", 2000);
		Activity call = dial("102");
		assertTrue(Host.until(() -> app.getString(R.string.ringing_text).equals(text(call, R.id.calling_tv_connect))));
		// The remote URI is built as sip:<number>@localhost:5060.
		assertEquals("sip:102@localhost:5060", Application.currentCall.getInfo().getRemoteUri());
		assertTrue(connected(call));
		assertEquals("102", text(call, R.id.tv_number));
		assertEquals(View.VISIBLE, call.findViewById(R.id.chrono).getVisibility());
		// The screen opened again a second later keeps counting from the answer.
		Thread.sleep(1100);
		// A second InCallActivity is built with no intent; its chronometer must show at least 1000
		// ms gone after a 1100 ms sleep, so its base comes from the answer time and not from when
		// this screen opened.
		Chronometer timer = (Chronometer) Robolectric.buildActivity(InCallActivity.class).setup().get().findViewById(R.id.chrono);
		assertTrue(SystemClock.elapsedRealtime() - timer.getBase() >= 1000);
		call.findViewById(R.id.btn_end_call).performClick();
		assertTrue(Host.until(() -> Application.currentCall == null));
		assertTrue(call.isFinishing());
		// 102 saw the call end with 200 OK after 101 hung up.
		assertEquals(pjsip_status_code.PJSIP_SC_OK, Pbx.lastEndCode("102"));
		History h = lastHistory();
		assertEquals("102", h.getContactNumber());
		assertEquals("Outgoing", h.getDirection());
		assertFalse(h.getIsmissed());
	}

	@Test
	public void dialerKeysEraseSuggestionAndVideoButtonCall() throws Exception {
		// A recent outgoing call to 102 gives the dialer something to suggest.
		CallHistoryTable.getInstance().insertHistory("c1", "OK", "101", "102", "Outgoing", "", false, "", 3, 1000, "0", "102@localhost", "", "102", false);
		login("101", "pass101");
		TextView field = (TextView) dialer().findViewById(R.id.Adress);
		press(dialer(), "5");
		// A long press on Erase clears the whole field: "5" becomes "".
		dialer().findViewById(R.id.Erase).performLongClick();
		assertEquals("", field.getText().toString());
		press(dialer(), "1");
		press(dialer(), "0");
		// A long press on the 0 key adds "+" instead of "0", so "10" becomes "10+"; a short Erase
		// then drops one character.
		key(dialer(), "0 +").performLongClick();
		assertEquals("10+", field.getText().toString());
		dialer().findViewById(R.id.Erase).performClick();
		assertEquals("10", field.getText().toString());
		// The recent number 102 is suggested; a tap on it fills the field.
		assertTrue(Host.until(() -> {
			// Each poll moves the paused main looper on 300 ms, so work the dialer posted with a
			// delay gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return "102".equals(((TextView) dialer().findViewById(R.id.tv_number)).getText().toString());
		}));
		dialer().findViewById(R.id.layout_headerleft).performClick();
		assertEquals("102", field.getText().toString());
		// The callHotline button dials the field's number, here 102.
		dialer().findViewById(R.id.callHotline).performClick();
		assertTrue(connected(callScreen()));
		assertEquals("sip:102@localhost:5060", Application.currentCall.getInfo().getRemoteUri());
	}

	@Test
	public void suggestionsPutTheRecentContactFirstAndListEveryMatch() throws Exception {
		// Both contacts' numbers contain "090", and so does the unknown number in history, so
		// typing "090" matches three entries.
		FakeContactsProvider.addContact("Anna", null, null, null, null, Phone.TYPE_MOBILE, "0901111");
		FakeContactsProvider.addContact("Binh", null, null, null, null, Phone.TYPE_MOBILE, "0902222");
		CallHistoryTable.getInstance().insertHistory("c1", "OK", "101", "0902222", "Outgoing", "", false, "", 3, 1000, "0", "0902222@localhost", "", "Binh", false);
		CallHistoryTable.getInstance().insertHistory("c2", "OK", "101", "02838222090", "Outgoing", "", false, "", 3, 2000, "0", "02838222090@localhost", "", "", false);
		Activity main = login("101", "pass101");
		main.findViewById(R.id.bottom_menu3).performClick();
		// Waits until the contacts tab has loaded both contacts into ContactFetcher's static
		// search list before going back to type.
		assertTrue(Host.until(() -> ContactFetcher.listContactSearch.size() == 2));
		main.findViewById(R.id.bottom_menu4).performClick();
		// settle lets the tab switch finish before the dialer view is looked up.
		Host.settle();
		for (char c : "090".toCharArray()) press(dialer(), String.valueOf(c));
		// The contact called before comes first; a tap opens the list of every match.
		assertTrue(Host.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return "0902222".equals(((TextView) dialer().findViewById(R.id.tv_number)).getText().toString());
		}));
		dialer().findViewById(R.id.layout_headerleft).performClick();
		Host.settle();
		// Rows are read from the list's children, so only rows laid out on screen are seen.
		ListView list = (ListView) dialer().findViewById(R.id.expandListView);
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i), R.id.name) + " " + text(list.getChildAt(i), R.id.status));
		// Binh, called before, comes first; the contact Anna follows; a number known only from
		// history is shown as Unknown.
		assertEquals("[Binh 0902222, Anna 0901111, Unknown 02838222090]", rows.toString());
	}

	@Test
	public void inCallControlsReachTheFarEnd() throws Exception {
		Activity call = dial("102");
		assertTrue(connected(call));
		call.findViewById(R.id.mute_menu).performClick();
		// Mute shows at the far end as 102's microphone being disconnected, and the button stays
		// selected while muted.
		assertTrue(Host.until(() -> !Pbx.isMicConnected("102")));
		assertTrue(call.findViewById(R.id.mute_menu).isSelected());
		call.findViewById(R.id.mute_menu).performClick();
		assertTrue(Host.until(() -> Pbx.isMicConnected("102")));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		call.findViewById(R.id.speaker_menu).performClick();
		// The speaker button switches the platform speakerphone on and off.
		assertTrue(audio.isSpeakerphoneOn());
		call.findViewById(R.id.speaker_menu).performClick();
		assertFalse(audio.isSpeakerphoneOn());

		call.findViewById(R.id.pause).performClick();
		assertTrue(Host.until(() -> Pbx.isHeld("102")));
		assertTrue(call.findViewById(R.id.pause).isSelected());
		call.findViewById(R.id.pause).performClick();
		// Resuming from hold must also reconnect the microphone, not only clear the hold.
		assertTrue(Host.until(() -> !Pbx.isHeld("102") && Pbx.isMicConnected("102")));

		call.findViewById(R.id.dialer).performClick();
		View keypad = call.findViewById(R.id.numpad);
		assertEquals(View.VISIBLE, call.findViewById(R.id.layout_keypad).getVisibility());
		// Tones recorded earlier are cleared so indexes 0 and 1 are the two presses below.
		ShadowToneGenerator.reset();
		press(keypad, "5");
		press(keypad, "#");
		assertTrue(Host.until(() -> "5#".equals(Pbx.dtmfDigits("102"))));
		// With no dtmf_type set, digits are sent in RFC 2833 form.
		assertEquals(pjsua_dtmf_method.PJSUA_DTMF_METHOD_RFC2833, Pbx.dtmfReceived("102").get(0).method);
		assertEquals("5#", text(call, R.id.addressText));
		// Locally the 5 key plays TONE_DTMF_5 and "#" plays TONE_DTMF_P.
		assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(1).type());
	}

	@Test
	public void incomingCallAnsweredOpensConnectedCallScreen() throws Exception {
		Activity incoming = rungBy102(login("101", "pass101"));
		assertTrue(incoming instanceof IncomingCallActivity);
		assertEquals("102", text(incoming, R.id.incoming_caller_number));
		// A permission dialog cut short hands back empty arrays: the call keeps ringing.
		incoming.onRequestPermissionsResult(290, new String[0], new int[0]);
		assertFalse(incoming.isFinishing());
		incoming.findViewById(R.id.btn_answer).performClick();
		Activity call = Host.follow(incoming);
		assertTrue(call instanceof InCallActivity);
		assertTrue(connected(call));
		assertTrue(Pbx.isMicConnected("102"));
		// 102 ends the answered call; the call screen finishes and history keeps it as incoming,
		// not missed.
		Pbx.hangup("102");
		assertTrue(Host.until(call::isFinishing));
		assertEquals("Incoming", lastHistory().getDirection());
		assertFalse(lastHistory().getIsmissed());
	}

	@Test
	public void incomingCallRejectedEndsWith603() throws Exception {
		Activity incoming = rungBy102(login("101", "pass101"));
		incoming.findViewById(R.id.btn_decline).performClick();
		// Decline ends the call at 102 with 603 Decline, and a declined call is not counted as
		// missed.
		assertTrue(Host.until(() -> Pbx.lastEndCode("102") == pjsip_status_code.PJSIP_SC_DECLINE));
		assertTrue(incoming.isFinishing());
		assertTrue(Host.until(() -> Application.currentCall == null));
		assertFalse(lastHistory().getIsmissed());
	}

	@Test
	public void doNotDisturbAnswersBusy() throws Exception {
		login("101", "pass101");
		// commit() writes the preference at once, before the ring arrives.
		app.getPref().edit().putBoolean(app.getString(R.string.dnd_enable), true).commit();
		Pbx.ring("102");
		// With do-not-disturb on, the app answers 486 Busy Here on its own.
		assertTrue(Host.until(() -> Pbx.lastEndCode("102") == pjsip_status_code.PJSIP_SC_BUSY_HERE));
		// settle runs queued work first, so the absence checks below also cover late work.
		Host.settle();
		assertNull(Application.currentCall);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callerGivingUpIsAMissedCall() throws Exception {
		Activity main = login("101", "pass101");
		Activity incoming = rungBy102(main);
		Pbx.hangup("102");
		assertTrue(Host.until(incoming::isFinishing));
		// The caller giving up before an answer ends with 487 Request Terminated, which on an
		// incoming call makes it missed.
		assertEquals(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED, Pbx.lastEndCode("102"));
		assertTrue(missedNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("102"));
		History h = lastHistory();
		assertTrue(h.getIsmissed());
		assertEquals("Incoming", h.getDirection());
		// The main screen comes back to the front with the badge.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Host.settle();
		assertEquals("1", text(main, R.id.missedCalls));
		assertEquals(View.VISIBLE, main.findViewById(R.id.missedCalls).getVisibility());
	}

	@Test
	public void inTheBackgroundTheNotificationShowsTheCallerAndAnswers() throws Exception {
		Activity main = login("101", "pass101");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// Marking the app's only process as cached makes the app see itself in the background, so
		// it must not start an activity for the ring.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(p));
		Pbx.ring("102");
		assertTrue(Host.until(() -> Application.currentCall != null));
		Host.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		Intent started;
		// Services started earlier are skipped until the BackgroundService intent is found.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!BackgroundService.class.getName().equals(started.getComponent().getClassName()));
		// The service is created from the intent the app started and given onStartCommand with
		// flags 0 and start id 1.
		BackgroundService service = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1).get();
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("102", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification's second action answers; its saved intent is delivered to main as a new
		// intent, as a tap would.
		Intent answer = shadowOf(n.actions[1].actionIntent).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, answer);
		// Without a headset the answered call is on the earpiece.
		assertTrue(Host.until(() -> Pbx.isMicConnected("102")));
		Host.settle();
		// With no headset, the answered call stays on the earpiece.
		assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		Activity call = Host.follow(main);
		assertTrue(call instanceof InCallActivity);
		assertTrue(connected(call));
	}

	@Test
	public void inTheBackgroundTheNotificationRejects() throws Exception {
		Activity main = login("101", "pass101");
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		Pbx.ring("102");
		assertTrue(Host.until(() -> Application.currentCall != null));
		// Here the service is built without the app's intent; its first notification action
		// rejects.
		BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
		Intent reject = shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, reject);
		assertTrue(Host.until(() -> Pbx.lastEndCode("102") == pjsip_status_code.PJSIP_SC_DECLINE));
	}

	@Test
	public void dtmfMethodFollowsTheSetting() throws Exception {
		Activity call = dial("102");
		assertTrue(connected(call));
		call.findViewById(R.id.dialer).performClick();
		// dtmf_type 0 switches sending to SIP INFO.
		app.getPref().edit().putInt("dtmf_type", 0).commit();
		press(call.findViewById(R.id.numpad), "1");
		assertTrue(Host.until(() -> "1".equals(Pbx.dtmfDigits("102"))));
		assertEquals(pjsua_dtmf_method.PJSUA_DTMF_METHOD_SIP_INFO, Pbx.dtmfReceived("102").get(0).method);
		// With dtmf_type -1 no digit is sent; awaitIdle lets anything queued at 102 arrive before
		// it is checked, so the far end still has only "1" while the screen shows "12".
		app.getPref().edit().putInt("dtmf_type", -1).commit();
		press(call.findViewById(R.id.numpad), "2");
		Pbx.awaitIdle();
		assertEquals("1", Pbx.dtmfDigits("102"));
		assertEquals("12", text(call, R.id.addressText));
	}

	@Test
	public void callOnEmptyFieldFillsTheLastNumberThenDialsIt() throws Exception {
		// 103 is newer (2000 against 1000) but incoming, so Call on an empty field fills the last
		// outgoing number, 102.
		CallHistoryTable.getInstance().insertHistory("c1", "OK", "101", "102", "Outgoing", "", false, "", 3, 1000, "0", "102@localhost", "", "102", false);
		CallHistoryTable.getInstance().insertHistory("c2", "OK", "101", "103", "Incoming", "", false, "", 3, 2000, "0", "103@localhost", "", "103", false);
		login("101", "pass101");
		dialer().findViewById(R.id.Call).performClick();
		assertEquals("102", ((TextView) dialer().findViewById(R.id.Adress)).getText().toString());
		// The first tap only fills the field; no call starts until the second tap.
		assertNull(Application.currentCall);
		dialer().findViewById(R.id.Call).performClick();
		assertTrue(connected(callScreen()));
		assertEquals("sip:102@localhost:5060", Application.currentCall.getInfo().getRemoteUri());
	}

	@Test
	public void unknownNumberEndsWithTheFailureShown() throws Exception {
		Activity call = dial("999");
		assertTrue(Host.until(call::isFinishing));
		// An unknown number ends with 404, shown as "Call disconnected: Not Found", and the reason
		// is stored as the history row's status.
		assertEquals("Call disconnected: Not Found", text(call, R.id.calling_tv_connect));
		assertEquals("Not Found", lastHistory().getStatus());
		assertFalse(lastHistory().getIsmissed());
	}

	@Test
	public void cancelledOutgoingCallIsNotMissed() throws Exception {
		// RING_NEVER keeps 102 ringing until 101 cancels.
		Pbx.setRingTime("102", Pbx.RING_NEVER);
		Activity call = dial("102");
		assertTrue(Host.until(() -> app.getString(R.string.ringing_text).equals(text(call, R.id.calling_tv_connect))));
		call.findViewById(R.id.btn_end_call_outgoing).performClick();
		assertTrue(Host.until(() -> Application.currentCall == null));
		// 487 here is the caller's own cancel, so unlike an incoming 487 it is not missed: no
		// notification and a missed count of 0.
		assertEquals(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED, Pbx.lastEndCode("102"));
		assertFalse(lastHistory().getIsmissed());
		assertNull(missedNotification());
		assertEquals(0, CallHistoryTable.getInstance().getMissedCount());
	}
}
