/*
 * Builds one system-event tracking record from the server URL, device fields (model, device ID,
 * IMEI, screen, OS release, language, time zone, location) and the action's params. It stores the
 * record as a new file under Track in the package data directory. Session timing lives in the
 * shared static JallaTixAppInfo.activeTime, so durations only make sense when the start event
 * arrives before later events. The file path then travels in a JallaTixTrackMessage pushed to the
 * network module.
 */
package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

class JallaTixTrackSystemSlot extends JallaTixTrackSlot {

	JallaTixTrackSystemSlot(Handler handler) {
		super(handler);
		messageCode = 2001;
	}
	
	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(JallaTixConfigureModule.getInstance().getSVRUrl(""));
		sb.append("");
		// Single-argument URLEncoder.encode uses the platform default charset.
		sb.append(""+URLEncoder.encode(Build.MODEL));
		sb.append("&pid="+action.params.getString("PublishID"));
		sb.append("&uid="+JallaTixDeviceInfo.deviceID);
		sb.append(""+action.params.getString("Network"));
		sb.append(""+action.params.getString("Carrier"));
		sb.append("");
		sb.append(""+action.params.getString("EventID"));
		sb.append(""+URLEncoder.encode(action.params.getString("EventObject")));
		sb.append(""+action.params.getString("SystemEvent"));
		Time now = new Time();
		now.setToNow();
		String activetime = "0";
		// The session start time is set by the start event and cleared again by "Out".
		if (JallaTixAppInfo.activeTime == 0l) {
			sb.append("");
			// Testing both == and equals matches the literal whether or not the same String
			// instance is passed in.
			if (action.params.getString("EventID") == ""
					|| "".equals(action.params.getString("EventID"))) {
				JallaTixAppInfo.activeTime = now.toMillis(true);
			}
			// If this event did not set activeTime it is still 0, so activetime stays "0".
			activetime = String.valueOf(JallaTixAppInfo.activeTime/1000l);
		} else {
			// Elapsed session time is truncated to whole seconds: a start of 10,000 ms and a now
			// of 25,500 ms give 15.
			long activeCost = now.toMillis(true);
			if (action.params.getString("EventID") != "CUSTOM"
					&& !"CUSTOM".equals(action.params.getString("EventID"))) {
				sb.append(""
						+ String.valueOf((activeCost - JallaTixAppInfo.activeTime) / 1000l));
			} else {
				sb.append("");
			}
			activetime = String.valueOf(JallaTixAppInfo.activeTime/1000l);
			// The reset runs after activetime was read, so the Out record still carries the
			// session start.
			if (action.params.getString("EventID") == "Out"
					|| "Out".equals(action.params.getString("EventID"))) {
				JallaTixAppInfo.activeTime = 0l;
			}
		}
		sb.append(""+now.format(""));
		sb.append(""+JallaTixDeviceInfo.screenResolution);
		sb.append("");
		sb.append(""+Build.VERSION.RELEASE);
		sb.append(""+Locale.getDefault().getLanguage());
		
		sb.append(""+action.params.getString("AppVersion"));
		sb.append("");
		sb.append(""+now.format(""));
		sb.append(""+Time.getCurrentTimezone());
		sb.append(""+activetime);
		
		sb.append(""+URLEncoder.encode(JallaTixAppInfo.deployChannel));
		sb.append("&mid="+JallaTixDeviceInfo.imei);
		sb.append(""+String.valueOf(1));
		sb.append(""+URLEncoder.encode(JallaTixGPSModule.getInstance().getLocation()));
		sb.append(""+String.valueOf(23));
		
		// Seconds plus a random UUID keep two records made in the same second from sharing a path.
		String trackPath = JallaTixAppInfo.packageDataDir + "/"
		+ "Track" + "/"
		+ (now.toMillis(true)/1000l) + "_"
		+ UUID.randomUUID().toString()
		+ "";
		
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
		JallaTixLog.d(getClass(), sb.toString());
		
		actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage message = new JallaTixTrackMessage();
		message.trackPath = trackPath;
		message.callback = callback;
		action.messageQueue.add(message);
		// Maps the message UUID back to the action UUID, so a message's result can be traced to
		// its action.
		mtaMap.put(message.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(message);
	}
}
