package com.jallatix.android;

import android.app.Service;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

class JallaTixGPSModule {

	/**
	 * Built when the class loads, so appContext must be set before first use.
	 */
	private static JallaTixGPSModule ourInstance = new JallaTixGPSModule();

	public static JallaTixGPSModule getInstance() {
		return ourInstance;
	}

	private JallaTixGPSTask task;
	
	private JallaTixGPSModule() {
		// Any exception here is swallowed, which leaves no task registered.
		try {
			LocationManager locationManager = (LocationManager) JallaTixAppInfo.appContext.getSystemService(Service.LOCATION_SERVICE);
			if (locationManager != null) {
				task = new JallaTixGPSTask();
				// 60 * 60 gives 3600.
				task.periodTime = 60 * 60l;
				JallaTixTaskModule.getInstance().registerJallaTixTask(task);
			}
		} catch (Exception e) {
		}
		// Until a fix arrives, callers get "0 0" in "longitude latitude" form.
		location = "0 0";
	}

	@Override
	protected void finalize() throws Throwable {
		JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		super.finalize();
	}

	private String location;
	
	public String getLocation() {
		return location;
	}

	public void updateGPSLocation() {
		Boolean result = ((Boolean)JallaTixConfigureModule.getInstance().getConfigureData("enablelocation"));
		if(false == result.booleanValue())
		{
			return;
		}
		LocationManager locationManager = (LocationManager) JallaTixAppInfo.appContext.getSystemService(Service.LOCATION_SERVICE);
		// With true, only enabled providers are considered.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider == null)
			return;
		Location gpsLocation = locationManager.getLastKnownLocation(provider);
		// With no last known fix, the previous value is kept.
		if (gpsLocation != null) {
			location = String.valueOf(gpsLocation.getLongitude()) + ' ' +String.valueOf(gpsLocation.getLatitude());
		}
	}
}
