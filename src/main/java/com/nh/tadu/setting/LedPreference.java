/*
 * A preference row with an LED image in its widget area. setLed stores a drawable id and calls
 * notifyChanged so the row is bound again, and onBindView applies the stored id to the image.
 * Until setLed is called, the disconnected LED drawable is shown.
 */
package com.nh.tadu.setting;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.nh.tadu.R;

public class LedPreference extends Preference {
	private int ledResource = R.drawable.led_disconnected;

	public LedPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.preference_led); // resource na
															// vlastni
															// layout
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// vyhledam a upravim zvoleny obrazek
		ImageView led = view.findViewById(R.id.led);
		// Skips the update when the bound view has no led image.
		if (led != null) {
			led.setImageResource(ledResource);
		}
	}

	public void setLed(int ledResource) {
		this.ledResource = ledResource;
		notifyChanged(); // neco se zmenilo
	}
}
