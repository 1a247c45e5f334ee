package com.nh.tadu.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A floating layout let go after a drag snaps to the nearest edge of its own parent. */
@RunWith(RobolectricTestRunner.class)
public class FloatingLayoutRulesTest {

	@Test
	public void releasedNearTheTopOfAParentBelowABarSnapsToThatParentsTop() {
		Context app = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(app);
		MovableFloatingLayout floating = new MovableFloatingLayout(app);
		parent.addView(floating, new FrameLayout.LayoutParams(50, 50));
		// The parent sits 300 px down its own parent, as under a bar.
		parent.measure(360, 640);
		parent.layout(0, 300, 360, 940);
		floating.setX(100);
		floating.setY(20);
		long now = SystemClock.uptimeMillis();
		floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 40, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(15f, floating.getY(), 0.5f);
		assertEquals(100f, floating.getX(), 0.5f);
	}
}
