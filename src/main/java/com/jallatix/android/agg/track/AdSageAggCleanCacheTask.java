/*
 * Deletes track cache files last modified more than three days ago, using the same expiry rule the
 * init slot applies before it replays cached tracks.
 */
package com.jallatix.android.agg.track;

import com.jallatix.android.JallaTixTask;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.utils.AdSageAggUtils;

import java.io.File;

public class AdSageAggCleanCacheTask extends JallaTixTask {

	@Override
	public void run() {
		AdSageAggLog.e("AdSageAggCleanCacheTask");
		String cachePath = AdSageAggUtils.buildTrackDirPath();
		File localPath = new File(cachePath);
		// Age limit in milliseconds: 259200000 / 1000 / 3600 = 72 hours, so a file is kept until
		// lastModified + 72h.
		long deadline = 259200000;
		long modifyDate = 0;
		long localTime = System.currentTimeMillis();
		AdSageAggLog.d("[track] 检查缓存Track");
		File[] files = localPath.listFiles();
		// listFiles gives null when the directory is missing or cannot be listed, and then there
		// is nothing to sweep.
		if(files == null){
			return;
		}
		for(int i = 0;i < files.length;i++){
			File file = files[i];
			modifyDate = file.lastModified();
			AdSageAggLog.d("[track] 截至时间:" + (modifyDate + deadline) + "; 当前时间:" + localTime);
			if(modifyDate + deadline < localTime){
				AdSageAggLog.d("[track] 删除过期的缓存Track:" + file.getName());
				file.delete();
			}
		}
	}

}
