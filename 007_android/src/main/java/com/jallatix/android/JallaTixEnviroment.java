package com.jallatix.android;

public final class JallaTixEnviroment {
	
	public static final String SDK_Version          = "5.5.5";
	public static final String SDK_Version_Small    = "02f08292a5f3e74ac9039c1b9c0280befb7ec0fa";
	
	public static final int    App_Customer_Event   = 0;
	public static final int    App_Launching_Event  = 1;
	public static final int    App_Terminating_Event= 2;
	
 
	static final int getRefreshSeconds(int refreshInterval){
		int seconds = 20;
		
		switch (refreshInterval) {
		case AdRefreshInterval.Ad_Refresh_30:
			seconds = 30;
			break;
		case AdRefreshInterval.Ad_Refresh_60:
			seconds = 60;
			break;
		case AdRefreshInterval.Ad_No_Refresh:
			seconds = 7200;
			break;
		default:
			break;
		}
		return seconds;
	}
	
	/************************************************
	* 广告自动刷新间隔
	************************************************/
	public class AdRefreshInterval {
		// 不自动刷新广告
		public static final int Ad_No_Refresh             = 0;
		// 30秒 刷新广告
		public static final int Ad_Refresh_30             = 4;
		// 60秒 刷新广告
		public static final int Ad_Refresh_60             = 5;
	}
	
	/********************************************
	 * 网络状态码
	********************************************/
	public class NetworkState {
		// 无网络连接
		public static final int NS_NA = 0;
		// WIFI 网络
		public static final int WIFI = 1;
		// 隶属于移动2G
		public static final int SECOND_G = 2;
		// 隶属于移动3G
		public static final int THIRD_G = 3;
	}
	
	/**************************************************
	 系统事件上传
	***************************************************/
	public class SystemEvent {
		// APP 进入
		public static final String App_Launching = "In";
		// APP 离开
		public static final String App_Terminating = "Out";
	}
	
	/********************************************************************************
	 *  广告全局控制变量
	 ********************************************************************************/
	static boolean enabled = true;
}
