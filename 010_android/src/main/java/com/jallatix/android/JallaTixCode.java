/*
 * Integer codes that name message types. A module registers each message in its slot map under its
 * code, and callers push actions with the same code to reach it, as JallaTixConfigureModule does
 * with the two 3000-range codes. Codes are grouped by thousands: the 1000s for ad and landing-page
 * requests, the 2000s for tracking reports, and the 3000s for configuration.
 */
package com.jallatix.android;

/**
 * Holds constants only. Values within a group are not contiguous, for example 1008 to 1012 and
 * 2002 have no constant here, so a new code can fill a gap as long as it does not collide with an
 * existing one.
 */
public class JallaTixCode {
	
	/**
	 * Zero is set apart for SDK initialization, below every request and report group.
	 */
	public static final int JallaTix_SDK_Init							= 0;
    /**********************************广告案例**************************************/
	// 广告请求
	public static final int ADView_AD_Request_Finish                    = 1000;	
	public static final int ADView_AD_Request_Error                     = 1001;
	// 推广请求
	public static final int ADView_LPG_Request_Finish                   = 1002;	
	public static final int ADView_LPG_Request_Error                    = 1003;
	// 刷新请求
	public static final int ADView_Refresh_Task						    = 1004;
	// 广告Action
	public static final int Request_AD_Action                     	= 1005;
	// 推广缓存Action
	public static final int Request_LPG_Cache_Action              	= 1006;
	// 取消Action
	public static final int Cancel_AD_Action                      	= 1007;
	
	// 广告资源请求
	public static final int Request_AD_Res_Action                 	= 1013;
	// 推广资源请求
	public static final int Reeuest_LPG_Res_Action                	= 1014;
	// 模板请求
	public static final int Request_Template_Action               	= 1015;	
	
	/**************************************************************************/
	/******************************运营数据***************************************/
	
	// 初始化数据上报
	public static final int Track_Init_Action							= 2000;
	// 系统上报
	public static final int Track_System_Action							= 2001;
	// 流量数据上报
	public static final int Track_Stream_Action                   		= 2003;
	// 广告效应数据上报
	public static final int Track_ADImpression_Action             		= 2004;	
	// Baidu数据上报
	public static final int Track_Baidu_Action 							= 2006;
	// 设备信息 上报
	public static final int Track_DeviceInfo_Action						= 2007;
	// Track_SNS_Action 上报
	public static final int Track_SNS_Action							= 2008;
	// Track_VideoAd_Action 视频广播上报
	public static final int Track_VideoAd_Action						= 2009;	
	// Track_App_Action 下载APP上报
	public static final int Track_App_Action							= 2010;		
	// Track_Template_Action Tab按钮上报
	public static final int Track_Template_Action						= 2011;	
	// Track_CPA_Action 上报
	public static final int Track_CPA_Action							= 2012;	

	/**************************************************************************/
	/******************************配置数据***************************************/	
	public static final int Configure_Get_Action				         		= 3000;
	/**
	 * Pushed by DomainTask and by the domain callback's follow-up and retry requests; 3000 is
	 * pushed by ConfigureTask.
	 */
	public static final int Configure_Domain_Get_Action				   		= 3001;

}
