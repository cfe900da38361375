/*
 * Holds the SDK's fixed settings: identity values sent with requests, cache directory names and
 * lifetimes, timeouts, animation duration, and groups of numeric or string codes for actions,
 * events, refresh intervals and network types. Only getAdRefreshTime and getJallaTixActionType
 * compute anything. The rest are constants, except the static activity list and the test-mode
 * flag, which can change at runtime.
 */
package com.jallatix.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class JallaTixEnviroment {
	static final int SDK_Platform = 2;
	public final static String SDK_Version = "5.3.1";
	static final int SDK_ClientType = 1;
	static final int SDK_OEM_ID = 1;
	static final String DATA_FORMAT = "json";
	static final int UID_TYPE = 3;
	static final int AffiliateId = 1;
	static final String FORMAT = "json_compact";
	static final String PACK = "pack";
	public static List<Activity> list = new ArrayList<Activity>();
	
	// Configure 域名
	static final String JallaTix_Configure_Host = "config.sdk.example";
	// SD Card缓存目录
	static final String JallaTix_Root_Dir = "JallaTix";
	static final String JallaTix_Cache_Dir = "Cache"; //Image Cache Dir
	static final String JallaTix_Track_Dir = "Track"; //Track Cache
	static final String JallaTix_Temp_Dir = "Temp"; //Temp Dir
	// 缓存的有效期
	static final long JallaTix_Cache_Effective_Time = 7 * 24 * 60 * 60 * 1000;
	/**
	 * 259,200,000 ms, three days.
	 */
	static final long JallaTix_Track_Effective_Time = 3 * 24 * 60 * 60 * 1000;
	/**
	 * 10,000 ms, ten seconds.
	 */
	static final int JallaTix_Request_Filter_Time = 10 * 1000;
	// 网络访问超时
	static final int JallaTix_Read_TimeOut = 5 * 1000;
	
	/**
	 * 7200, two hours in seconds, returned as the period when refreshing is off.
	 */
	static final int JallaTix_NA_Interval = 2 * 60 * 60;
	static final int JallaTix_Timeout_Interval = 15;
	/**
	 * Maps an AdRefreshInterval code, despite the parameter name, to a period in seconds; for
	 * example code 3 returns 25, code 0 returns 7200, and any code outside 0 to 5 falls back to
	 * 20.
	 */
	static int getAdRefreshTime(int adSpaceId) {
		switch(adSpaceId) {
		case AdRefreshInterval.Ad_No_Refresh:
			return JallaTix_NA_Interval;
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
	
	/**
	 * Not final, so other code in the package can switch it at runtime.
	 */
	static boolean isTestMode = true;
	/**
	 * Passed to setDuration by the fade animations, so it means one second in milliseconds.
	 */
	static final int Anime_Duration = 1000;
	
	class ActionType {
		public static final int Action_Unknown = 0;
		public static final int Action_Webpage = 1;
		public static final int Action_ApkDownload = 2;
		public static final int Action_ClickToCall = 3;
		public static final int Action_Webbrowser = 4;
		public static final int Action_SendSMS = 5;
	}
	/**
	 * Each value is a distinct power of two, so several can be ORed into one mask.
	 */
	class JallaTixActionType {
		public static final int ACTION_OPEN_IN = 1;
		public static final int ACTION_OPEN_DOWNLOAD = 2;
		public static final int ACTION_OPEN_DIAL = 4;
		public static final int ACTION_OPEN_OUT = 8;
	}
	// All supported action types combined as a bit mask
	static int getJallaTixActionType() {
		// 1 | 2 | 4 | 8 gives 15, with all four bits set.
		int actionType = JallaTixActionType.ACTION_OPEN_IN | JallaTixActionType.ACTION_OPEN_DOWNLOAD | JallaTixActionType.ACTION_OPEN_DIAL | JallaTixActionType.ACTION_OPEN_OUT;
		return actionType;
	}
	class CPAEventType {
		public static final String Event_StartDownload = "11";		
		public static final String Event_DownloadFinish = "1";
		public static final String Event_InstallAble = "21";
		public static final String Event_InstallFinish = "2";
		public static final String Event_Activation = "3";
	}
	class EventType {
		public static final int Event_Default = 0;
		public static final int Event_Button_Click = 9;
		public static final int Event_Impression = 1;
		public static final int Event_Click = 2;
		public static final int Event_Call = 5;
		public static final int Event_ClickInWeb = 8;
	}
	
	/**
	 * Codes run consecutively from 0 to 5; getAdRefreshTime turns each into seconds.
	 */
	public class AdRefreshInterval {
		public static final int Ad_No_Refresh = 0;
		public static final int Ad_Refresh_15 = 1;
		public static final int Ad_Refresh_20 = 2;
		public static final int Ad_Refresh_25 = 3;
		public static final int Ad_Refresh_30 = 4;
		public static final int Ad_Refresh_60 = 5;
	}

	public final static int App_Customer_Event = 0;
	public final static int App_Launching_Event = 1;
	public final static int App_Terminating_Event = 2;
	
	public class SystemEvent {
		public static final String App_Launching = "In";
		public static final String App_Terminating = "Out";
	}
	
	public class NetworkState {
		public final static int NS_NA = 0;
		public final static int WIFI = 1;
		public final static int SECOND_G = 2;
		public final static int THIRD_G = 3;
	}
}
