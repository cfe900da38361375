package com.jallatix.android;

public final class JallaTixEnviroment {
	public class AdRefreshInterval {
		public static final int Ad_No_Refresh = 0;
		public static final int Ad_Refresh_15 = 1;
		public static final int Ad_Refresh_20 = 2;
		public static final int Ad_Refresh_25 = 3;
		public static final int Ad_Refresh_30 = 4;
		public static final int Ad_Refresh_60 = 5;
	}

	public static final int App_Customer_Event = 0;
	public static final int App_Launching_Event = 1;
	public static final int App_Terminating_Event = 2;

	public class SystemEvent {
		public static final String App_Launching = "In";
		public static final String App_Terminating = "Out";
	}

	public static final String SDK_Version = "5.1.0";

	static int getDefaultRefreshInterval() {
		return 15;
	}

	static int getRefreshIntervalSeconds(int interval) {
		switch (interval) {
		case AdRefreshInterval.Ad_No_Refresh:
			return 7200;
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
		default:
			return 20;
		}
	}

	static boolean enabled = true;
}
