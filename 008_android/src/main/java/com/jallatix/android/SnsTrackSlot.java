package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

/**
 * Records an action described by the snstype, actiontype and appkey params.
 */
final class SnsTrackSlot extends JallaTixTrackSlot {
	protected SnsTrackSlot(Handler handler) {
		super(handler);
		this.messageCode = 2008;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
		String publisherID = jallaTixAction.params.getString("Jallatix_publishID");
		// The text "null" also counts as absent. Without any publisher ID, the action is dropped
		// and its callback is never called.
		if(publisherID == null || publisherID.equals("") || publisherID.equals("null")) {
			publisherID = JallaTixAppInfo.publisherID;
		}
		if(publisherID == null || publisherID.equals("") || publisherID.equals("null")){
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		sb.append("ver=M6_01");
		sb.append("&uid=" + JallaTixDeviceInfo.deviceID);
		sb.append("&st=" + jallaTixAction.params.getString("snstype"));
		sb.append("&at=" + jallaTixAction.params.getString("actiontype"));
		sb.append("&ak=" + jallaTixAction.params.getString("appkey"));
		sb.append("&pid=" + publisherID);
		sb.append("&pf=2");
		Time time = new Time();
		time.setToNow();
		// act is a 14-digit local timestamp, year first.
		sb.append("&act=" + time.format("%Y%m%d%H%M%S"));
		sb.append("&sv=5.6.3");
		// The same Time is used for the file name, so act and the name's seconds agree.
		String trackPath = JallaTixAppInfo.packageDataDir + "/Track" + "/" + 
				String.valueOf(time.toMillis(true)/1000) + "_" +
				UUID.randomUUID().toString() + ".dat";
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
		Logger.d(getClass(),sb.toString());
		actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
		JallaTixTrackMessage jallaTixTrackMessage = new JallaTixTrackMessage();
		jallaTixTrackMessage.trackPath = trackPath;
		jallaTixTrackMessage.callback = this.callback;
		jallaTixAction.messageQueue.add(jallaTixTrackMessage);
		mtaMap.put(jallaTixTrackMessage.messageUUID, jallaTixAction.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
	}
}
