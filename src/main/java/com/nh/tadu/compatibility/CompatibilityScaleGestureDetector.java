/*
 * Wraps a platform ScaleGestureDetector and registers itself as that detector's listener. Each
 * scale event is then passed to a CompatibilityScaleGestureListener. The usual order is:
 * construct, set the listener, feed onTouchEvent. destroy clears both references, so it must be
 * the last call.
 */
package com.nh.tadu.compatibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class CompatibilityScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private ScaleGestureDetector scaleDetector;
	private CompatibilityScaleGestureListener scaleListener;

	public CompatibilityScaleGestureDetector(Context context) {
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void destroy() {
		scaleListener = null;
		scaleDetector = null;
	}

	public float getScaleFactor() {
		return scaleDetector.getScaleFactor();
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// With no listener set, the event is reported as not handled.
		if (scaleListener == null)
			return false;

		return scaleListener.onScale(this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return scaleDetector.onTouchEvent(event);
	}

	public void setOnScaleListener(CompatibilityScaleGestureListener cScaleListener) {
		scaleListener = cScaleListener;
	}
}
