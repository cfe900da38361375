/*
 * Builds a video-ad tracking record for code 2009, the same code that JallaTixVideoView's callback
 * pushes. The record holds the token, pid, optional tag and custom data, device ID, IMEI, location
 * and channel. It is saved as a timestamped file under Track and queued for sending through the
 * same action-map, message-map and network-module steps as the system slot.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

class JallaTixTrackVideoAdSlot extends JallaTixTrackSlot {

	protected JallaTixTrackVideoAdSlot(Handler handler) {
		super(handler);
		messageCode = 2009;
	}
	
	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(JallaTixConfigureModule.getInstance().getSVRUrl(""));
		sb.append("");
		sb.append("&token=" + action.params.getString("Token"));
		sb.append("&adgroupid=" + action.params.getString(""));
		sb.append("&adid=" + action.params.getString(""));
		sb.append("&pid=" + action.params.getString("pid"));
		Time now = new Time();
		// The zone is set before setToNow, so the time written below is read in that zone rather
		// than the device default.
		now.switchTimezone("GMT +0000");
		now.setToNow();
		sb.append("&time=" + now.format(""));
		sb.append("&uid=" + JallaTixDeviceInfo.deviceID);
		// A missing Tag still emits an empty tag= parameter so the field is always present;
		// CustomData is handled the same way.
		if (action.params.containsKey("Tag")) {
			sb.append("&tag=" + URLEncoder.encode(action.params.getString("Tag")));
		} else {
			sb.append("&tag=");
		}
		
		sb.append("");
		if (action.params.containsKey("CustomData")) {
			sb.append("&cdata=" + URLEncoder.encode(action.params.getString("CustomData")));
		} else {
			sb.append("&cdata=");
		}
		
		sb.append("&mid="+JallaTixDeviceInfo.imei);
		sb.append(""+URLEncoder.encode(JallaTixGPSModule.getInstance().getLocation()));
		sb.append(""+String.valueOf(23));
		sb.append(""+URLEncoder.encode(JallaTixAppInfo.deployChannel));
		sb.append(""+action.params.getString(""));
		sb.append(""+action.params.getString(""));
		sb.append(""+action.params.getString(""));

		String trackPath = JallaTixAppInfo.packageDataDir + "/"
				+ "Track" + "/"
				+ (now.toMillis(true) / 1000l) + "_"
				+ UUID.randomUUID().toString()
				+ "";
		
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
		JallaTixLog.d(getClass(), sb.toString());
		
		// From here the record follows the same register-and-push steps as the other track slots
		// shown.
		actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage message = new JallaTixTrackMessage();
		message.trackPath = trackPath;
		message.callback = callback;
		action.messageQueue.add(message);
		mtaMap.put(message.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(message);
	}
}
