/*
 * Builds an SNS action tracking URL, using the action's own publish ID or else the app-wide
 * publisher ID. The action is dropped when neither ID is usable. Otherwise the URL is written to a
 * uniquely named Track file, and a message for it is queued on the action and pushed to the
 * network module.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class SnsActionTrackSlot extends JallaTixTrackSlot {
	protected SnsActionTrackSlot(Handler handler) {
		super(handler);
		messageCode = 2008;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
		String publishId = jallaTixAction.params.getString("Jallatix_publishID");
		// Null, the empty string and the literal text "null" all count as a missing ID.
		if (publishId == null || publishId.equals("") || publishId.equals("null")) {
			publishId = JallaTixAppInfo.publisherID;
		}
		if (publishId == null || publishId.equals("") || publishId.equals("null")) {
			// On this early return the action is neither stored in actionMap nor sent, so nothing
			// is tracked.
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		builder.append("ver=M6_01");
		builder.append("&uid=" + JallaTixDeviceInfo.deviceID);
		// snstype, actiontype and appkey are appended without URL encoding.
		builder.append("&st=" + jallaTixAction.params.getString("snstype"));
		builder.append("&at=" + jallaTixAction.params.getString("actiontype"));
		builder.append("&ak=" + jallaTixAction.params.getString("appkey"));
		builder.append("&pid=" + publishId);
		builder.append("&pf=2");
		Time now = new Time();
		now.setToNow();
		// The time zone is never switched, so the act stamp is local time, unlike the GMT stamp in
		// the conversion slot.
		builder.append("&act=" + now.format("%Y%m%d%H%M%S"));
		builder.append("&sv=5.5.5");
		String trackPath = JallaTixAppInfo.packageDataDir + "/Track"
				+ "/" + String.valueOf(now.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		JallaTixFileUtility.writeStringToFile(trackFile, builder.toString());
		actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
		JallaTixTrackMessage trackMessage = new JallaTixTrackMessage();
		trackMessage.trackPath = trackPath;
		trackMessage.callback = callback;
		jallaTixAction.messageQueue.add(trackMessage);
		mtaMap.put(trackMessage.messageUUID, jallaTixAction.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(trackMessage);
	}
}
