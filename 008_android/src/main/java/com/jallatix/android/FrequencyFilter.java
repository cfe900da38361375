/*
 * Allows at most a configured number of requests per 10-second window, and a limit of 0 turns the
 * check off.
 */
package com.jallatix.android;

import android.text.format.Time;

/**
 * 频次过滤器
 * 
 */
final class FrequencyFilter extends JallaTixFilter {

	FrequencyFilter() {
		this.count = 0;
		this.lastWindowStart = 0;
	}

	/**
	 * 当前时间窗口的起始时间
	 */
	private long lastWindowStart;
	/**
	 * 当前时间窗口中的计数值
	 */
	private int count;
	
	/**
	 * 频次超限判定
	 */
	@Override
	public boolean isRateExceeded() {
		int maxLimit = (Integer) JallaTixConfigureModule
				.getInstance().getConfigureData("intervalcountlimit");
		if (0 == maxLimit) {
			lastWindowStart = 0;
			return false;
		}

		Time now = new Time();
		now.setToNow();
		long ltime = now.toMillis(true);
		// A call more than 10000 ms after the window start opens a new window with count 1. With a
		// limit of 3, calls at 0, 1, 2 and 3 seconds give counts 1 to 4, and only the fourth
		// exceeds it.
		if (ltime - lastWindowStart > 10000L) {
			lastWindowStart = ltime;
			count = 1;
		} else {
			count = count + 1;
		}
		
		return count > maxLimit ? true : false;
	}
}
