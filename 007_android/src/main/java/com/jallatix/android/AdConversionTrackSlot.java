/*
 * Builds a conversion-tracking request URL from an action's parameters and from device and app
 * values, then writes it to a uniquely named file under the app data "Track" directory. It records
 * the action in actionMap and links the new message to the action in mtaMap. Only after that does
 * it push the message, which carries the file path and the slot's callback, to the network module.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class AdConversionTrackSlot extends JallaTixTrackSlot {
	protected AdConversionTrackSlot(Handler handler) {
		super(handler);
		// Each slot class fixes its own code: 2009 here, 2001 in EventTrackSlot and 2008 in
		// SnsActionTrackSlot.
		messageCode = 2009;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
		StringBuilder builder = new StringBuilder();
		// The configured URL is used exactly as returned, and "ver=" follows it with no separator
		// added here.
		builder.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		builder.append("ver=M5_01");
		// Token, AdGroupID, AdID and pid are appended without URL encoding, and a null from
		// getString becomes the text "null" through string concatenation.
		String tempData = jallaTixAction.params.getString("Token");
		builder.append("&token=" + tempData);
		tempData = jallaTixAction.params.getString("AdGroupID");
		builder.append("&adgroupid=" + tempData);
		tempData = jallaTixAction.params.getString("AdID");
		builder.append("&adid=" + tempData);
		tempData = jallaTixAction.params.getString("pid");
		builder.append("&pid=" + tempData);
		Time now = new Time();
		// The zone is switched to GMT before setToNow, so the 14-digit year-to-second stamp below
		// is in UTC rather than local time.
		now.switchTimezone("GMT +0000");
		now.setToNow();
		builder.append("&time=" + now.format("%Y%m%d%H%M%S"));
		builder.append("&uid=" + JallaTixDeviceInfo.deviceID);
		// A missing Tag or CustomData still emits its key with an empty value, so the parameter
		// list keeps the same shape.
		if (jallaTixAction.params.containsKey("Tag")) {
			tempData = URLEncoder.encode(jallaTixAction.params.getString("Tag"));
			builder.append("&tag=" + tempData);
		} else {
			builder.append("&tag=");
		}
		builder.append("&sv=5.5.5");
		if (jallaTixAction.params.containsKey("CustomData")) {
			tempData = URLEncoder.encode(jallaTixAction.params.getString("CustomData"));
			builder.append("&cdata=" + tempData);
		} else {
			builder.append("&cdata=");
		}
		builder.append("&mid=" + JallaTixDeviceInfo.imei);
		builder.append("&loc="
				+ URLEncoder.encode(ConfigInitializer.getInstance().getLocation()));
		String openId = "0";
		builder.append("&oid=" + String.valueOf(openId));
		builder.append("&ich=" + URLEncoder.encode(JallaTixAppInfo.deployChannel));
		tempData = jallaTixAction.params.getString("ct");
		builder.append("&ct=" + tempData);
		tempData = jallaTixAction.params.getString("ve");
		builder.append("&ve=" + tempData);
		tempData = jallaTixAction.params.getString("wt");
		builder.append("&wt=" + tempData);
		// The name joins epoch seconds with a random UUID, so two tracks written in the same
		// second still get distinct files.
		String trackPath = JallaTixAppInfo.packageDataDir + "/Track"
				+ "/" + String.valueOf(now.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		JallaTixFileUtility.writeStringToFile(trackFile, builder.toString());
		// The action is stored and mapped to the message before the push, so the action can be
		// found by the time the network module handles the message.
		actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
		JallaTixTrackMessage trackMessage = new JallaTixTrackMessage();
		trackMessage.trackPath = trackPath;
		trackMessage.callback = callback;
		jallaTixAction.messageQueue.add(trackMessage);
		mtaMap.put(trackMessage.messageUUID, jallaTixAction.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(trackMessage);
	}
}
