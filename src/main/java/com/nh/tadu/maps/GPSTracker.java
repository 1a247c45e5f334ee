package com.nh.tadu.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.nh.LogManager;

/**
 * Caches the newest fix, from either the GPS or the network provider. Updates arrive through
 * onLocationChanged once getLocation or getLocationNetWork has registered this listener.
 */
public class GPSTracker implements LocationListener {

	private final Context context;

	// flag for GPS status
	boolean gpsEnabled = false;

	// flag for network status
	boolean networkEnabled = false;
boolean hasLocationProvider=false;

	Location lastLocation; // location

	double latitude; // latitude

	double longitude; // longitude

	protected LocationManager locationManager;

	public GPSTracker(Context context) {
		this.context = context;

	}

	/**
	 * Stays false until getLocation has run and found an enabled provider.
	 */
	public boolean canGetLocation() {

		return hasLocationProvider;

	}

	/**
	 * Refreshes the cached value from lastLocation when there is one. Otherwise it returns the
	 * previous value, 0.0 if none was ever set.
	 */
	public double getLatitude() {
		if (lastLocation != null)
			latitude = lastLocation.getLatitude();

		// return latitude
		return latitude;
	}

	/**
	 * GPS is queried first and the network provider second. When network is enabled, its last
	 * known fix replaces lastLocation, even when that fix is null.
	 */
	public Location getLocation() {
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			// getting GPS status
			gpsEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			networkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!gpsEnabled && !networkEnabled) {
				// no network provider is enabled
				hasLocationProvider = false;
			} else {
				// First get location from GPS Provider
				this.hasLocationProvider=true;
				if (gpsEnabled) {
					// GPS updates are requested only while no fix is cached, so later calls that
					// find a fix skip GPS.
					if (lastLocation == null) {
						// At most one update every 10000 ms, and only after moving 10 metres.
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 10000, 10f, this);
						LogManager.d(this, "GPS Enabled");
						if (locationManager != null) {
							lastLocation = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (lastLocation != null) {
								latitude = lastLocation.getLatitude();
								longitude = lastLocation.getLongitude();
							}
						}
					}
				}

				// Then get location from Network Provider
				if (networkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 10000, 10f, this);
					LogManager.d("Network", "Network");
					if (locationManager != null) {
						lastLocation = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (lastLocation != null) {
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude();
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastLocation;
	}

	/**
	 * Returns the network provider's last known fix, or null when it is disabled or a call fails.
	 * It leaves lastLocation and the provider flags alone until an update arrives, and keeps the
	 * manager for stopUsingGPS.
	 */
	public Location getLocationNetWork() {
		Location location = null;
		try {
			LocationManager networkLocationManager = locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// getting network status
			if (networkLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 10000, 10f, this);
				LogManager.d("Network", "Network");
				if (networkLocationManager != null) {
					location = networkLocationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} else {
				LogManager.e(getClass().getSimpleName(), "No internet found");
			}
		} catch (Exception e) {
			LogManager.e(GPSTracker.class.getSimpleName(), "Network error", e);
		}
		return location;
	}

	public double getLongitude() {
		if (lastLocation != null)
			longitude = lastLocation.getLongitude();

		// return longitude

		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		LogManager.d(this,location.toString());
		this.lastLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
		LogManager.d(this,"onProviderDisabled:" + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		LogManager.d(this,"onProviderEnabled:" + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogManager.d(this,"onStatusChanged:" + provider + "/status:" + status);

	}

	/**
	 * Function to show settings alert dialog
	 * */
	public void showSettingsAlert() {
		// The context has to be an Activity: a dialog needs a window, and startActivity from other
		// contexts needs a new-task flag.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		// Setting Dialog Title
		alertDialog

				.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog

				.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopUsingGPS() {
		// locationManager is set by getLocation and getLocationNetWork, so without either call
		// nothing is removed here.
		if (locationManager != null) {
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

}
