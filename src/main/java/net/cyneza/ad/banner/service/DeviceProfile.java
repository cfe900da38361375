package net.cyneza.ad.banner.service;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the device, read once.
 */
public class DeviceProfile {

	private static DeviceProfile instance = null;

	public float density;
	public int screenWidth;
	public int screenHeight;

	public static final synchronized DeviceProfile getInstance() {
		if (instance == null) {
			instance = new DeviceProfile();
		}
		return instance;
	}

	private DeviceProfile() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
