package com.nh.tadu;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test run): starts the app as Android does, in Robolectric,
 * and prints the activity in front, its texts, and a PNG of the screen under target/screens/.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.createProviders();
		Activity front = Host.launch(Host.launcherIntent());
		System.out.println("Foreground activity: " + front.getClass().getName());
		for (String t : Host.texts(front.getWindow().getDecorView())) {
			System.out.println("  " + t);
		}
		System.out.println("Screen: " + Host.screenshot(front, "start").getPath());
	}
}
