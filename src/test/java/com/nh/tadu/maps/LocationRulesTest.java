/*
 * Checks two location helpers under Robolectric. A geocode reply with an error status and no
 * results must parse to an empty address list. GPSTracker must register one network location
 * listener and remove it when tracking stops, which the test checks on the shadow LocationManager.
 */
package com.nh.tadu.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location helpers: a geocode reply is read as given, and location updates end when asked. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

	@Test
	public void geocodeReplyWithoutResultsGivesNoAddresses() throws Exception {
		// The reply has a status and an error message but no results array.
		JSONObject reply = new JSONObject("{\"status\":\"REQUEST_DENIED\",\"error_message\":\"denied\"}");
		assertTrue(new GeocodeJSONParser().parse(reply).isEmpty());
	}

	@Test
	public void networkUpdatesStopWhenTrackingStops() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled, so getLocationNetWork has a provider to register a
		// listener with.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GPSTracker tracker = new GPSTracker(app);
		tracker.getLocationNetWork();
		// Exactly one listener is registered; stopUsingGPS must then remove it.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		tracker.stopUsingGPS();
		assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
	}
}
