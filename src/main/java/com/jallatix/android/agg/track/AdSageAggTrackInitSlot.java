/*
 * Runs when the module starts. It deletes track cache files older than three days. Then, if
 * tracking is on, it queues one track message for each remaining file, all under this single
 * action. If isActionFinish already reports the action done, the action is removed and its
 * callback fires.
 */
package com.jallatix.android.agg.track;

import android.os.Handler;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixNetModule;
import com.jallatix.android.JallaTixTrackMessage;
import com.jallatix.android.JallaTixTrackSlot;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.utils.AdSageAggUtils;
import com.jallatix.android.agg.view.AdSageManager;

import java.io.File;

class AdSageAggTrackInitSlot extends JallaTixTrackSlot {

	AdSageAggTrackInitSlot(Handler handler) {
		super(handler);
		messageCode = 500;
	}

	@Override
	protected void processJallaTixAction(final JallaTixAction action) {
		String dirPath = AdSageAggUtils.buildTrackDirPath();
		File localPath = new File(dirPath);
		if(!localPath.exists()){
			// If the directory is missing, the action returns without invoking its callback.
			return;
		}
		//当调用初始化的时候就整理一下缓存吧
		long deadline = 259200000;
		// The limit is 259200000 ms, which is 72 hours, the same as in AdSageAggCleanCacheTask.
		long modifyDate = 0;
		long localTime = System.currentTimeMillis();
		AdSageAggLog.d("[track] 检查缓存Track");
		File[] files = localPath.listFiles();
		for(int i = 0;i < files.length;i++){
			File file = files[i];
			modifyDate = file.lastModified();
			AdSageAggLog.d("[track] 截至时间:" + (modifyDate + deadline) + "; 当前时间:" + localTime);
			if(modifyDate + deadline < localTime){
				AdSageAggLog.d("[track] 删除过期的缓存Track:" + file.getName());
				file.delete();
			}
		}

		// When tracking is off, the action is neither registered nor finished, and the pruned
		// files stay cached.
		if(!AdSageManager.getInstance().isTrackOn())
			return;
		
		actionMap.put(action.actionUUID, action);
		// The directory is resolved again and created if needed before listing the files that
		// survived the sweep.
		File filePath = new File(AdSageAggUtils.buildTrackDirPath());
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		File[] list = filePath.listFiles();
		File file;
		if(list != null){
			for(int i = 0;i < list.length;i++){
				file = list[i];
				// Every cached file gets its own message, and mtaMap maps every one of those
				// messages to this same action UUID.
				JallaTixTrackMessage trackMsg = new JallaTixTrackMessage();
				trackMsg.trackPath = file.getPath();
				trackMsg.callback = callback;
				action.messageQueue.add(trackMsg);
				mtaMap.put(trackMsg.messageUUID, action.actionUUID);
				JallaTixNetModule.getInstance().pushJallaTixMessage(trackMsg);
			}
		}
		// Completion is checked here, for example when no files were queued. Otherwise the action
		// stays in actionMap.
		if(action.isActionFinish()){
			actionMap.remove(action.actionUUID);
			if(action.callback != null){
				action.callback.onJallaTixActionFinish(action);
			}
		}
	}

}
