/*
 * Resends every file left in the Track directory, one TrackFileMessage per file, all owned by a
 * single action.
 */
package com.jallatix.android;

import android.os.Handler;

import java.io.File;

final class PendingTrackFilesTask extends TrackActionProcessor {
	PendingTrackFilesTask(Handler target) {
		super(target);
		
		actionType = 2000;
	}

	@Override
	protected final void prepareAction(JallaTixAction action) {
		// 如果配置中关闭了统计，则直接返回
		if ((Integer)AppConfig.getInstance().getValue("track_on") == 0)
			return;
		
		runningActions.put(action.actionUUID, action);
		
		File file = new File(AppInfo.trackDir+"/Track"+"/");
		if (false == file.exists()) {
			file.mkdirs();
		}

		// listFiles gives null if the path is not a readable directory, and then nothing is
		// queued.
		File[] pendingFiles = file.listFiles();
		if (pendingFiles != null) {
			TrackFileMessage message;
			for (int i = 0; i < pendingFiles.length; ++i) {
				message = new TrackFileMessage();
				message.filePath = pendingFiles[i].getPath();
				message.callback = this.callbackAdapter;
				
				action.messageQueue.add(message);
				messageActionIds.put(message.messageUUID, action.actionUUID);
				
				RequestExecutor.getInstance().submit(message);
			}
		}
		
		// If the action already counts as finished here, it is closed directly, because no
		// response will arrive through handleMessage to close it.
		if (action.isActionFinish()) {
			runningActions.remove(action.actionUUID);
			if (action.callback != null)
				action.callback.onSubActionFinished(action);
		}
	}
}
