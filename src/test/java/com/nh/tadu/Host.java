package com.nh.tadu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does what Android does for the app and Robolectric does not: providers, launching started activities. */
public final class Host {
	private Host() {
	}

	/** Creates the manifest's providers, as Android does before the app's first activity. */
	public static void createProviders() throws Exception {
		// Each test is a new process: FileProvider's static path cache must not keep an earlier test's folders.
		java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((java.util.Map<?, ?>) paths.get(null)).clear();
		android.content.Context app = RuntimeEnvironment.getApplication();
		ProviderInfo[] providers = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
		for (ProviderInfo p : providers) {
			Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
		}
		// A phone has its contacts store before the app starts (empty at first).
		Robolectric.setupContentProvider(FakeContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
	}

	/** The launcher intent of the manifest's MAIN/LAUNCHER activity. */
	public static Intent launcherIntent() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		return intent.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Runs the main looper (and waits for background work it posts back) until nothing is pending. */
	public static void settle() {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			if (shadowOf(Looper.getMainLooper()).isIdle() && i > 5) {
				shadowOf(Looper.getMainLooper()).idle();
				if (shadowOf(Looper.getMainLooper()).isIdle()) return;
			}
		}
	}

	/** Runs the main looper until the condition holds (or ten seconds pass); returns the condition. */
	public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			org.pjsip.pjsua2.Pbx.awaitIdle(200);
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			Thread.sleep(10);
		}
		return condition.call();
	}

	/** Starts the intent's activity, then every activity it starts in turn; returns the one in front. */
	public static Activity launch(Intent intent) {
		Activity front = Robolectric.buildActivity(classOf(intent), intent).setup().get();
		return follow(front);
	}

	/** Brings up the activities started since, as the system would; returns the one in front. */
	public static Activity follow(Activity front) {
		settle();
		for (int i = 0; i < 10; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				if (next != null) continue;
				break;
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(classOf(next), next).setup();
			front = c.get();
			settle();
		}
		return front;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible TextViews (and their hints) under a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) out.add(t.getText().toString());
			else if (t.getHint() != null) out.add(t.getHint().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	/** Writes a PNG of the activity's window. */
	public static File screenshot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}
}
