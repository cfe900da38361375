package com.jallatix.android;

import android.os.Handler;

import java.io.File;

/**
 * Resends every file still in the Track folder, including those whose earlier sends failed.
 */
final class TrackUploadSlot extends JallaTixTrackSlot {
	TrackUploadSlot(Handler handler) {
		super(handler);
		this.messageCode = 2000;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction actionMsg) {
		// When track_on is 0, the action is dropped without calling its callback.
		int trackData = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("track_on");
		if(trackData == 0) {
			return;
		}
		actionMap.put(actionMsg.actionUUID, actionMsg);
		String trackFolderPath = JallaTixAppInfo.packageDataDir + "/Track" + "/";
		File trackFolder = new File(trackFolderPath);
		if(false == trackFolder.exists()) {
			trackFolder.mkdirs();
		}
		File[] trackFileList = trackFolder.listFiles();
		if(trackFileList != null) {
			for(int i = 0 ; i < trackFileList.length ; i++) {
				JallaTixTrackMessage jallaTixTrackMessage = new JallaTixTrackMessage();
				jallaTixTrackMessage.trackPath = trackFileList[i].getPath();
				jallaTixTrackMessage.callback = this.callback;
				actionMsg.messageQueue.add(jallaTixTrackMessage);
				mtaMap.put(jallaTixTrackMessage.messageUUID, actionMsg.actionUUID);
				JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
			}
		}
		// Finishes here when nothing is queued, e.g. an empty folder. Otherwise
		// processJallaTixTrackMessage finishes it as files are delivered.
		if(actionMsg.isActionFinish()) {
			actionMap.remove(actionMsg.actionUUID);
			if(actionMsg.callback != null) {
				actionMsg.callback.onJallaTixActionFinish(actionMsg);
			}
		}
	}
}
