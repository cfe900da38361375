/*
 * Holds SDK-wide constants: version strings, launch, terminate and custom event codes, ad refresh
 * interval codes and network state codes. getRefreshSeconds turns a refresh interval code into a
 * delay in seconds.
 */
package com.jallatix.android;

public final class JallaTixEnviroment {
	static boolean enabled=true;
	public final static String SDK_Version="5.6.3";
	public final static String SDK_Version_Small="";
	public class SystemEvent {
		public final static String App_Launching="In";
		public final static String App_Terminating="Out";
	}
	public final static int App_Launching_Event = 1;
	public final static int App_Terminating_Event = 2;
	public final static int App_Customer_Event = 0;
	
	public class AdRefreshInterval {
		public final static int Ad_No_Refresh=0;
		public final static int Ad_Refresh_30=4;
		public final static int Ad_Refresh_60=5;
	}
	
	/**
	 * Ad_Refresh_30 (4) gives 30, Ad_Refresh_60 (5) gives 60, Ad_No_Refresh (0) gives 7200, which
	 * is two hours, and any other code gives 20.
	 */
	static int getRefreshSeconds(int interval) {
		int seconds=20;
		switch (interval) {
		case AdRefreshInterval.Ad_Refresh_30:
			seconds=30;
			break;
		case AdRefreshInterval.Ad_Refresh_60:
			seconds=60;
			break;
		case AdRefreshInterval.Ad_No_Refresh:
			seconds=60*60*2;
			break;
		default:
			seconds=20;
			break;
		}
		return seconds;
	}
	
	public class NetworkState {
		public final static int NS_NA = 0x00000000;
		public final static int WIFI = 0x00000001;
		public final static int SECOND_G = 0x00000002;
		public final static int THIRD_G = 0x00000003;
		public final static int FOURTH_G = 0x00000004;
	}

}
