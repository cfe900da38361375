package com.jallatix.android.agg.service;

import android.content.Context;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixConfigureModule;
import com.jallatix.android.JallaTixDeviceInfo;
import com.jallatix.android.agg.track.AdSageAggTrackModule;
import com.jallatix.android.agg.utils.AdSageAggAppInfoUtils;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggUtils;

/**
 * 聚合track的入口：把平台(600)、聚合(700)和系统(800)事件交给聚合track模块
 */
public class AdSageAggTrackService {

	public static void pushAdRequestTrack(String publishId, String token, int displayType, int networkType) {
		pushAdTrack(publishId, token, displayType, networkType, AdSageAggConstants.Track_Ad_Event_Request);
	}

	public static void pushAdImpressionTrack(String publishId, String token, int displayType, int networkType) {
		pushAdTrack(publishId, token, displayType, networkType, AdSageAggConstants.Track_Ad_Event_Impression);
	}

	public static void pushAdClickTrack(String publishId, String token, int displayType, int networkType) {
		pushAdTrack(publishId, token, displayType, networkType, AdSageAggConstants.Track_Ad_Event_Click);
	}

	public static void pushAggRequestTrack(String publishId, String token, int displayType) {
		pushAggTrack(publishId, token, displayType, AdSageAggConstants.Track_Agg_Event_Request);
	}

	public static void pushAggImpressionTrack(String publishId, String token, int displayType) {
		pushAggTrack(publishId, token, displayType, AdSageAggConstants.Track_Agg_Event_Impression);
	}

	public static void pushSystemBeginTrack(Context context, String publisherID) {
		pushSystemTrack(context, publisherID, AdSageAggConstants.App_Launching_Event);
	}

	public static void pushSystemEndTrack(Context context, String publisherID) {
		pushSystemTrack(context, publisherID, AdSageAggConstants.App_Terminating_Event);
	}

	private static void pushAdTrack(String publishId, String token, int displayType, int networkType, int event) {
		JallaTixAction action = createTrackAction(publishId);
		action.params.putInt("AdEventType", event);
		action.params.putString("Token", AdSageAggUtils.nvl(token));
		action.params.putLong("NetworkType", networkType);
		action.params.putInt("DisplayType", displayType);
		AdSageAggTrackModule.getInstance().pushJallaTixAction(AdSageAggConstants.Track_Ad_Action, action);
	}

	private static void pushAggTrack(String publishId, String token, int displayType, int event) {
		JallaTixAction action = createTrackAction(publishId);
		action.params.putInt("AdEventType", event);
		action.params.putString("Token", AdSageAggUtils.nvl(token));
		action.params.putInt("DisplayType", displayType);
		AdSageAggTrackModule.getInstance().pushJallaTixAction(AdSageAggConstants.Track_Agg_Action, action);
	}

	private static void pushSystemTrack(Context context, String publisherID, int event) {
		JallaTixAction action = createTrackAction(publisherID);
		action.params.putInt("EventType", event);
		action.params.putString("network", JallaTixDeviceInfo.getNetworkStateName(JallaTixDeviceInfo.getNetWorkState(context)));
		action.params.putString("carrierInfo", JallaTixDeviceInfo.getCarrierInfo(context));
		action.params.putString("channel", AdSageAggAppInfoUtils.getChannel(context));
		AdSageAggTrackModule.getInstance().pushJallaTixAction(AdSageAggConstants.Track_System_Action, action);
	}

	// track地址以“?”结尾，各slot直接在其后拼接参数
	private static JallaTixAction createTrackAction(String publishId) {
		JallaTixAction action = new JallaTixAction();
		action.params.putString("TrackServerUrl", JallaTixConfigureModule.getInstance().getSVRUrl(JallaTixConfigureModule.TRCSVR));
		action.params.putString("PublisherID", AdSageAggUtils.nvl(publishId));
		action.params.putString("JuHeOemId", AdSageAggConstants.JUHE_OEMID);
		return action;
	}
}
