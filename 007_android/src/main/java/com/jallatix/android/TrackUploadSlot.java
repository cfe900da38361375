package com.jallatix.android;

import android.os.Handler;

import java.io.File;

final class TrackUploadSlot extends JallaTixTrackSlot
{	
	TrackUploadSlot(Handler aHandler) {
		super(aHandler);
		messageCode = 2000;
	}
	
	protected final void processJallaTixAction(JallaTixAction action) {
		int track = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("track_on");
		if (track == 0)
			return;
		
		actionMap.put(action.actionUUID, action);

		String sTrackDirPath = JallaTixAppInfo.packageDataDir + "/Track" + "/";
		File trackDir = new File(sTrackDirPath);
		
		if (false == trackDir.exists()) {
			trackDir.mkdirs();
		}
		File[] files = trackDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String sTrackFilePath = files[i].getPath();
			
				JallaTixMessage oMessage;
				if ( sTrackFilePath.endsWith("_post.dat") ) {
					oMessage = new JallaTixTrackPostMessage();
				} else {
					oMessage = new JallaTixTrackMessage();
				}
				
				((JallaTixTrackMessage)oMessage).trackPath = sTrackFilePath;
				oMessage.callback = callback;
				
				
				action.messageQueue.add(oMessage);
				mtaMap.put(oMessage.messageUUID, action.actionUUID);
				
				JallaTixNetModule.getInstance().pushJallaTixMessage(oMessage);
			}
		}
		
		if ( action.isActionFinish() ) {
        	actionMap.remove(action.actionUUID);
        	
        	if (action.callback != null) {
        		action.callback.onJallaTixActionFinish(action);
        	}
		}
	}
}
