/*
 * Preference row that shows an LED image in its widget area. setLed stores a drawable resource id
 * and calls notifyChanged so the row is bound again, and onBindView puts that image on the led
 * view.
 */
package com.nh.tadu.widgets;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.nh.tadu.R;

public class LedPreference extends Preference {
	private int ledResource = R.drawable.led_disconnected;

	public LedPreference(Context context) {
		super(context);
		setWidgetLayoutResource(R.layout.preference_led);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView led = view.findViewById(R.id.led);
		if (led != null) {
			led.setImageResource(ledResource);
		}
	}

	public void setLed(int resource) {
		ledResource = resource;
		notifyChanged();
	}
}
