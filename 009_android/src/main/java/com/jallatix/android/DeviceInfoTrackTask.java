/*
 * Writes a device-information tracking URL to a new file in the Track directory and enqueues it as
 * a TrackFileMessage under action type 2007.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class DeviceInfoTrackTask extends TrackActionProcessor {
	DeviceInfoTrackTask(Handler target) {
		super(target);
		
		actionType = 2007;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		
		StringBuilder sb = new StringBuilder();
				
		// The configured server prefix is followed directly by "ver=", so it must already end
		// where the query string begins.
		sb.append(AppConfig.getInstance().getString("trcsvr"));
		sb.append("ver=M4_02");
		sb.append("&md=" + URLEncoder.encode(android.os.Build.MODEL));
		sb.append("&pf=2");
		sb.append("&ib=1");
		sb.append("&mid=" + DeviceInfo.deviceId);
		sb.append("&uid=" + DeviceInfo.getUid(AppInfo.context));
		sb.append("&ssn=" + DeviceInfo.sessionId);
		sb.append("&aid=" + DeviceInfo.androidId);
		// Build.SERIAL exists only from API level 9, so older systems send an empty srn value.
		if (android.os.Build.VERSION.SDK_INT >= 9)
			sb.append("&srn=" + android.os.Build.SERIAL);
		else
			sb.append("&srn=");
		sb.append("&ie=" + DeviceInfo.ieCode);
		sb.append("&oid=");
		sb.append("&odid=" + DeviceInfo.odid);
		
		Time now = new Time();
		now.setToNow();
		
		// The file name is the current time in seconds, an underscore and a random UUID, so names
		// sort roughly by time and two files written in the same second still differ.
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
		
		RequestExecutor.getInstance().enqueue(message);
	}
}
