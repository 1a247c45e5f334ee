package com.nh.tadu;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base of the app's screens. The base context is localized and wrapped by ViewPump as in
 * SplashActivity, and touching outside a text field hides the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(Application.getLocalizedContext(newBase)));
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * Hides the soft keyboard from the focused view. Nothing happens when no view has focus.
	 */
	public void hideKeyboard() {
		View focused = getCurrentFocus();
		if (focused != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	/**
	 * Walks the view tree from view. Every view that is not a text field hides the keyboard when
	 * touched; the touch itself is not consumed.
	 */
	public void setupUI(View view) {
		if (view == null) {
			return;
		}
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setupUI(group.getChildAt(i));
			}
		}
	}
}
