package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Builds a video ad event report under message code 2009.
 */
class JallaTixTrackVideoAdSlot extends JallaTixTrackSlot {

	protected JallaTixTrackVideoAdSlot(Handler handler) {
		super(handler);
		this.messageCode = 2009;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		StringBuilder messageQuery = new StringBuilder();
		
		messageQuery.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		messageQuery.append("ver=M5_01");
		messageQuery.append("&token=" + action.params.getString("Token"));
		messageQuery.append("&adgroupid=" + action.params.getString("AdGroupID"));
		messageQuery.append("&adid=" + action.params.getString("AdID"));
		messageQuery.append("&pid=" + action.params.getString("pid"));
		Time now = new Time();
		// The timezone is switched to GMT before setToNow, so the "time" field is in GMT rather
		// than local time.
		now.switchTimezone("GMT +0000");
		now.setToNow();
		messageQuery.append("&time=" + now.format("%Y%m%d%H%M%S"));
		messageQuery.append("&uid=" + JallaTixDeviceInfo.deviceID);
		// Optional fields still send an empty key when missing, so the query always has the same
		// set of keys.
		if(action.params.containsKey("Tag"))
		{
			messageQuery.append("&tag=" + URLEncoder.encode(action.params.getString("Tag")));
		}
		else
		{
			messageQuery.append("&tag=");
		}
		messageQuery.append("&sv=5.3.1");
		if(action.params.containsKey("CustomData"))
		{
			// Free-form custom data is URL-encoded so it cannot break the query string.
			messageQuery.append("&cdata=" + URLEncoder.encode(action.params.getString("CustomData")));
		}
		else
		{
			messageQuery.append("&cdata=");
		}
		messageQuery.append("&mid=" + JallaTixDeviceInfo.imei);
		messageQuery.append("&loc=" + URLEncoder.encode(JallaTixGPSModule.getInstance().getLocation()));
		messageQuery.append("&oid=" + String.valueOf(1));
		messageQuery.append("&ich=" + URLEncoder.encode(JallaTixAppInfo.deployChannel));
		messageQuery.append("&ct=" + action.params.getString("ct"));
		messageQuery.append("&ve=" + action.params.getString("ve"));
		messageQuery.append("&wt=" + action.params.getString("wt"));
		
		// toMillis gives absolute epoch milliseconds, so the file name does not depend on the GMT
		// switch.
		String trackPath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/" + String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		File track = new File(trackPath);
		track.mkdirs();
		JallaTixFileUtility.writeStringToFile(track, messageQuery.toString());
		
		JallaTixLog.d(this.getClass(), messageQuery.toString());
		this.actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage msg = new JallaTixTrackMessage();
		msg.trackPath = trackPath;
		msg.callback = callback;
		action.messageQueue.add(msg);
		this.mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}
}
