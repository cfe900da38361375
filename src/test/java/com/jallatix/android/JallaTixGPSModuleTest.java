package com.jallatix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.jallatix.example.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The last known location, once the server's settings allow it, goes with the tracking request. */
@RunWith(SdkTestRunner.class)
public class JallaTixGPSModuleTest extends CoreTestBase {

	@Test
	public void lastKnownLocationGoesWithTheRequest() throws Exception {
		LocationManager lm = (LocationManager) JallaTixAppInfo.appContext.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.5);
		fix.setLatitude(39.75);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// the settings (enablelocation) come from the config server: the module's config task
		assertTrue(fetchDomains());
		runConfigureTask("task");
		assertTrue(await(() -> Boolean.TRUE.equals(JallaTixConfigureModule.getInstance().getConfigureData("enablelocation"))));

		// the hourly task the GPS module registers
		new JallaTixGPSTask().run();
		JallaTixManager.getInstance().trackCustomEvent(activity, PID, "located", "1");

		assertTrue(await(() -> !server.hits("&eid=located&").isEmpty()));
		String url = server.hits("&eid=located&").get(0).url();
		assertTrue(url, url.contains("&loc=116.5+39.75&"));
	}
}
