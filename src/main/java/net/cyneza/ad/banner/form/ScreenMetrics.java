/*
 * Derives request sizes from DeviceProfile: the shorter screen side, and a fixed height chosen by
 * density bucket.
 */
package net.cyneza.ad.banner.form;

import net.cyneza.ad.banner.service.DeviceProfile;

public final class ScreenMetrics 
{
	public static int getMinDimension() {
		return Math.min(
				DeviceProfile.getInstance().screenWidth,
				DeviceProfile.getInstance().screenHeight);
	}

	public static int getSizeForDensity() {
		// Buckets: a density below 1.0 gives 36, below 1.5 gives 50, below 2.0 gives 72, and 2.0
		// or more gives 100.
		if (DeviceProfile.getInstance().density < 1.0) {
			// ldpi
			return 36;
		} else if (DeviceProfile.getInstance().density >= 1.0
				&& DeviceProfile.getInstance().density < 1.5) {
			// mdpi
			return 50;
		} else if (DeviceProfile.getInstance().density >= 1.5
				&& DeviceProfile.getInstance().density < 2.0F) {
			// hdpi
			return 72;
		} else {
			// xhdpi
			return 100;
		}
	}
}
