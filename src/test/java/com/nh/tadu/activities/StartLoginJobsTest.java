/*
 * Covers starting the app, logging in and staying registered against the simulated PBX. With no
 * saved account the launcher opens login; a good login registers, starts CallService and is
 * restored by a new MyApp over the same files, so the next start skips login. A wrong or empty
 * password leaves no account. Connectivity broadcasts drop and restore the registration, and the
 * status text on screen and in the service's foreground notification follow its outcome.
 */
package com.nh.tadu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nh.tadu.Application;
import com.nh.tadu.Host;
import com.nh.tadu.JobTestBase;
import com.nh.tadu.MyApp;
import com.nh.tadu.NetworkManager;
import com.nh.tadu.R;
import com.nh.tadu.TaldazoActivity;
import com.nh.tadu.pjsip.CallService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.pjsip.pjsua2.Pbx;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, stay registered. */
public class StartLoginJobsTest extends JobTestBase {

	@Test
	public void freshStartOpensLogin() {
		assertTrue(Host.launch(Host.launcherIntent()) instanceof LoginActivity);
	}

	@Test
	public void goodAccountLogsInAndIsKeptForTheNextStart() throws Exception {
		Activity front = login("101", "pass101");
		assertTrue(front instanceof TaldazoActivity);
		// The success toast, the PBX registration, the OK status on the account and the stored
		// password together show the login went through.
		assertEquals(app.getString(R.string.login_succsess), ShadowToast.getTextOfLatestToast());
		assertTrue(Pbx.isRegistered("101"));
		assertEquals(pjsip_status_code.PJSIP_SC_OK, Application.account.status);
		assertEquals("pass101", Application.getInstance().getDefaultPassword());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CallService.class.getName(), service.getComponent().getClassName());

		// The next start of the app restores the saved account and skips the login.
		Application.app.deinit();
		Application.account = null;
		Application.app = new MyApp();
		Application.app.init(app, app.getFilesDir().getAbsolutePath());
		assertNotNull(Application.account);
		assertTrue(Host.launch(Host.launcherIntent()) instanceof TaldazoActivity);
		assertTrue(Host.until(() -> Pbx.isRegistered("101")));
	}

	@Test
	public void wrongPasswordShowsFailureAndKeepsNoAccount() throws Exception {
		Activity front = login("101", "wrong");
		assertTrue(front instanceof LoginActivity);
		assertEquals(app.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertNull(Application.account);
		assertFalse(Pbx.isRegistered("101"));
	}

	@Test
	public void emptyFieldIsRefusedAndNothingIsSent() throws Exception {
		// Only the password is left empty: that field alone gets the required error, and the
		// screen stays with no account made.
		Activity login = typeLogin(DOMAIN, "101", "");
		Host.settle();
		assertEquals(app.getString(R.string.field_required), ((EditText) login.findViewById(R.id.ed_password)).getError().toString());
		assertNull(((EditText) login.findViewById(R.id.ed_sip_acc)).getError());
		assertFalse(login.isFinishing());
		assertNull(Application.account);
	}

	@Test
	public void registrationFollowsTheNetwork() throws Exception {
		login("101", "pass101");
		// The network manager is one per process: it watches the connectivity service it started with.
		Field field = NetworkManager.class.getDeclaredField("connectivityManager");
		field.setAccessible(true);
		// The manager is private and read by reflection, so setting its shadow's active network is
		// what the network manager sees.
		ConnectivityManager cm = (ConnectivityManager) field.get(NetworkManager.getInstance());
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// No active network plus a DISCONNECTED broadcast must unregister 101.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
		assertTrue(Host.until(() -> !Pbx.isRegistered("101")));

		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// A connected Wi-Fi network set as active and broadcast must register it again.
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
		assertTrue(Host.until(() -> Pbx.isRegistered("101")));
	}

	@Test
	public void statusNotificationAndScreenFollowTheRegistration() throws Exception {
		Activity main = login("101", "pass101");
		// The service is built directly with start id 1 so its last foreground notification can be
		// read.
		CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
		assertEquals(app.getString(R.string.status_connected), text(shadowOf(service).getLastForegroundNotification()));
		TextView status = main.findViewById(R.id.statusText);
		assertEquals(app.getString(R.string.status_connected), status.getText().toString());

		// The PBX stops taking the password: a tap on the status re-registers, and both show the error.
		Pbx.setPassword("101", "changed");
		// The tap re-registers with the stored password, which the PBX now refuses.
		status.performClick();
		assertTrue(Host.until(() -> app.getString(R.string.status_error).equals(status.getText().toString())));
		assertEquals(app.getString(R.string.status_error), text(shadowOf(service).getLastForegroundNotification()));
	}

	/**
	 * Reads the notification's main text; it throws NullPointerException if the notification has
	 * none.
	 */
	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
