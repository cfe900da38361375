/*
 * Rejects ad requests beyond intervalcountlimit within a 10000 ms window that opens at the first
 * request after a longer gap. With a limit of 3, requests at 0, 2, 4 and 6 seconds count 1 to 4,
 * so the fourth returns true, and a request at 11 seconds opens a new window at 1. A limit of 0
 * lets every request through.
 */
package com.jallatix.android;

import android.text.format.Time;

class JallaTixAdReqFilter extends JallaTixFilter {
	private long lastRequestTime;
	private int effectRequestCount = 0;
	JallaTixAdReqFilter() {
		lastRequestTime = 0;
	}
	
	@Override
	public boolean filterJallaTixAction(JallaTixAction action) {
		int limitCount = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("intervalcountlimit");
		if(limitCount==0) {
			lastRequestTime = 0;
			return false;			
		}
		Time now = new Time();
		now.setToNow();
		long currentTime = now.toMillis(true);
		if(currentTime - lastRequestTime > 10000) {
			lastRequestTime = currentTime;
			effectRequestCount=1;
		} else {
			effectRequestCount++;
		}
		if(effectRequestCount > limitCount) {
			return true;
		}
		return false;
	}
}
