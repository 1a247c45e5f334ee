/*
 * Drives the More tab and the settings screens end to end under Robolectric, asserting what each
 * user action leaves in the preferences, in the SIP account config, in the codec table or on the
 * simulated PBX. The helpers chain: moreTab logs in and switches tab, settings follows the
 * settings row into a SettingActivity, open taps a row inside whatever fragment fills the
 * container and returns the next one, and tap clicks a preference in a list by key or title. Every
 * step calls Host.settle so posted work runs before anything is asserted. State is shared through
 * statics such as Application.app, Application.account, Application.currentCall and MyApp.ep, and
 * restartApp rebuilds the app over the same files to check that choices persist.
 */
package com.nh.tadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kyleduo.switchbutton.SwitchButton;
import com.nh.tadu.SharePrefs.FirebasePref;
import com.nh.tadu.activities.LoginActivity;
import com.nh.tadu.api.RestApi;
import com.nh.tadu.enums.DtmfType;
import com.nh.tadu.pjsip.CallService;
import com.nh.tadu.setting.AccountSettingFragment;
import com.nh.tadu.setting.InfoActivity;
import com.nh.tadu.setting.IntroductionActivity;
import com.nh.tadu.setting.PolicyActivity;
import com.nh.tadu.setting.PreferencesListFragment;
import com.nh.tadu.setting.QrCodeActivity;
import com.nh.tadu.setting.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Pbx;
import org.pjsip.pjsua2.pjsua_ipv6_use;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The More tab and the settings screens. */
public class MoreSettingsJobsTest extends JobTestBase {

	/** Logs in as 101 and opens the More tab. */
	private Activity moreTab() throws Exception {
		// Account 101 with pass101 is the login the tests assume, and settle lets the tab switch
		// run before the caller looks up views in main.
		Activity main = login("101", "pass101");
		main.findViewById(R.id.bottom_menu5).performClick();
		Host.settle();
		return main;
	}

	/** Opens the settings from the More tab. */
	private SettingActivity settings() throws Exception {
		Activity main = moreTab();
		main.findViewById(R.id.app_setting_row).performClick();
		// Host.follow resolves the activity the click started; the cast throws if the settings row
		// leads anywhere but a SettingActivity or a subclass.
		return (SettingActivity) Host.follow(main);
	}

	/** Taps a row of the screen showing and returns the screen it leads to. */
	private static Fragment open(SettingActivity s, int row) {
		// The click goes to the fragment on show, so calls chain: open(s, A) then open(s, B) taps
		// B inside the screen A led to. current is read again after settle so the result is the
		// fragment the click put in place, not the one tapped.
		current(s).getView().findViewById(row).performClick();
		Host.settle();
		return current(s);
	}

	/**
	 * The fragment in fragmentContainer is the screen on show; this is null when the container is
	 * empty.
	 */
	private static Fragment current(SettingActivity s) {
		return s.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Taps the preference with this title or key in a preference screen's list. */
	private static Preference tap(Fragment screen, String titleOrKey) {
		// Preference screens here have a ListView as their root, so a fragment with any other root
		// throws ClassCastException. An item matches on its key or on its title text, and the
		// first match in list order wins. performItemClick with a null view is what fires the
		// preference's own click handling.
		ListView list = (ListView) screen.getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && (titleOrKey.equals(((Preference) item).getKey())
					|| titleOrKey.equals(String.valueOf(((Preference) item).getTitle())))) {
				list.performItemClick(null, i, i);
				Host.settle();
				return (Preference) item;
			}
		}
		// A renamed key or title fails loudly here rather than leaving the test silently tapping
		// nothing.
		throw new AssertionError("no preference " + titleOrKey);
	}

	/**
	 * Scans the endpoint's live codec table by id; the tests read a priority of 0 as a disabled
	 * codec.
	 */
	private static short priority(String codec) throws Exception {
		CodecInfoVector v = MyApp.ep.codecEnum();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i).getCodecId().equals(codec)) return v.get(i).getPriority();
		}
		throw new AssertionError("no codec " + codec);
	}

	/** Starts the app again in the same files, as a new process would. */
	private void restartApp() {
		// The old instance is torn down before a new MyApp is initialised over the same files
		// directory, so anything the new one holds must have been read back from storage.
		Application.app.deinit();
		Application.app = new MyApp();
		Application.app.init(app, app.getFilesDir().getAbsolutePath());
	}

	// ---- the jobs -----------------------------------------------------------------------------

	@Test
	public void headerShowsTheAccountAndDoNotDisturbTurnsCallsAway() throws Exception {
		Activity main = moreTab();
		// The header line is the formatted ext_number_profile resource with 101, and the full-name
		// field shows the extension because no other name is set.
		assertTrue(Host.texts(main.findViewById(R.id.rl_account_info)).contains(app.getString(R.string.ext_number_profile, "101")));
		assertEquals("101", ((TextView) main.findViewById(R.id.tv_fullName)).getText().toString());
		SwitchButton dnd = main.findViewById(R.id.sb_dnd);
		assertFalse(dnd.isChecked());

		// A click on the whole row, not on the switch, toggles do-not-disturb.
		main.findViewById(R.id.ln_dnd).performClick();
		assertTrue(dnd.isChecked());
		// With do-not-disturb on, the ring from 102 must leave no current call, and hangup for 102
		// is expected to report false.
		Pbx.ring("102");
		Pbx.awaitIdle();
		Host.settle();
		assertNull(Application.currentCall);
		assertFalse(Pbx.hangup("102"));

		main.findViewById(R.id.ln_dnd).performClick();
		assertFalse(dnd.isChecked());
		Pbx.ring("102");
		// After turning it off, the same ring must produce a current call; the test asserts on
		// what Host.until returns.
		assertTrue(Host.until(() -> Application.currentCall != null));
	}

	@Test
	public void feedbackIntroductionAndAppInfoOpen() throws Exception {
		Activity main = moreTab();
		main.findViewById(R.id.feedback_row).performClick();
		// Feedback is expected to open the store page for this package through an ACTION_VIEW
		// market URI.
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

		main.findViewById(R.id.introduction_row).performClick();
		assertTrue(Host.follow(main) instanceof IntroductionActivity);

		main.findViewById(R.id.app_info_row).performClick();
		Activity info = Host.follow(main);
		assertTrue(info instanceof InfoActivity);
		List<String> texts = Host.texts(info.getWindow().getDecorView());
		// Both lines are the formatted resources filled with fixed build values, so they change
		// whenever the version or release values do.
		assertTrue(texts.contains(app.getString(R.string.version_text, "1.0.0(3)")));
		assertTrue(texts.contains(app.getString(R.string.release_date, "24/07/2020")));
		// The store can't be reached here: the check ends as the code ends every failure.
		info.findViewById(R.id.tv_check_update).performClick();
		assertTrue(Host.until(() -> ShadowToast.getLatestToast() != null
				&& app.getString(R.string.no_update_version).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void policyOpensTheTermsAndTheirPages() throws Exception {
		Activity main = moreTab();
		main.findViewById(R.id.policy_row).performClick();
		// PolicyActivity is cast to SettingActivity, so open and current work on it; the same
		// title view is read again after the tap, showing the title changes in place.
		SettingActivity policy = (SettingActivity) Host.follow(main);
		assertTrue(policy instanceof PolicyActivity);
		TextView title = policy.findViewById(R.id.tv_phone_title);
		assertEquals(app.getString(R.string.terms_conditions), title.getText().toString());
		open(policy, R.id.privacy_row);
		assertEquals(app.getString(R.string.privacy_terms), title.getText().toString());
		assertNotNull(current(policy).getView().findViewById(R.id.webView));
	}

	@Test
	public void pickedRingtoneIsStoredAndRings() throws Exception {
		Activity main = moreTab();
		main.findViewById(R.id.ringtone_row).performClick();
		Activity picker = Host.follow(main);
		String tone = "content://media/internal/audio/media/7";
		// Robolectric's media player shadow has to have an entry for a data source before it can
		// use it; this one gives 1000 ms of duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The picker gets the result the system ringtone picker would send; it must finish and
		// store the URI string under pref_audio_ringtone.
		shadowOf(picker).receiveResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(tone)));
		assertTrue(picker.isFinishing());
		assertEquals(tone, app.getPref().getString(app.getString(R.string.pref_audio_ringtone), null));

		Pbx.ring("102");
		assertTrue(Host.until(() -> Application.currentCall != null));
		// ringtonePlayer is private and reached by reflection, so renaming that field breaks this
		// test.
		Field f = Application.class.getDeclaredField("ringtonePlayer");
		f.setAccessible(true);
		// The player started for the incoming call must be in STARTED state with the picked tone
		// as its source.
		ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(app));
		assertEquals(DataSource.toDataSource(tone), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void logoutKeepsThePushTokenAndStartsAgainAtLogin() throws Exception {
		Activity main = moreTab();
		main.findViewById(R.id.logout_row).performClick();
		// A one-element array lets the security manager write the exit status back; -1 means no
		// exit has been seen.
		final int[] exit = {-1};
		// Exit requests reach checkPermission as "exitVM.<status>"; substring(7) skips the seven
		// characters of "exitVM.", so "exitVM.0" gives 0. Throwing stops the JVM from exiting, and
		// every other permission is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
				if (p.getName().startsWith("exitVM.")) {
					exit[0] = Integer.parseInt(p.getName().substring(7));
					throw new SecurityException(p.getName());
				}
			}
		});
		// If the exit runs during the click, the SecurityException surfaces from performClick; if
		// it runs later, Host.until waits for the status to be recorded.
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
			Host.until(() -> exit[0] >= 0);
		} catch (SecurityException e) {
			// System.exit(0), stopped here
		} finally {
			// The manager is removed in finally so later tests run with none installed, even if
			// the click throws something else.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
		// Logout must stop CallService, drop the account and unregister 101 on the PBX.
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(Application.account);
		assertFalse(Pbx.isRegistered("101"));
		// The default user name is cleared, while the remember-username preference still holds
		// 101.
		assertEquals("", app.getDefaultUserName());
		assertEquals("101", app.getPref().getString(app.getString(R.string.pref_remember_username_key), null));
		// Offline Firebase has no token: both stores hold what it gave.
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, app.getPref().getString(app.getString(R.string.push_reg_id_key), null));
		assertEquals(token, new FirebasePref(app).pref.getString(app.getString(R.string.push_reg_id_key), null));
		// The app asks to start again, and the intent it started must open the login screen.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertTrue(Host.launch(restart) instanceof LoginActivity);
	}

	@Test
	public void networkChoicesGoIntoTheAccountAndSurviveARestart() throws Exception {
		SettingActivity s = settings();
		Fragment network = open(s, R.id.network_row);
		// Each tap flips a checkbox once, so the asserts require both options to start off.
		tap(network, app.getString(R.string.pref_ipv6_key));
		tap(network, app.getString(R.string.pref_ice_enable_key));
		assertEquals(pjsua_ipv6_use.PJSUA_IPV6_ENABLED, Application.account.cfg.getMediaConfig().getIpv6Use());
		assertTrue(Application.account.cfg.getNatConfig().getIceEnabled());
		assertTrue(app.getPref().getBoolean(app.getString(R.string.pref_ipv6_key), false));

		// After the rebuild the account config must carry both options again, so they are
		// re-applied from stored preferences.
		restartApp();
		assertEquals(pjsua_ipv6_use.PJSUA_IPV6_ENABLED, Application.account.cfg.getMediaConfig().getIpv6Use());
		assertTrue(Application.account.cfg.getNatConfig().getIceEnabled());
	}

	@Test
	public void codecUntickedIsDisabledAndTickedGetsItsPriorityAgain() throws Exception {
		SettingActivity s = settings();
		Fragment codecs = open(s, R.id.codecs_row);
		// The first tap unticks opus: its priority drops to 0 and "codec_opus/48000/2" is stored
		// false; reading with default true makes a missing key fail.
		tap(codecs, "opus/48000/2");
		assertEquals(0, priority("opus/48000/2"));
		assertFalse(app.getPref().getBoolean("codec_opus/48000/2", true));
		restartApp();
		// The restart keeps the codec disabled, so the stored flag is re-applied to the new
		// endpoint. The same fragment is tapped again afterwards.
		assertEquals(0, priority("opus/48000/2"));

		tap(codecs, "opus/48000/2");
		// Ticking it back gives it priority 128, not the value it held before.
		assertEquals(128, priority("opus/48000/2"));
	}

	@Test
	public void backgroundModeIsSavedRestartsTheServiceAndDrivesTheAlarm() throws Exception {
		SettingActivity s = settings();
		// The service started at login is created and started here, so CallService.getInstance has
		// a running instance whose self-stop can be checked.
		Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Fragment screen = open(s, R.id.app_setting_row);
		String key = app.getString(R.string.pref_background_mode_key);

		// The loop turns background mode off, then on, since each tap flips it. The stored flag is
		// read with the opposite default so a missing value fails.
		for (boolean on : new boolean[] {false, true}) {
			CallService old = CallService.getInstance();
			// Clearing the queue makes getNextStartedService return the restart caused by this
			// tap, not an earlier start.
			shadowOf(app).clearStartedServices();
			tap(screen, key);
			assertEquals(on, app.getPref().getBoolean(app.getString(R.string.pref_background_mode_pref), !on));
			// The tap makes the running service stop itself and start a new one, built here with
			// start id 2.
			assertTrue(shadowOf(old).isStoppedBySelf());
			Intent restart = shadowOf(app).getNextStartedService();
			assertEquals(CallService.class.getName(), restart.getComponent().getClassName());
			Robolectric.buildService(CallService.class, restart).create().startCommand(0, 2);
			// The restarted service arms the alarm at once; when it fires it re-arms or stops.
			alarms.getNextScheduledAlarm().operation.send();
			Host.settle();
			ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
			assertEquals(on, next != null);
			// When on, the next alarm must lie more than 170000 ms, that is 170 s, past the
			// current time.
			if (on) assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + 170000L);
		}
	}

	@Test
	public void languageChoiceChangesTheTexts() throws Exception {
		SettingActivity s = settings();
		open(s, R.id.lang_setting_row);
		// The choice is stored in the Taldazo preferences, not the default ones; a newly launched
		// SettingActivity is used to see texts built from it.
		current(s).getView().findViewById(R.id.ln_vi).performClick();
		assertEquals("vi", app.getTaldazoPref().getString(app.getString(R.string.pref_language_key), null));
		SettingActivity vi = (SettingActivity) Host.launch(new Intent(app, SettingActivity.class));
		// The title is expected to read "Cài đặt" under "vi".
		assertEquals("Cài đặt", ((TextView) vi.findViewById(R.id.tv_phone_title)).getText().toString());

		open(vi, R.id.lang_setting_row);
		current(vi).getView().findViewById(R.id.ln_en).performClick();
		SettingActivity en = (SettingActivity) Host.launch(new Intent(app, SettingActivity.class));
		assertEquals("Settings", ((TextView) en.findViewById(R.id.tv_phone_title)).getText().toString());
	}

	@Test
	public void dtmfChoiceIsSavedAndShownOnTheFeatures() throws Exception {
		SettingActivity s = settings();
		Fragment features = open(s, R.id.feature_row);
		TextView shown = features.getView().findViewById(R.id.tv_dtmf);
		// RFC2833 is shown before any choice; the stored dtmf_type is read with default 1.
		assertEquals("RFC2833", shown.getText().toString());
		// open returns the DTMF screen, and the tap on ln_sip_info stores SIP_INFO's int value.
		open(s, R.id.dtfm_row).getView().findViewById(R.id.ln_sip_info).performClick();
		assertEquals(DtmfType.SIP_INFO.intValue, app.getPref().getInt("dtmf_type", 1));
		// Back returns to the features screen, and the label is read from the current fragment
		// because that screen's views are built again.
		s.findViewById(R.id.layout_backPhone).performClick();
		Host.settle();
		assertEquals("SIP_INFO", ((TextView) current(s).getView().findViewById(R.id.tv_dtmf)).getText().toString());
	}

	@Test
	public void notificationsScreenOpensTheSystemSettings() throws Exception {
		SettingActivity s = settings();
		Fragment noti = open(s, R.id.noti_setting_row);
		// The notifications screen's first child is a TextView with the app name; tapping it must
		// open the system notification settings for this package.
		TextView first = (TextView) ((android.view.ViewGroup) noti.getView()).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), first.getText().toString());
		first.performClick();
		Intent sys = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, sys.getAction());
		assertEquals(app.getPackageName(), sys.getStringExtra(Settings.EXTRA_APP_PACKAGE));
	}

	@Test
	public void passwordChangeIsRefusedOrAcceptedAndTheNewOneRegisters() throws Exception {
		// A local REST server is started, its base URL written to api_base_url, and RestApi's
		// static instance cleared by reflection so the next call builds a client for that URL.
		pbx.rest.RestServer server = new pbx.rest.RestServer(0);
		try {
			app.getPref().edit().putString("api_base_url", server.getBaseUrl()).commit();
			Field instance = RestApi.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			SettingActivity s = settings();
			open(s, R.id.acc_setting_row);
			Fragment form = open(s, R.id.change_password_row);
			EditText current = form.getView().findViewById(R.id.et_password);
			EditText fresh = form.getView().findViewById(R.id.et_new_pass);
			EditText confirm = form.getView().findViewById(R.id.et_confirm_pass);

			// Saving with every field empty marks the current-password field as required.
			form.getView().findViewById(R.id.btn_save).performClick();
			assertEquals(app.getString(R.string.field_required), String.valueOf(current.getError()));
			current.setText("pass101");
			fresh.setText("new101");
			// The confirmation differs from the new password by one character, so the mismatch
			// error goes on the confirm field.
			confirm.setText("new10");
			form.getView().findViewById(R.id.btn_save).performClick();
			assertEquals(app.getString(R.string.wizard_passwords_unmatched), String.valueOf(confirm.getError()));

			current.setText("wrong");
			confirm.setText("new101");
			// The toast record is reset so the wait below sees a toast raised by this save only.
			ShadowToast.reset();
			form.getView().findViewById(R.id.btn_save).performClick();
			assertTrue(Host.until(() -> ShadowToast.getLatestToast() != null));
			// The server's refusal text is shown as it is, and the PBX still accepts the old
			// password.
			assertEquals("Wrong current password", ShadowToast.getTextOfLatestToast());
			assertTrue(Pbx.checkPassword("101", "pass101"));

			current.setText("pass101");
			form.getView().findViewById(R.id.btn_save).performClick();
			// With the right current password the save succeeds and the new password becomes the
			// stored default.
			assertTrue(Host.until(() -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast())));
			assertEquals("new101", app.getDefaultPassword());

			// The next login: the old password is refused, the new one registers.
			Application.app.clearAccount();
			// clearAccount then saveAccount drop the current account before the next two logins.
			Application.app.saveAccount();
			assertFalse(login("101", "pass101") instanceof TaldazoActivity);
			assertTrue(login("101", "new101") instanceof TaldazoActivity);
			assertTrue(Pbx.isRegistered("101"));
		} finally {
			// The server is stopped in finally even when an assertion fails.
			server.stop();
		}
	}

	/** Reads the picture itself, as Android does (Robolectric's own hands back a blank one). */
	@Implements(MediaStore.Images.Media.class)
	public static class PictureReader {
		/**
		 * Replaces MediaStore.Images.Media.getBitmap in the tests that name this shadow: it
		 * decodes the real stream, so a file that is no picture gives null. The stream is closed
		 * by try-with-resources.
		 */
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = PictureReader.class)
	public void qrCodeFillsTheSetupAndSaveStoresIt() throws Exception {
		SettingActivity s = settings();
		open(s, R.id.acc_setting_row);
		Fragment setup = open(s, R.id.setup_row);
		EditText prefix = setup.getView().findViewById(R.id.et_prefix);
		// An empty prefix makes save fail with the required-field error.
		prefix.setText("");
		setup.getView().findViewById(R.id.btn_save).performClick();
		assertEquals(app.getString(R.string.field_required), String.valueOf(prefix.getError()));

		s.findViewById(R.id.layout_qr).performClick();
		Activity qr = Host.follow(s);
		assertTrue(qr instanceof QrCodeActivity);
		// The QR code holds "prefix/username/password" as three parts split by '/'; its 300 by 300
		// matrix is painted pixel by pixel, black for set modules and white otherwise. NATIVE
		// graphics mode lets the bitmap keep real pixels and compress to a PNG.
		BitMatrix m = new QRCodeWriter().encode("abcde/102/pass102", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		File png = new File(app.getCacheDir(), "qr.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The PNG is returned as the picked image; the QR screen must decode it and finish.
		shadowOf(qr).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		assertTrue(Host.until(qr::isFinishing));
		// The finished screen's result code and intent are handed to s by the test, which fills
		// the setup form.
		shadowOf(s).receiveResult(new Intent(s, QrCodeActivity.class), shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertEquals("abcde", prefix.getText().toString());
		assertEquals("102", ((EditText) setup.getView().findViewById(R.id.et_username)).getText().toString());

		// Saving stores all three parts: the prefix as service name, then the user name and
		// password.
		setup.getView().findViewById(R.id.btn_save).performClick();
		assertEquals("abcde", app.getServiceName());
		assertEquals("102", app.getDefaultUserName());
		assertEquals("pass102", app.getDefaultPassword());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = PictureReader.class)
	public void qrFromAPictureWithoutCodeOrPathEndsCancelled() throws Exception {
		// The file holds plain text, not a picture, and is served through the app's FileProvider
		// under the authority package name plus ".provider".
		File bad = new File(app.getFilesDir(), "nh/bad.png");
		bad.getParentFile().mkdirs();
		java.nio.file.Files.write(bad.toPath(), "no picture".getBytes());
		Activity qr = Host.launch(new Intent(app, QrCodeActivity.class));
		shadowOf(qr).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", bad)));
		assertTrue(Host.until(qr::isFinishing));
		// The decode yields no code, so the QR screen finishes cancelled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
	}

	@Test
	public void accountSettingsOpenForAnIndexAndACancelledCameraRequestPasses() throws Exception {
		SettingActivity s = settings();
		// Request code 2 with empty arrays stands for a cancelled camera request and must not
		// throw.
		s.onRequestPermissionsResult(2, new String[0], new int[0]);
		// Index 0 opens the account settings screen.
		s.displayAccountSettings(0);
		Host.settle();
		assertTrue(current(s) instanceof AccountSettingFragment);
	}

	// ---- the rules ----------------------------------------------------------------------------

	@Test
	public void tickedCodecsRankPcmuThenPcmaThenTheRest() throws Exception {
		Fragment codecs = open(settings(), R.id.codecs_row);
		// Each codec is tapped twice, unticked then ticked, so it ends ticked and gets its rank
		// from the ticking rule.
		for (String c : new String[] {"PCMU/8000/1", "PCMA/8000/1", "GSM/8000/1"}) {
			tap(codecs, c);
			tap(codecs, c);
		}
		// PCMU ranks at PRIORITY_MAX - 1 and PCMA at PRIORITY_MAX - 2, while any other ticked
		// codec gets 128.
		assertEquals(CodecPriority.PRIORITY_MAX - 1, priority("PCMU/8000/1"));
		assertEquals(CodecPriority.PRIORITY_MAX - 2, priority("PCMA/8000/1"));
		assertEquals(128, priority("GSM/8000/1"));
		// The endpoint's table lists codecs by priority, so PCMU comes first.
		CodecInfo first = MyApp.ep.codecEnum().get(0);
		assertEquals("PCMU/8000/1", first.getCodecId());
	}

	@Test
	public void dtmfCodesMapToTheirMethods() {
		// Codes 1, 0 and -1 map to RFC2833, SIP_INFO and DISABLE; any other code, such as 2, gives
		// null.
		assertEquals(DtmfType.RFC2833, DtmfType.forCode(1));
		assertEquals(DtmfType.SIP_INFO, DtmfType.forCode(0));
		assertEquals(DtmfType.DISABLE, DtmfType.forCode(-1));
		assertNull(DtmfType.forCode(2));
	}

	@Test
	public void languageChoiceIsReadBack() {
		// Each call reads the stored language afresh: English by default, "vi" gives "Cài đặt",
		// and "en" brings "Settings" back.
		assertEquals("Settings", Application.getLocalizedContext(app).getString(R.string.menu_settings));
		app.getTaldazoPref().edit().putString(app.getString(R.string.pref_language_key), "vi").commit();
		assertEquals("Cài đặt", Application.getLocalizedContext(app).getString(R.string.menu_settings));
		app.getTaldazoPref().edit().putString(app.getString(R.string.pref_language_key), "en").commit();
		assertEquals("Settings", Application.getLocalizedContext(app).getString(R.string.menu_settings));
	}
}
