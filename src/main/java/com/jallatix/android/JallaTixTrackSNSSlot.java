package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

/**
 * Records a social-sharing event under message code 2008.
 */
class JallaTixTrackSNSSlot extends JallaTixTrackSlot {

	protected JallaTixTrackSNSSlot(Handler handler) {
		super(handler);
		this.messageCode = 2008;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		StringBuilder messageQuery = new StringBuilder();
		String publishID = action.params.getString("Jallatix_publishID");
		// The literal string "null" is treated like a missing value. The parameter falls back to
		// the app-wide publisher ID.
		if(null==publishID || publishID.equals("") || publishID.equals("null")){
			publishID = JallaTixAppInfo.publisherID;
		}
		
		// With no publisher ID from either source, no file is written and no upload is queued.
		if(null==publishID || publishID.equals("") || publishID.equals("null")){
			return;
		}
		messageQuery.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		messageQuery.append("ver=M6_01");
		messageQuery.append("&uid=" + JallaTixDeviceInfo.deviceID);
		
		messageQuery.append("&st=" + action.params.getString("snstype"));
		messageQuery.append("&at=" + action.params.getString("actiontype"));
		messageQuery.append("&ak=" + action.params.getString("appkey"));
		messageQuery.append("&pid=" + publishID);
		messageQuery.append("&pf=2");
		Time now = new Time();
		now.setToNow();
		// The timestamp is in local time, formatted as yyyyMMddHHmmss, for example 20240101123000.
		messageQuery.append("&act=" + now.format("%Y%m%d%H%M%S"));
		messageQuery.append("&sv=5.3.1");
		
		// The file name is the epoch seconds plus a random UUID, so it stays unique within a
		// second.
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
