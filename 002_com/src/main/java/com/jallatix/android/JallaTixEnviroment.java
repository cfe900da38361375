/*
 * Collects shared SDK constants and static state: refresh-interval codes and their conversion to
 * seconds, system event and network state constants, event type ids, the sdkEnabled switch, and
 * the list of open poster activities. The list is a plain ArrayList. JallaTixAdPosterActivity adds
 * to it and removes from it, and JallaTixAdPoster clears it.
 */
package com.jallatix.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class JallaTixEnviroment {

	public static final String SDK_Version = "5.3.1";

	static int getDefaultRefreshSeconds() {
		return 15;
	}

	/**
	 * Converts an interval code to seconds. Ad_No_Refresh becomes 7200 (2 * 60 * 60). Any code
	 * outside 0 to 5 falls through to 20, not to the 15 returned by getDefaultRefreshSeconds.
	 */
	static int getRefreshSeconds(int adRefreshInterval) {
		switch (adRefreshInterval) {

		case AdRefreshInterval.Ad_No_Refresh:
			return 2 * 60 * 60;
		case AdRefreshInterval.Ad_Refresh_15:
			return 15;
		case AdRefreshInterval.Ad_Refresh_20:
			return 20;
		case AdRefreshInterval.Ad_Refresh_25:
			return 25;
		case AdRefreshInterval.Ad_Refresh_30:
			return 30;
		case AdRefreshInterval.Ad_Refresh_60:
			return 60;

		}
		return 20;
	}

	public class AdRefreshInterval {
		public static final int Ad_No_Refresh = 0;
		public static final int Ad_Refresh_15 = 1;
		public static final int Ad_Refresh_20 = 2;
		public static final int Ad_Refresh_25 = 3;
		public static final int Ad_Refresh_30 = 4;
		public static final int Ad_Refresh_60 = 5;
	}

	static boolean sdkEnabled = true;

	public class SystemEvent {
		public static final String App_Launching = "In";
		public static final String App_Terminating = "Out";
	}

	public class NetworkState {
		public static final int NS_NA = 0;
		public static final int WIFI = 1;
		public static final int SECOND_G = 2;
		public static final int THIRD_G = 3;
	}

	public static final int App_Customer_Event = 0;
	public static final int App_Launching_Event = 1;
	public static final int App_Terminating_Event = 2;

	public static List<Activity> list = new ArrayList<Activity>();
}
