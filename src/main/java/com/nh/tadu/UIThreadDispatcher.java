/*
 * Posts runnables from any thread to the main looper, where they run later in the order they were
 * posted.
 */
package com.nh.tadu;

import android.os.Handler;
import android.os.Looper;

public class UIThreadDispatcher {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void dispatch(Runnable r) {
		mainHandler.post(r);
	}
}
