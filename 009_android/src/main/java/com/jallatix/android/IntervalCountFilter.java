/*
 * Reports whether calls arrive too fast: isEnabled counts calls inside a ten second window and
 * returns true once the count passes the configured "intervalcountlimit"; a limit of 0 turns the
 * check off.
 */
package com.jallatix.android;

import android.text.format.Time;

final class IntervalCountFilter extends FlagBase{

	private long lastWindowStart;
	private int requestCount = 0;
	
	IntervalCountFilter()
	{
		super();
		this.lastWindowStart = 0;
	}

	@Override
	public final boolean isEnabled() {
		int limit = ((Integer)ConfigManager.getInstance().getConfigValue("intervalcountlimit")).intValue();
		if(0 == limit)
		{
			this.lastWindowStart = 0;
			return false;
		}
		
		// count requests within a 10 second window
		Time now = new Time();
		now.setToNow();
		long time = now.toMillis(true);
		// With limit 3, four calls within ten seconds count 1, 2, 3 and 4, and only the fourth
		// returns true; a call more than 10000 ms after the window start opens a new window at
		// count 1.
		if(time - this.lastWindowStart > 10*1000)
		{
			this.lastWindowStart = time;
			this.requestCount = 1;
		}
		else{
			++this.requestCount;
		}

		if(this.requestCount > limit)
			return true;
		else
			return false;
	}
}
