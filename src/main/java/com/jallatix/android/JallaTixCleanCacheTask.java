/*
 * Deletes stale files from the SDK's Temp and Cache folders, both under the internal cache
 * directory and on external storage, keeping them seven days. It also prunes the Track folder
 * under the files directory after three days. Only direct children are examined, and each is
 * judged by its last-modified time against one timestamp taken at the start of run.
 */
package com.jallatix.android;

import android.os.Environment;

import java.io.File;

class JallaTixCleanCacheTask extends JallaTixTask {

	protected JallaTixCleanCacheTask() {
		
	}
	@Override
	public void run() {
		// One timestamp serves all folders, so every file is compared against the same moment.
		long dateNow = System.currentTimeMillis();
		
		String folderPath = JallaTixAppInfo.packageCacheDir + "/"
				+ "Temp" + "/";// Internal cache
		File folder = new File(folderPath);
		cleanCacheFile(folder, dateNow);
		folderPath = JallaTixAppInfo.packageCacheDir + "/"
				+ "Cache" + "/";// Internal file
		folder = new File(folderPath);
		cleanCacheFile(folder, dateNow);

		folderPath = Environment.getExternalStorageDirectory() + "/"
				+ "JallaTix" + "/"
				+ "Temp" + "/";// External cache
		folder = new File(folderPath);
		cleanCacheFile(folder, dateNow);
		
		folderPath = Environment.getExternalStorageDirectory() + "/"
				+ "JallaTix" + "/"
				+ "Cache" + "/";// External file
		folder = new File(folderPath);
		cleanCacheFile(folder, dateNow);

		folderPath = JallaTixAppInfo.packageDataDir + "/"
				+ "Track" + "/";
		folder = new File(folderPath);
		cleanCacheTrackFile(folder, dateNow);
	}

	private void cleanCacheTrackFile(File folder, long currentDate) {
		if (false == folder.exists()) {
			return;
		}
		
		long fileDate = 0;
		File[] fileList = folder.listFiles();
		for (int index = 0; index < fileList.length; index++) {
			File targetFile = fileList[index];
			// 259,200,000 = 3 × 86,400,000 ms, so a file modified 72 hours and 1 ms ago is
			// deleted. lastModified returns 0 for an entry it cannot read, which also counts as
			// expired.
			fileDate = targetFile.lastModified();
			// track files are kept for 3 days
			if (fileDate + 259200000L < currentDate) {
				targetFile.delete();
			}
		}
	}
	
	private void cleanCacheFile(File folder, long currentDate) {
		if (false == folder.exists()) {
			return;
		}

		long fileDate = 0;
		File[] fileList = folder.listFiles();
		for (int index = 0; index < fileList.length; index++) {
			File targetFile = fileList[index];
			// 604,800,000 = 7 × 86,400,000 ms. Subfolders are tested like files, but delete
			// removes a directory only when it is empty.
			fileDate = targetFile.lastModified();
			// cache files are kept for 7 days
			if (fileDate + 604800000L < currentDate) {
				targetFile.delete();
			}
		}
	}
	
	
}
