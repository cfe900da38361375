/*
 * Builds an event tracking URL from the action's parameters and device data, keeps the app-wide
 * session start in AppInfo.sessionStartMillis, then stores the URL in a Track file and submits it.
 * The session state makes the order of events matter: an "In" event opens a session, later events
 * report seconds since it began, and "Out" closes it.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

final class EventTrackTask extends TrackActionProcessor {
	EventTrackTask(Handler target) {
		super(target);
		
		actionType = 2001;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		StringBuilder sb = new StringBuilder();
				
		sb.append(AppConfig.getInstance().getString("trcsvr"));
		sb.append("ver=M3_02");
		sb.append("&md=" + URLEncoder.encode(android.os.Build.MODEL));
		sb.append("&pid=" + action.params.getString("PublishID"));
		sb.append("&uid=" + DeviceInfo.deviceId);
		sb.append("&ns=" + action.params.getString("Network"));
		sb.append("&nsr=" + action.params.getString("Carrier"));
		
		sb.append("&av=5.1.0");
		
		sb.append("&eid=" + action.params.getString("EventID"));
		sb.append("&eb=" + (URLEncoder.encode(action.params.getString("EventObject"))));
		
		sb.append("&se=" + action.params.getString("SystemEvent"));
		
		Time now = new Time();
		now.setToNow();
		
		String sid;
		
		// Zero means no session is open, so st is 0 and only an "In" event sets the start. For any
		// other event, sid stays "0".
		if (AppInfo.sessionStartMillis == 0) {
			// st参数，本次session持续时间
			sb.append("&st=0");

			// "In"事件，记录session开始的时刻
			if (action.params.getString("EventID") == "In" || "In".equals(action.params.getString("EventID")))
				AppInfo.sessionStartMillis = now.toMillis(true);
			sid = String.valueOf(AppInfo.sessionStartMillis / 1000);
		}
		else {
			// Example: a session that started at 1,000,000 ms with now at 1,065,000 ms gives
			// st=65. CUSTOM events always report 0.
			long millis = now.toMillis(true);
			// 自定义事件的持续时间记为0
			if (action.params.getString("EventID") == "CUSTOM" || "CUSTOM".equals(action.params.getString("EventID")))
				sb.append("&st=0");
			else
				sb.append("&st=" + String.valueOf((millis - AppInfo.sessionStartMillis) / 1000));
			// sid is read before an "Out" event clears the start time, so the closing event still
			// carries its session id.
			sid = String.valueOf(AppInfo.sessionStartMillis / 1000);
			// 如果是Out事件，则关闭Session
			if (action.params.getString("EventID") == "Out" || "Out".equals(action.params.getString("EventID")))
				AppInfo.sessionStartMillis = 0;
		}
		
		// et carries the local date and tm the local time, formatted separately from the same now.
		sb.append("&et=" + now.format("%Y-%m-%d"));
		sb.append("&scr=" + DeviceInfo.screenInfo);
		sb.append("&ol=1");
		sb.append("&sv=" + android.os.Build.VERSION.RELEASE);
		sb.append("&sl=" + Locale.getDefault().getLanguage());
		sb.append("&cv=" + action.params.getString("AppVersion"));
		sb.append("&ib=1");
		sb.append("&tm=" + now.format("%H:%M:%S"));
		sb.append("&tz=" + Time.getCurrentTimezone());
		sb.append("&sid=" + sid);
		sb.append("&ich=" + URLEncoder.encode(AppInfo.channel));
		sb.append("&mid=" + DeviceInfo.ieCode);
		sb.append("&ct=" + String.valueOf( 1 ));
		sb.append("&loc=" + URLEncoder.encode(LocationInfo.getInstance().getLocation()));

		sb.append("&oid=" + String.valueOf( 0 ));

		// Same naming as the other track tasks: seconds, an underscore, then a random UUID.
		String path = AppInfo.trackDir+"/Track"+"/" + String.valueOf(now.toMillis(true) / 1000) + "_"
			+ UUID.randomUUID().toString() + ".dat";
		
		File file = new File(path);
		file.mkdirs();
		FileUtils.writeText(file, sb.toString());
		
		runningActions.put(action.actionUUID, action);
		
		TrackFileMessage message = new TrackFileMessage();
		message.filePath = path;
		message.callback = this.callbackAdapter;
				
		action.messageQueue.add(message);
		messageActionIds.put(message.messageUUID, action.actionUUID);
		
		RequestExecutor.getInstance().submit(message);
	}
}
