package com.nh.tadu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Pbx;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The phone as each job test finds it: a fresh install with its providers, permissions granted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {
	/** The PBX of the pjsua2 stand-in answers on this machine. */
	protected static final String DOMAIN = "localhost";

	protected Application app;

	@Before
	public void startPhone() throws Exception {
		Pbx.reset();
		Application.currentCall = null;
		app = (Application) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Host.createProviders();
	}

	@After
	public void stopPhone() {
		if (Application.app != null) Application.app.deinit();
		Application.account = null;
		Application.currentCall = null;
	}

	/** Types the three fields on the login screen and taps the button; returns the login screen. */
	protected Activity typeLogin(String domain, String user, String password) {
		Activity login = Host.launch(Host.launcherIntent());
		((EditText) login.findViewById(R.id.ed_domain)).setText(domain);
		((EditText) login.findViewById(R.id.ed_sip_acc)).setText(user);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in from the start as a user does and returns the activity in front (the main screen). */
	protected Activity login(String user, String password) throws Exception {
		final Activity login = typeLogin(DOMAIN, user, password);
		Host.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return Host.follow(login);
	}
}
