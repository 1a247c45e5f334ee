package com.nh.tadu.compatibility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Platform helpers that need API level 14.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ApiFourteenPlus {

	/**
	 * Clears the flags that hide the navigation bar.
	 */
	public static void showNavigationBar(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
