/*
 * Records a search keyword by building a URL with the app id and the URL-encoded keyword, storing
 * it in a Track file and submitting it as a TrackFileMessage.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class SearchKeywordTrackTask extends TrackActionProcessor {
	SearchKeywordTrackTask(Handler target) {
		super(target);
		
		actionType = 2006;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		
		StringBuilder sb = new StringBuilder();
				
		sb.append(AppConfig.getInstance().getString("trcsvr"));
		sb.append("ver=bd_01");
		sb.append("&pid=" + AppInfo.appId);
		// Encoding the keyword keeps spaces, ampersands and other reserved characters from
		// breaking the query string.
		sb.append("&kw=" + URLEncoder.encode(action.params.getString("keyword")));
		
		Time now = new Time();
		now.setToNow();
		
		String path = AppInfo.trackDir+"/Track"+"/" + String.valueOf(now.toMillis(true) / 1000) + "_"
			+ UUID.randomUUID().toString() + ".dat";
		
		File file = new File(path);
		file.mkdirs();
		FileUtils.writeText(file, sb.toString());
		
		// Registered before submit so that the response, mapped through messageActionIds, finds
		// this action.
		runningActions.put(action.actionUUID, action);
		
		TrackFileMessage message = new TrackFileMessage();
		message.filePath = path;
		message.callback = this.callbackAdapter;
				
		action.messageQueue.add(message);
		messageActionIds.put(message.messageUUID, action.actionUUID);
		
		RequestExecutor.getInstance().submit(message);
	}
}
