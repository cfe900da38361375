/*
 * Rate-flagged task that refreshes LocationHelper's stored location each time it runs.
 */
package com.jallatix.android;

final class LocationTask extends JallaTixTask {

	LocationTask() {
		isRate = true;
		periodTime = 0l;
	}

	@Override
	public final void run() {
		LocationHelper.getInstance().updateLocation();
	}
}
