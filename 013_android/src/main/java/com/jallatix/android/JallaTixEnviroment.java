/*
 * Collects the client-side constants the SDK shares: version strings, platform and format
 * identifiers, cache directory names, timing values, and the integer or string codes for ad
 * actions, events, network states and refresh intervals. Every field is static, and only
 * isTestMode is mutable; JallaTixConfigureMessage reads it to decide whether to send an explicit
 * Host header. The durations use different units. The cache and track lifetimes multiply out to
 * milliseconds: 7 days is 604,800,000 and 3 days is 259,200,000. The request filter and read
 * timeout are millisecond counts (10,000 and 5,000), while the NA interval is 2*60*60 = 7,200.
 * getAdRefreshTime turns an AdRefreshInterval code into a refresh time.
 */
package com.jallatix.android;

/**
 * 类说明： 平台，环境信息以及系统的client端常量定义
 */
public final class JallaTixEnviroment {

	// Sdk版本信息
	public static final String SDK_Version = "5.5.5";

	public static final String SDK_Version_Small = "d5dc86586c75c24f82b119bb7c70ae1ada439448";

	// Sdk平台
	static final int SDK_Platform = 2;

	static final int SDK_ClientType = 1;

	static final int SDK_OEM_ID = 23;

	// 数据格式
	static final String DATA_FORMAT = "json";

	// UID类型
	static final int UID_TYPE = 3;

	static final String FORMAT = "json_compact";

	static final String PACK = "pack";

	// 配置信息地址
	static final String JallaTix_Configure_Host = "config.vendor-a.example";

	// 缓存文件目录
	static final String JallaTix_Root_Dir = "JallaTix";

	static final String JallaTix_Cache_Dir = "Cache";

	// 埋点记录缓存
	static final String JallaTix_Track_Dir = "Track";

	// 零碎文件缓存
	static final String JallaTix_Temp_Dir = "Temp";

	// 缓存有效时间为7天
	static final long JallaTix_Cache_Effective_Time = 7 * 24 * 60 * 60
			* 1000L;

	// 跟踪有效时间
	static final long JallaTix_Track_Effective_Time = 3 * 24 * 60 * 60
			* 1000L;

	// Request循环过滤时间
	static final int JallaTix_Request_Filter_Time = 10 * 1000;

	// 设置Read的超时时间
	static final int JallaTix_Read_TimeOut = 5 * 1000;

	// NA状态，广告拉活的时间
	static final int JallaTix_NA_Interval = 2 * 60 * 60;

	// 超时刷新时间
	static final int JallaTix_Timeout_Interval = 15;

	// SDK测试模式
	static boolean isTestMode = true;

	// 显示的动画时间
	static final int Anime_Duration = 1 * 1000;

	class ActionType {
		public static final int Action_Unknown = 0;

		// 打开内部链接
		public static final int Action_Webpage = 1;

		// 下载应用
		public static final int Action_ApkDownload = 2;

		// 拨打电话
		public static final int Action_ClickToCall = 3;

		// 打开外部网页
		public static final int Action_Webbrowser = 4;

		public static final int	Action_SendSMS = 5;

	}

	public class SystemEvent {
		// 应用启动
		public static final String App_Launching = "In";

		// 应用终止
		public static final String App_Terminating = "Out";
	}

	public class NetworkState {
		public static final int NS_NA = 0;
		// WIFI
		public static final int WIFI = 1;
		// 2G
		public static final int SECOND_G = 2;
		// 3G
		public static final int THIRD_G = 3;
	}

	class EventType {

		public static final int Event_Default = 0;
		
		public static final int Event_Impression = 1;

		public static final int Event_Click = 2;

		public static final int Event_Call = 5;

		public static final int Event_ClickInWeb = 8;

		public static final int Event_Button_Click = 9;

	}

	/**
	 * The values are distinct powers of two, so several can be OR-ed into one mask; for example
	 * ACTION_OPEN_IN | ACTION_OPEN_OUT gives 9.
	 */
	class JallaTixActionType {
		public static final int ACTION_OPEN_IN = 1; // 0x01 内嵌

		public static final int ACTION_OPEN_DOWNLOAD = 2; // 0x02 跳转

		public static final int ACTION_OPEN_DIAL = 4; // 0x04 拨号

		public static final int ACTION_OPEN_OUT = 8; // 0x08 调用手机默认浏览器
	}

	class CPAEventType {
		public static final String Event_StartDownload = "11";

		public static final String Event_DownloadFinish = "1";

		public static final String Event_InstallAble = "21";

		public static final String Event_InstallFinish = "2";

		public static final String Event_Activation = "3";
	}
 

	/**
	 * These are the codes that getAdRefreshTime switches on; the values 4 and 5 are the codes
	 * themselves, not the 30 and 60 they map to.
	 */
	public class AdRefreshInterval {

		public static final int Ad_No_Refresh = 0;

		public static final int Ad_Refresh_30 = 4;

		public static final int Ad_Refresh_60 = 5;
	}
 
	/**
	 * Maps a refresh code to a time: 4 gives 30, 5 gives 60, 0 gives JallaTix_NA_Interval (7,200),
	 * and any other code, such as 1, falls to the default of 20.
	 */
	static int getAdRefreshTime(int animetype) {

		int adRefreshTime = 0;
		switch (animetype) {

		case AdRefreshInterval.Ad_No_Refresh:
			adRefreshTime = JallaTixEnviroment.JallaTix_NA_Interval;
			break;

		case AdRefreshInterval.Ad_Refresh_30:
			adRefreshTime = 30;
			break;

		case AdRefreshInterval.Ad_Refresh_60:
			adRefreshTime = 60;
			break;

		default:
			adRefreshTime = 20;
			break;
		}

		return adRefreshTime;
	}
}
