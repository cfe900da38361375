/*
 * Sends a caller-supplied tracking URL: trackUrl is written unchanged to a Track file and enqueued
 * as a TrackFileMessage.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class UrlTrackTask extends TrackActionProcessor {
	protected UrlTrackTask(Handler target) {
		super(target);
		
		actionType = 2010;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		String trackUrl = action.params.getString("trackUrl");
		
		// A null, empty or literal "null" URL skips the action entirely, so it is never registered
		// and no callback runs.
		if(trackUrl == null || trackUrl.equals("") || trackUrl.equals("null"))
		{// 如果为空则不统计
			return;
		}
		
		StringBuilder sb = new StringBuilder();
				
		sb.append(trackUrl);

		Time now = new Time();
		now.setToNow();
		
		// Seconds plus a random UUID give a distinct file name even for two calls in the same
		// second.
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
