/*
 * Writes the caller-supplied TrackData string unchanged to a Track file and enqueues it.
 * TrackFileMessage later reads that text as the full request URL.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

final class RawTrackDataTask extends TrackActionProcessor {
	RawTrackDataTask(Handler target) {
		super(target);
		
		actionType = 2003;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		
		Time now = new Time();
		now.setToNow();
		
		String path = AppInfo.trackDir+"/Track"+"/" + String.valueOf(now.toMillis(true) / 1000) + "_"
			+ UUID.randomUUID().toString() + ".dat";
		
		File file = new File(path);
		file.mkdirs();
		// No server prefix or version is added here, so TrackData must already be a complete URL.
		FileUtils.writeText(file, action.params.getString("TrackData"));
		
		runningActions.put(action.actionUUID, action);
		
		TrackFileMessage message = new TrackFileMessage();
		message.filePath = path;
		message.callback = this.callbackAdapter;
				
		action.messageQueue.add(message);
		messageActionIds.put(message.messageUUID, action.actionUUID);
		
		RequestExecutor.getInstance().enqueue(message);
	}
}
