/*
 * Robolectric tests that log in as 101, make calls or write them straight into CallHistoryTable,
 * and then drive the call-history screens of TaldazoActivity. Calls are made in two ways:
 * callAndHangUp and missedFrom go through the Pbx calls, while insert writes a row with a chosen
 * time. Host.follow brings up each screen that a click starts. The helpers read the two history
 * pages back as strings, with rows giving "HEADER name" or "name" for each visible row, so a whole
 * list is compared as one string. UI steps are mostly followed by pass or Host.settle, because
 * list reloads and screen switches run on later turns of the looper.
 */
package com.nh.tadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nh.tadu.databases.tables.CallHistoryTable;
import com.nh.tadu.utils.Constants;
import com.nh.tadu.utils.FileUtils;
import com.nh.tadu.utils.TaldazoDateTimeUtils;
import com.nh.tadu.widgets.AddressText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.pjsip.pjsua2.Pbx;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Call history: the lists, select and delete, the detail, call back; then the rules. */
public class HistoryJobsTest extends JobTestBase {
	/**
	 * The logged-in main screen that each test works on. The helpers badge, openHistory, tab,
	 * history and backToMain all read it, so a test sets it from login before it calls any of
	 * them.
	 */
	private TaldazoActivity main;

	// ---- jobs -------------------------------------------------------------------------------

	@Test
	public void allTabShowsBothCallsAndMissedTabOnlyTheMissedOne() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		callAndHangUp("102");
		openHistory();
		// rows(0) reads page 0, which holds all calls. A day header shows only on the first row of
		// that day.
		assertEquals("[TODAY 102]", rows(0).toString());
		// A call that ends while the list is open shows at once.
		missedFrom("103");
		// The list is newest first, so the missed call from 103 sits above the earlier call to
		// 102.
		assertEquals("[TODAY 103, 102]", rows(0).toString());
		tab(R.id.tab_missed_call);
		// Page 1 holds only missed calls, so the answered call to 102 drops out.
		assertEquals("[TODAY 103]", rows(1).toString());
		// badge reads the missedCalls view only while it is visible, and one unread missed call
		// gives "1".
		assertEquals("1", badge());
	}

	@Test
	public void deletingTwoSelectedRowsLeavesTheRest() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		callAndHangUp("102");
		callAndHangUp("103");
		missedFrom("102");
		openHistory();
		// Each call is its own row, newest first, so 102 appears twice: once for the missed call
		// and once for the oldest outgoing one.
		assertEquals("[TODAY 102, 103, 102]", rows(0).toString());
		ListView list = list(0);
		// The list's children begin with its header views, so the first data row's child index is
		// the header count.
		int first = list.getHeaderViewsCount();
		// A long press starts selection with row 0 selected. The id comes from the adapter at data
		// index 0, not at the child index.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first), first, list.getAdapter().getItemId(0));
		// Once selection has started, a plain click adds the next row, so the label counts 2.
		list.performItemClick(list.getChildAt(first + 1), first + 1, list.getAdapter().getItemId(1));
		assertEquals("Delete (2)", ((TextView) main.findViewById(R.id.tv_edit)).getText().toString());
		// In selection mode, linear_edit deletes the selected rows. pass then lets the list
		// reload.
		main.findViewById(R.id.linear_edit).performClick();
		pass(100);
		// Rows 0 and 1 were the missed 102 and the outgoing 103, so only the oldest call to 102 is
		// left. count(null) confirms a single row in the table, and the badge hides because no
		// missed call remains.
		assertEquals("[TODAY 102]", rows(0).toString());
		assertEquals(1, count(null));
		assertEquals(View.GONE, main.findViewById(R.id.missedCalls).getVisibility());
	}

	@Test
	public void detailListsTheNumbersCallsAndMarksMissedOnesRead() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		callAndHangUp("103");
		callAndHangUp("102");
		missedFrom("103");
		// The call id is read before the detail opens. The notification is keyed by its hashCode,
		// and the test checks later that the notification is gone.
		String missedCallId = callIdOfMissed();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(missedCallId.hashCode()));
		assertEquals("1", badge());
		openHistory();

		// Row 0 is the newest row, the missed call from 103. Its detail groups every call with
		// 103.
		Activity detail = openRow(0);
		assertEquals("103", ((TextView) detail.findViewById(R.id.tv_phone_number)).getText().toString());
		ListView calls = detail.findViewById(R.id.historyDetailList);
		List<String> kinds = new ArrayList<>();
		// Each detail row's time view is collected. Here it shows the kind of call, newest first.
		for (int i = 0; i < calls.getChildCount(); i++) kinds.add(((TextView) calls.getChildAt(i).findViewById(R.id.time)).getText().toString());
		assertEquals("[Missed call, Outgoing call]", kinds.toString());
		// Opening the detail marked 103's missed call as read. The unread count drops to 0 and the
		// notification keyed by the call id is removed.
		assertEquals(0, CallHistoryTable.getInstance().getMissedCount());
		assertNull(shadowOf(nm).getNotification(missedCallId.hashCode()));

		// layout_backPhone finishes the detail. backToMain then resumes main so that the badge
		// reloads.
		detail.findViewById(R.id.layout_backPhone).performClick();
		assertTrue(detail.isFinishing());
		backToMain();
		assertEquals(View.GONE, main.findViewById(R.id.missedCalls).getVisibility());
	}

	@Test
	public void callBackFromTheDetailReachesTheFarEnd() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		missedFrom("102");
		openHistory();
		Activity detail = openRow(0);
		// The ring time is set before any call is placed, so it applies to both buttons tried
		// below.
		Pbx.setRingTime("102", Pbx.RING_NEVER);
		// The audio call-back and the video icon are tried from the same detail screen. Each call
		// must end before the next click.
		for (int button : new int[]{R.id.dialBack, R.id.iv_video_call}) {
			detail.findViewById(button).performClick();
			ringsAndHangsUp(detail, "102");
		}
	}

	@Test
	public void callIconOnARowCallsThatNumber() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		missedFrom("103");
		openHistory();
		Pbx.setRingTime("103", Pbx.RING_NEVER);
		// The first data row sits after the header views. Its layout_icon places the call directly
		// instead of opening the detail.
		list(0).getChildAt(list(0).getHeaderViewsCount()).findViewById(R.id.layout_icon).performClick();
		ringsAndHangsUp(main, "103");
	}

	@Test
	public void hotlineCallIsListedInItsDetailAndCallBackRingsTheHotline() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		callAndHangUp(Constants.hotLine);
		openHistory();
		// The hotline number is listed by the name "Hotline", not by its digits.
		assertEquals("[TODAY Hotline]", rows(0).toString());
		Activity detail = openRow(0);
		// getCount counts the adapter's items rather than the drawn children, so exactly one
		// hotline call is in the detail.
		assertEquals(1, ((ListView) detail.findViewById(R.id.historyDetailList)).getCount());
		Pbx.setRingTime(Constants.hotLine, Pbx.RING_NEVER);
		detail.findViewById(R.id.dialBack).performClick();
		ringsAndHangsUp(detail, Constants.hotLine);
	}

	@Test
	public void recordingsAskForStorageOnceAndARecordPlaysAndPlaysOnAfterASeekPastItsEnd() throws Exception {
		// Storage starts out denied, so the record list must ask for it when it is created.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<ListRecordActivity> records = Robolectric.buildActivity(ListRecordActivity.class).setup();
		Object asked = shadowOf(records.get()).getLastRequestedPermission();
		assertNotNull(asked);
		// Back from the denied request: it is not asked again.
		records.pause().resume();
		// The same last-requested object after the resume means no new request was made.
		assertSame(asked, shadowOf(records.get()).getLastRequestedPermission());

		// An empty file is enough here: ShadowMediaPlayer is given a 2000 ms length for its Uri
		// with no preparation delay, so no real audio is read.
		File record = new File(new File(FileUtils.getTaldazoDir(app, false), ".records"), "101-102.wav");
		record.getParentFile().mkdirs();
		record.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(record)), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The grant followed by a pause and resume lets the screen list the record.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		records.pause().resume();
		((ListView) records.get().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The row tap opens a PlayerDialog. Its MediaPlayer field is private, so the test reads it
		// by reflection.
		PlayerDialog player = (PlayerDialog) ShadowDialog.getLatestDialog();
		MediaPlayer mp = ReflectionHelpers.getField(player, "mediaPlayer");
		// It plays at once, its length shown.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		// A length of 2000 ms is shown as 00:02.
		assertEquals("00:02", ((TextView) player.findViewById(R.id.tv_duration)).getText().toString());
		// Played to its end, then the bar is dragged to the middle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// A stopped player errs on seek and start, as on a phone.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		((SeekBar) player.findViewById(R.id.progressBar)).setProgress(50);
		// Under EMULATE, a seek or start in a state the player does not allow makes the shadow
		// report an error. Reaching STARTED after the seek to 50 means the player got from its
		// finished state back to playing.
		player.seekToProgress();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
	}

	@Test
	public void detailPullToRefreshShowsNewCallsAndLeavingAtOnceIsSafe() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		// An answered call from 2 s ago gives 102 one row before the screen opens.
		insert("102", false, System.currentTimeMillis() - 2000);
		openHistory();
		Activity detail = openRow(0);
		ListView calls = detail.findViewById(R.id.historyDetailList);
		// A missed call is added while the detail is open. Only the refresh below can show it.
		insert("102", true, System.currentTimeMillis());
		refresh(detail);
		// The list the screen shows changes on the main thread only, with its notice.
		Thread.sleep(1500);
		// Real time has passed but the main looper has not run, so the adapter still reports one
		// call.
		assertEquals(1, calls.getAdapter().getCount());
		pass(100);
		// After the looper runs, both calls are drawn as child rows.
		assertEquals(2, calls.getChildCount());
		// A second refresh is started and the screen is destroyed at once. The sleep and pass let
		// the background load finish and run whatever it posts back. The test passes as long as
		// nothing throws.
		refresh(detail);
		detail.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
		Thread.sleep(1500);
		pass(100);
	}

	@Test
	public void returningFromTheDetailShowsTheNewDayHeaders() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		insert("102", false, System.currentTimeMillis());
		openHistory();
		// The detail is closed first. The older call from yesterday is then added while main is
		// still paused.
		openRow(0).findViewById(R.id.layout_backPhone).performClick();
		insert("104", false, dayAt(-1));
		backToMain();
		// The 1100 ms give the list time to reload after the resume.
		pass(1100);
		// dayAt(-1) is noon yesterday, so 104 gets its own YESTERDAY header.
		assertEquals("[TODAY 102, YESTERDAY 104]", rows(0).toString());
	}

	@Test
	public void historyOpenedAgainKeepsOnlyItsTwoPages() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		openHistory();
		// bottom_menu4 leaves history, and history is then opened a second time.
		tab(R.id.bottom_menu4);
		openHistory();
		// Pages could be held by the activity's manager or by the history fragment's child
		// manager, so both lists are searched. A count of two shows the reopened screen added no
		// second set.
		List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
		all.addAll(history().getChildFragmentManager().getFragments());
		int pages = 0;
		for (Fragment f : all) if (f instanceof HistorySlidePageFragment) pages++;
		assertEquals(2, pages);
	}

	@Test
	public void incomingRowDrawnOverAnOutgoingOneShowsNoCharge() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		insert("102", false, System.currentTimeMillis() - 1000);
		insert("102", true, System.currentTimeMillis());
		Bundle args = new Bundle();
		args.putString("SipUri", "102");
		HistoryDetailFragment f = new HistoryDetailFragment();
		f.setArguments(args);
		// The fragment is added straight to main with only a SipUri argument, so its adapter can
		// be driven without the detail activity.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, f).commitNow();
		ListView list = f.getView().findViewById(R.id.historyDetailList);
		// getView is called directly at adapter positions 1 and 2. The asserts take these as the
		// outgoing call and the incoming call.
		View outgoing = list.getAdapter().getView(1, null, list);
		assertEquals("Free", ((TextView) outgoing.findViewById(R.id.consumption)).getText().toString());
		// The outgoing row is passed as convertView so that the adapter reuses it. The charge text
		// must then be cleared rather than keep "Free".
		View incoming = list.getAdapter().getView(2, outgoing, list);
		assertEquals("", ((TextView) incoming.findViewById(R.id.consumption)).getText().toString());
	}

	/** The call placed from the screen opens the in-call screen and rings the number, which then hangs up. */
	private void ringsAndHangsUp(Activity from, String number) throws Exception {
		assertTrue(Host.follow(from) instanceof InCallActivity);
		// A true result from hangup is taken as proof that the call reached this number.
		assertTrue(number + " rings", Pbx.hangup(number));
		// Host.until waits up to ten seconds for the current call to clear.
		assertTrue(Host.until(() -> Application.currentCall == null));
	}

	// ---- rules ------------------------------------------------------------------------------

	@Test
	public void rowsFallUnderTodayYesterdayAndDateHeaders() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		// Four calls are inserted: two today, one second apart, one at noon yesterday, and one
		// five days back.
		long now = System.currentTimeMillis();
		Calendar older = Calendar.getInstance();
		older.add(Calendar.DAY_OF_YEAR, -5);
		insert("102", false, now);
		insert("103", false, now - 1000);
		insert("104", false, dayAt(-1));
		insert("105", false, older.getTimeInMillis());
		openHistory();
		// The older header is built with the app's own date helper and upper-cased, so the
		// expected text matches whatever format the helper uses.
		String date = TaldazoDateTimeUtils.timestampToHumanDate(older).toUpperCase();
		assertEquals("[TODAY 102, 103, YESTERDAY 104, " + date + " 105]", rows(0).toString());
	}

	@Test
	public void unreadMissedCallIsMarkedReadOnesStayInTheMissedTabAndTheBadgeCountsUnread() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		long now = System.currentTimeMillis();
		insert("102", false, now - 3000);
		insert("103", true, now - 2000);
		insert("104", true, now - 1000);
		// updateReadHistory marks 104's missed call as read, while 103 stays unread.
		CallHistoryTable.getInstance().updateReadHistory("104");
		// Resuming main makes the badge reload from the table, which now has one unread missed
		// call.
		backToMain();
		assertEquals("1", badge());
		openHistory();
		assertEquals("[TODAY 104, 103, 102]", rows(0).toString());
		// Only the unread missed row, 103, is bold. The read missed 104 and the outgoing 102 are
		// not.
		assertEquals("[false, true, false]", bold(list(0)).toString());
		tab(R.id.tab_missed_call);
		// Read or unread, both missed calls stay in the missed tab.
		assertEquals("[TODAY 104, 103]", rows(1).toString());
	}

	@Test
	public void emptyListShowsItsTextAndPullToRefreshLoadsNewCalls() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		openHistory();
		TextView empty = page(0).getView().findViewById(R.id.noHistory);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No calls yet", empty.getText().toString());
		insert("102", false, System.currentTimeMillis());
		// Waiting on its own does not reload the list: the new call needs a pull.
		pass(1100);
		assertEquals("[]", rows(0).toString());
		View pull = page(0).getView().findViewById(R.id.pull_refresh_list);
		long t = SystemClock.uptimeMillis();
		// The pull is a drag from y 10 down to 400, with events 50 ms apart, held at 400 and then
		// released.
		float[] ys = {10, 60, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		pass(100);
		assertEquals("[TODAY 102]", rows(0).toString());
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void selectAllTogglesAndLeavingSelectionKeepsEveryRow() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		long now = System.currentTimeMillis();
		insert("102", false, now - 2000);
		insert("103", true, now - 1000);
		openHistory();
		// With nothing selected, linear_edit enters selection mode and shows a count of zero.
		main.findViewById(R.id.linear_edit).performClick();
		TextView count = main.findViewById(R.id.tv_edit);
		assertEquals("Delete (0)", count.getText().toString());
		// ln_checkAll toggles: the first click selects both rows and the second clears them.
		main.findViewById(R.id.ln_checkAll).performClick();
		assertEquals("Delete (2)", count.getText().toString());
		main.findViewById(R.id.ln_checkAll).performClick();
		assertEquals("Delete (0)", count.getText().toString());
		main.findViewById(R.id.ln_checkAll).performClick();
		// With everything selected again, linear_ok leaves selection mode without deleting
		// anything.
		main.findViewById(R.id.linear_ok).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ln_tab).getVisibility());
		// The checkboxes hide again and both rows remain.
		assertEquals(View.GONE, list(0).getChildAt(list(0).getHeaderViewsCount()).findViewById(R.id.cb_selected).getVisibility());
		assertEquals("[TODAY 103, 102]", rows(0).toString());
	}

	@Test
	public void deleteInTheDetailRemovesEveryCallOfThatNumberAndCloses() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		long now = System.currentTimeMillis();
		insert("103", false, now - 3000);
		insert("102", false, now - 2000);
		insert("103", true, now - 1000);
		openHistory();
		// Row 0 is the newest row, the missed call from 103.
		Activity detail = openRow(0);
		detail.findViewById(R.id.layout_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button confirms the delete. settle runs the delete and the finish.
		Host.settle();
		assertTrue(detail.isFinishing());
		// Both calls with 103 are removed, including the older outgoing one, while 102's call is
		// kept.
		assertEquals(0, count("103"));
		assertEquals(1, count("102"));
	}

	@Test
	public void historyOpenedWithExtrasShowsAllCallsOnTheFirstPage() throws Exception {
		main = (TaldazoActivity) login("101", "pass101");
		long now = System.currentTimeMillis();
		insert("102", false, now - 1000);
		insert("103", true, now);
		// GoToHistory opens history straight from the intent, not through the bottom menu. main is
		// replaced so that the helpers read the new screen.
		main = (TaldazoActivity) Host.launch(new Intent(app, TaldazoActivity.class).putExtra("GoToHistory", true));
		pass(600);
		assertEquals("[TODAY 103, 102]", rows(0).toString());
		tab(R.id.tab_missed_call);
		assertEquals("[TODAY 103]", rows(1).toString());
	}

	// ---- helpers -----------------------------------------------------------------------------

	/** Dials ext on the dialer; the far end answers, then hangs up. */
	private void callAndHangUp(String ext) throws Exception {
		((AddressText) main.findViewById(R.id.Adress)).setText(ext);
		main.findViewById(R.id.Call).performClick();
		Host.follow(main);
		// A connected microphone for ext is taken as the far end having answered. Its hangup must
		// then clear currentCall.
		assertTrue(Host.until(() -> Pbx.isMicConnected(ext)));
		Pbx.hangup(ext);
		assertTrue(Host.until(() -> Application.currentCall == null));
		backToMain();
	}

	/** ext rings the app and gives up before an answer. */
	private void missedFrom(String ext) throws Exception {
		Pbx.ring(ext);
		// The incoming call must exist before its screen is brought up.
		assertTrue(Host.until(() -> Application.currentCall != null));
		Activity incoming = Host.follow(main);
		assertTrue(incoming instanceof IncomingCallActivity);
		Pbx.hangup(ext);
		// Hanging up before an answer must close the incoming screen.
		assertTrue(Host.until(incoming::isFinishing));
		backToMain();
	}

	/** The screen in front is gone: the main screen comes back to the front. */
	private void backToMain() {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// main is paused, and then its performResume is called by reflection with a reason string,
		// so its resume runs as it would when the screen in front finishes. settle then runs
		// whatever the resume posted.
		ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		Host.settle();
	}

	private static void insert(String number, boolean missed, long date) {
		// The call id is number@date, so each insert gets its own id. The missed flag selects
		// status Missed or Success, direction Incoming or Outgoing, and the missed column. The
		// remote URI is sip:number@DOMAIN.
		CallHistoryTable.getInstance().insertHistory(number + "@" + date, missed ? "Missed" : "Success", "101", number,
				missed ? "Incoming" : "Outgoing", "", missed, "", missed ? 0 : 5, date, "0", "sip:" + number + "@" + DOMAIN, "", number, false);
	}

	/** Noon of the day offset days from today. */
	private static long dayAt(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		// Noon keeps the time clear of midnight, so today's and yesterday's headers never fall on
		// a day edge.
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTimeInMillis();
	}

	private static int count(String number) {
		// A null number counts all history; otherwise only that number's rows are counted. The
		// cursor is closed before the count is returned.
		Cursor c = number == null ? CallHistoryTable.getInstance().getAllHistory() : CallHistoryTable.getInstance().getHistoryByNumberPhone(number);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String callIdOfMissed() {
		Cursor c = CallHistoryTable.getInstance().getMissedHistory();
		// The first row of the missed history is taken. With one missed call, as in its only
		// caller, that row is the call.
		c.moveToFirst();
		String id = CallHistoryTable.getInstance().getCallId(c);
		c.close();
		return id;
	}

	private String badge() {
		TextView v = main.findViewById(R.id.missedCalls);
		// A hidden badge gives "", so a hidden count never matches "1".
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private void openHistory() throws Exception {
		// bottom_menu2 opens history, and the 600 ms let its pages load.
		main.findViewById(R.id.bottom_menu2).performClick();
		pass(600);
	}

	private void tab(int id) throws Exception {
		main.findViewById(id).performClick();
		pass(600);
	}

	/** Taps the row at index (0 = first call) and returns the detail screen. */
	private Activity openRow(int index) {
		ListView list = list(0);
		int pos = list.getHeaderViewsCount() + index;
		// getChildAt counts only the drawn rows, so the first visible position is subtracted. The
		// item id uses the data index instead.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getAdapter().getItemId(index));
		Activity detail = Host.follow(main);
		assertTrue(detail instanceof HistoryDetailActivity);
		return detail;
	}

	/** Lets ms of the main looper's clock pass, then waits for what it started. */
	private static void pass(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Host.settle();
	}

	/** What a pull on the detail screen's list starts. */
	private static void refresh(Activity detail) {
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(detail.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
	}

	private HistorySimpleFragment history() {
		// The history fragment is found by the tag made from FragmentsAvailable.HISTORY.
		return (HistorySimpleFragment) main.getSupportFragmentManager().findFragmentByTag(FragmentsAvailable.HISTORY.toString());
	}

	private HistorySlidePageFragment page(int n) {
		for (Fragment f : history().getChildFragmentManager().getFragments()) {
			// Pages are told apart by their "page" argument. If none matches the result is null,
			// and list(n) would then throw.
			if (f instanceof HistorySlidePageFragment && f.getArguments().getInt("page") == n) return (HistorySlidePageFragment) f;
		}
		return null;
	}

	private ListView list(int n) {
		return (ListView) page(n).getView().findViewById(android.R.id.list);
	}

	/** Each row as "HEADER name" (header only where shown) or "name". */
	private List<String> rows(int n) {
		ListView list = list(n);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = row.findViewById(R.id.sipUri);
			// Children without a sipUri view, such as header views, are skipped.
			if (name == null) continue;
			TextView sep = row.findViewById(R.id.separator);
			out.add((sep.getVisibility() == View.VISIBLE ? sep.getText() + " " : "") + name.getText());
		}
		return out;
	}

	private static List<Boolean> bold(ListView list) {
		List<Boolean> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			// Counting starts after the header views. A null typeface counts as not bold.
			Typeface t = ((TextView) list.getChildAt(i).findViewById(R.id.sipUri)).getTypeface();
			out.add(t != null && (t.getStyle() & Typeface.BOLD) != 0);
		}
		return out;
	}
}
