/*
 * Robolectric tests of TaldazoActivity and what surrounds it: bottom-tab switching, tel: and
 * custom call intents, answering from an answer action, the state with no account, the actions of
 * the notification with id 2 during a call, and storing a new push token. Each test drives screens
 * through Host and checks the call through Application.currentCall and Pbx.
 */
package com.nh.tadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nh.tadu.SharePrefs.FirebasePref;
import com.nh.tadu.firebase.MyFirebaseMessagingService;

import org.junit.Test;
import org.pjsip.pjsua2.Pbx;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen, the in-call notification and push. */
public class MainScreenJobsTest extends JobTestBase {

	/**
	 * The result is true only when a fragment tagged with the tab's name exists and is visible, so
	 * a fragment that is still held but hidden fails.
	 */
	private static boolean shows(Activity main, FragmentsAvailable tab) {
		Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tab.toString());
		return f != null && f.isVisible();
	}

	@Test
	public void bottomTabsSwitchScreensFromTheDialer() throws Exception {
		Activity main = login("101", "pass101");
		assertTrue(shows(main, FragmentsAvailable.DIALER));
		// The two arrays pair up by index. The last click, bottom_menu4, returns to the dialer.
		int[] menus = {R.id.bottom_menu2, R.id.bottom_menu3, R.id.bottom_menu5, R.id.bottom_menu4};
		FragmentsAvailable[] tabs = {FragmentsAvailable.HISTORY, FragmentsAvailable.CONTACTS, FragmentsAvailable.MORE, FragmentsAvailable.DIALER};
		for (int i = 0; i < menus.length; i++) {
			main.findViewById(menus[i]).performClick();
			Host.settle();
			assertTrue(tabs[i].toString(), shows(main, tabs[i]));
		}
	}

	@Test
	public void telIntentsDialOrFillTheDialer() throws Exception {
		login("101", "pass101");
		// ACTION_DIAL only fills the address field. No call is checked for here.
		Activity dial = Host.launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:103")).setClass(app, TaldazoActivity.class));
		assertEquals("103", ((EditText) dial.findViewById(R.id.Adress)).getText().toString());

		Host.launch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:102")).setClass(app, TaldazoActivity.class));
		// ACTION_CALL places the call. The test waits for the CONFIRMED state and a remote URI
		// naming 102.
		assertTrue(Host.until(() -> Application.currentCall != null
				&& Application.currentCall.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED));
		assertTrue(Application.currentCall.getInfo().getRemoteUri().contains("sip:102@"));
		assertTrue(Pbx.isMicConnected("102"));
	}

	@Test
	public void callActionWithANumberDialsIt() throws Exception {
		Activity main = login("101", "pass101");
		// The custom action_call intent with a call_number extra reaches the running screen
		// through onNewIntent.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent("action_call").putExtra("call_number", "102"));
		assertTrue(Host.until(() -> Application.currentCall != null && Pbx.isMicConnected("102")));
	}

	@Test
	public void answeredFromTheNotificationTheCallIsAnsweredOnce() throws Exception {
		login("101", "pass101");
		Pbx.ring("102");
		assertTrue(Host.until(() -> Application.currentCall != null));
		Host.settle();
		while (shadowOf(app).getNextStartedActivity() != null) ;
		// The activities started by the ring were drained just before, so follow brings up only
		// what action_answer starts.
		ActivityController<TaldazoActivity> main = Robolectric.buildActivity(TaldazoActivity.class,
				new Intent(app, TaldazoActivity.class).setAction("action_answer")).setup();
		assertTrue(Host.follow(main.get()) instanceof InCallActivity);
		// Back on the main screen during the call: no second answer, no second call screen.
		main.pause().resume();
		Host.settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void mainScreenWithoutAnAccountSaysSo() {
		Activity main = Host.launch(new Intent(app, TaldazoActivity.class));
		// With no login there is no account, so the status text shows no_account_text. The click
		// only has to not throw.
		assertEquals(app.getString(R.string.no_account_text), ((TextView) main.findViewById(R.id.statusText)).getText().toString());
		main.findViewById(R.id.statusText).performClick();
	}

	@Test
	public void inCallNotificationEndsAndMutesTheCall() throws Exception {
		login("101", "pass101");
		Host.launch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:102")).setClass(app, TaldazoActivity.class));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 2 is awaited and must carry two actions.
		assertTrue(Host.until(() -> shadowOf(nm).getNotification(2) != null));
		Notification.Action[] actions = shadowOf(nm).getNotification(2).actions;
		assertEquals(2, actions.length);

		// actions[1] has to disconnect 102's microphone. actions[0] then ends the call and removes
		// the notification.
		actions[1].actionIntent.send();
		assertTrue(Host.until(() -> !Pbx.isMicConnected("102")));
		actions[0].actionIntent.send();
		assertTrue(Host.until(() -> Application.currentCall == null));
		assertNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void newPushTokenIsStored() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// onNewToken is called directly on a created service. The token is then read back from
		// FirebasePref under push_reg_id_key.
		service.onNewToken("token-1");
		assertEquals("token-1", new FirebasePref(app).pref.getString(app.getString(R.string.push_reg_id_key), null));
	}
}
