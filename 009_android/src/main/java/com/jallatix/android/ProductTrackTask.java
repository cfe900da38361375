/*
 * Records a product tracking URL built from the pn, an, cv, cn and it parameters plus app and
 * device ids, writes it to a Track file and enqueues it as a TrackFileMessage.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class ProductTrackTask extends TrackActionProcessor {
	protected ProductTrackTask(Handler target) {
		super(target);
		
		actionType = 2010;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		StringBuilder sb = new StringBuilder();
				
		sb.append(AppConfig.getInstance().getString("trcsvr"));
		sb.append("ver=M7_01");
		sb.append("&pn=" + action.params.getString("pn"));
		sb.append("&an=" + action.params.getString("an"));
		sb.append("&cv=" + action.params.getString("cv"));
		sb.append("&cn=" + action.params.getString("cn"));
		sb.append("&it=" + action.params.getString("it"));
		sb.append("&pid=" + AppInfo.appId);
		sb.append("&mid=" + DeviceInfo.deviceId);

		Time now = new Time();
		now.setToNow();
		// time is a compact local timestamp running from four-digit year through seconds, with no
		// separators.
		sb.append("&time=" + now.format("%Y%m%d%H%M%S"));
		
		String path = AppInfo.trackDir+"/Track"+"/" + String.valueOf(now.toMillis(true) / 1000) + "_"
			+ UUID.randomUUID().toString() + ".dat";
		
		File file = new File(path);
		file.mkdirs();
		FileUtils.writeText(file, sb.toString());
		
		// The action and the message-to-action mapping are registered before the message is handed
		// over, so the response handler in TrackActionProcessor can find the action.
		runningActions.put(action.actionUUID, action);
		
		TrackFileMessage message = new TrackFileMessage();
		message.filePath = path;
		message.callback = this.callbackAdapter;
				
		action.messageQueue.add(message);
		messageActionIds.put(message.messageUUID, action.actionUUID);	
		
		RequestExecutor.getInstance().enqueue(message);
	}
}
