/*
 * Records a publish tracking URL from the snstype, actiontype and appkey parameters and a publish
 * id, stores it in a Track file and submits it.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class PublishTrackTask extends TrackActionProcessor {
	protected PublishTrackTask(Handler target) {
		super(target);
		
		actionType = 2008;
	}
	@Override
	protected final void prepareAction(JallaTixAction action) {
		
		String pid = action.params.getString("Jallatix_publishID");// pid为空时，使用appId替换
		// A null, empty or literal "null" publish id falls back to AppInfo.appId.
		if (pid == null || pid.equals("") || pid.equals("null"))
			pid = AppInfo.appId;
		
		// When neither id is usable, nothing is written and the action is never registered, so no
		// completion callback follows.
		if (pid == null || pid.equals("") || pid.equals("null"))
			return;
		
		StringBuilder sb = new StringBuilder();
				
		sb.append(AppConfig.getInstance().getString("trcsvr"));
		sb.append("ver=M6_01");
		sb.append("&uid=" + DeviceInfo.deviceId);
		sb.append("&st=" + action.params.getString("snstype"));
		sb.append("&at=" + action.params.getString("actiontype"));
		sb.append("&ak=" + action.params.getString("appkey"));
		sb.append("&pid=" + pid);
		sb.append("&pf=2");

		Time now = new Time();
		now.setToNow();
		// act is the local time from year through seconds, with no separators.
		sb.append("&act=" + now.format("%Y%m%d%H%M%S"));
		sb.append("&sv=5.1.0");
		
		String path = AppInfo.trackDir+"/Track"+"/" + String.valueOf(now.toMillis(true) / 1000) + "_"
			+ UUID.randomUUID().toString() + ".dat";
		
		File file = new File(path);
		file.mkdirs();
		FileUtils.writeText(file, sb.toString());
		
		// Registering before submit lets the response handler map the message back to this action.
		runningActions.put(action.actionUUID, action);
		
		TrackFileMessage message = new TrackFileMessage();
		message.filePath = path;
		message.callback = this.callbackAdapter;
				
		action.messageQueue.add(message);
		messageActionIds.put(message.messageUUID, action.actionUUID);	
		
		RequestExecutor.getInstance().submit(message);
	}
}
