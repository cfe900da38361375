/*
 * Keeps the device's last known position as a "longitude latitude" string. When a location service
 * is available, the single instance registers a LocationTask with the task module, and that task
 * calls updateLocation each time it runs. getLocation returns whatever string was last stored.
 */
package com.jallatix.android;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

final class LocationHelper {
	/**
	 * Built eagerly when the class loads, so JallaTixAppInfo.appContext must already be set by
	 * then.
	 */
	private static LocationHelper instance = new LocationHelper();
	public static LocationHelper getInstance() {
		return instance;
	}
	/**
	 * Any exception while registering is swallowed, so the helper still exists and holds only the
	 * default location.
	 */
	private LocationHelper() {
		try {
			LocationManager localLocationManager = (LocationManager) JallaTixAppInfo.appContext.getSystemService(Context.LOCATION_SERVICE);
			if (localLocationManager != null) {
				locationTask = new LocationTask();
				locationTask.periodTime = 3600l;
				JallaTixTaskModule.getInstance().registerJallaTixTask(locationTask);
			}

		} catch (Exception localException) {

		}
		// Default until a fix is read, so getLocation never returns null.
		this.location = "0 0";
	}
	
	@Override
	protected final void finalize() throws Throwable {
		JallaTixTaskModule.getInstance().unregisterJallaTixTask(locationTask);
		super.finalize();
	}

	private LocationTask locationTask;
	private String location;

	public final String getLocation() {
		return this.location;
	}

	public final void updateLocation() {
		boolean enable = ((Boolean) JallaTixConfigureModule
				.getInstance().getConfigureData("enablelocation")).booleanValue();
		if (false == enable) {
			return;
		}
		LocationManager localLocationManager = (LocationManager) JallaTixAppInfo.appContext.getSystemService(Context.LOCATION_SERVICE);
		// Null when no provider is enabled, which leaves the stored location unchanged.
		String str = localLocationManager.getBestProvider(new Criteria(), true);
		if (str == null) {
			return;
		}
		Location localLocation = localLocationManager.getLastKnownLocation(str);
		if (localLocation != null) {
			// For example, longitude 116.4 and latitude 39.9 give "116.4 39.9".
			this.location = (String.valueOf(localLocation.getLongitude()) + " " + String.valueOf(localLocation.getLatitude()));
		}
	}
}
