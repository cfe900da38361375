/*
 * Shared constants: the SDK version, event type codes, system event tags, the network state codes
 * that JallaTixDeviceInfo returns and names, and ad refresh levels. getRefreshIntervalSeconds
 * turns a level into seconds, and there is a package-visible enabled flag that starts true.
 */
package com.jallatix.android;

public final class JallaTixEnviroment {
	
	public static final String SDK_Version = "5.1.4";
	
	public static final int App_Customer_Event = 0;
	
	public static final int App_Launching_Event = 1;
	
	public static final int App_Terminating_Event = 2;
	
	public class SystemEvent {
		
		public static final String App_Launching = "In";
		
		public static final String App_Terminating = "Out";
		
	}
	
	public class NetworkState {
		
		public static final int NS_NA = 0;
		
		public static final int WIFI = 1;
		
		public static final int WWAN = 2;
		
	}
	
	public class AdRefreshInterval {
		
		public static final int Ad_No_Refresh = 0;
		
		public static final int Ad_Refresh_15 = 1;
		
		public static final int Ad_Refresh_20 = 2;
		
		public static final int Ad_Refresh_25 = 3;
		
		public static final int Ad_Refresh_30 = 4;
		
		public static final int Ad_Refresh_60 = 5;
	}
	
	static boolean enabled = true;
	
	/**
	 * Maps a refresh level to seconds: Ad_Refresh_30 gives 30, Ad_No_Refresh gives 7200 (two
	 * hours) rather than zero, and any unknown level falls back to 20.
	 */
	static int getRefreshIntervalSeconds(int timeLev) {
		int res;
		switch(timeLev) {
		case JallaTixEnviroment.AdRefreshInterval.Ad_No_Refresh:
			res = 60*120;
			break;
		case JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_15:
			res = 15;
			break;
		case JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_20:
			res = 20;
			break;
		case JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_25:
			res = 25;
			break;
		case JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_30:
			res = 30;
			break;
		case JallaTixEnviroment.AdRefreshInterval.Ad_Refresh_60:
			res = 60;
			break;
		default:
			res = 20;
			break;
		}
		return res;
	}
	
	static int getDefaultRefreshInterval() {
		return 15;
	}
	
}
