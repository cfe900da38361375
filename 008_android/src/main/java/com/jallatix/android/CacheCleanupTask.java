/*
 * Deletes stale files from the app's and external storage's Temp and Cache folders after seven
 * days, and from the Track folder under the app's data directory after three days.
 */
package com.jallatix.android;

import android.os.Environment;

import java.io.File;

/**
 * 缓存清理任务
 * 
 */
final class CacheCleanupTask extends JallaTixTask {

	protected CacheCleanupTask() {
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		String packageCacheRoot = JallaTixAppInfo.packageCacheDir + "/Temp" + "/";
		File cacheRoot = new File(packageCacheRoot);
		cleanExpiredCacheFiles(cacheRoot, now);

		String packageCacheRoot2 = JallaTixAppInfo.packageCacheDir + "/Cache" + "/";
		File cacheRoot2 = new File(packageCacheRoot2);
		cleanExpiredCacheFiles(cacheRoot2, now);

		// 清理SD卡上的temp cache 目录
		String sdCardTempRoot = Environment
				.getExternalStorageDirectory() + "/JallaTix" + "/Temp" + "/";
		File tempRoot = new File(sdCardTempRoot);
		cleanExpiredCacheFiles(tempRoot, now);

		String sdCardCacheRoot = Environment
				.getExternalStorageDirectory() + "/JallaTix" + "/Cache" + "/";
		File cacheRoot3 = new File(sdCardCacheRoot);
		cleanExpiredCacheFiles(cacheRoot3, now);

		// 清理Track目录
		String tracfilepath = JallaTixAppInfo.packageDataDir 
				+ "/Track" + "/";
		File tracRoot = new File(tracfilepath);
		cleanExpiredTrackFiles(tracRoot, now);
	}

	/**
	 * Missing folders are skipped. Only direct entries are checked: a file is deleted once
	 * lastModified plus the age limit is earlier than now.
	 */
	private static void cleanExpiredTrackFiles(File dir, long now) {
		if (false == dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.lastModified() + JALLATIX_STORAGE_REMOVETOPEVENT_TIME < now) {
				file.delete();
			}
		}
	}

	private static void cleanExpiredCacheFiles(File dir, long now) {
		if (false == dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.lastModified() + JALLATIX_STORAGE_REMOVETIME < now) {
				file.delete();
			}
		}
	}

	/**
	 * Seven days in milliseconds, 7 * 24 * 3600000 = 604800000, which fits in int, so the int
	 * product is exact.
	 */
	private static final long JALLATIX_STORAGE_REMOVETIME = 7 * 24 * 3600000;
	/**
	 * Three days, 259200000 ms, used only for Track files.
	 */
	private static final long JALLATIX_STORAGE_REMOVETOPEVENT_TIME = 3 * 24 * 3600000;

	
}
