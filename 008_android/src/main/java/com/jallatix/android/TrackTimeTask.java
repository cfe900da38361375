/*
 * Reports daily activity at most once every 24 hours, using a timestamp stored in cfg.dat. An
 * exclusive lock on that file is taken before reading. It is held until the track action reports
 * success or failure, so no second lock holder can report in parallel. On success the new time is
 * written before the lock is released.
 */
package com.jallatix.android;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONObject;

/**
 * 日活周期上报任务 日上报一次
 * 
 */
final class TrackTimeTask extends JallaTixTask {

	private RandomAccessFile lockFile;
	private FileLock fileLock;
	private File cacheFile;
	private JSONObject trackConfig = new JSONObject();

	@Override
	public void run() {
		if (JallaTixAppInfo.appContext == null) {
			return;
		}

		// cfg.dat lives in the external JallaTix/Cache folder when external storage is mounted,
		// otherwise in the app's cache folder.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			cacheFile = new File(Environment.getExternalStorageDirectory() + "/JallaTix"
					+ "/Cache", "cfg.dat");
		} else {
			cacheFile = new File(JallaTixAppInfo.packageCacheDir + "/Cache",
					"cfg.dat");
		}

		if (!cacheFile.getParentFile().exists()) {
			cacheFile.getParentFile().mkdirs();
		}

		boolean checkFileLock = false;
		long now = -1;
		try {
			lockFile = new RandomAccessFile(cacheFile, "rws");
			FileChannel fc = lockFile.getChannel();
			// tryLock returns null when another program holds the lock. In that case, or if
			// anything throws, checkFileLock stays false and the task only closes the file.
			fileLock = fc.tryLock();
			if (fileLock != null) {
				checkFileLock = true;
				String trackCfg = JallaTixFileUtility
						.readStringFromFile(cacheFile);
				if (!TextUtils.isEmpty(trackCfg)) {
					trackConfig = new JSONObject(trackCfg);
					now = trackConfig.optLong("app_track_time", -1);
				}
			}
		} catch (Exception ex) {
			Logger.log(this.getClass(), ex.getMessage() + "");
		}

		// A missing or empty file leaves now at -1, so the report is due. A stored time from 23
		// hours ago is not due, and the lock is released at once.
		if (checkFileLock && System.currentTimeMillis() - now >= 24 * 3600000) {

			JallaTixAction action = new JallaTixAction();
			action.callback = new IJallaTixActionCallback() {

				@Override
				public void onJallaTixActionFinish(JallaTixAction act) {
					try {
						// 写最近一次上传日活时间
						trackConfig.put("app_track_time",
								System.currentTimeMillis());
						JallaTixFileUtility.writeStringToFile(cacheFile,
								trackConfig.toString());
					} catch (Exception ex) {
						Logger.log(this.getClass(), ex.getMessage() + "");
					}
					// 不管写入成功失败都释放lock
					releaseFileLock();
				}

				@Override
				public void onJallaTixActionError(JallaTixAction act) {
					// 失败也需要释放lock，只是不用写入时间
					releaseFileLock();
				}
			};
			JallaTixTrackModule.getInstance().pushJallaTixAction(
					2010, action);
		} else {
			releaseFileLock();
		}
	}

	private void releaseFileLock() {
		try {
			if (fileLock != null) {
				fileLock.release();
			}
		} catch (IOException ex) {
		}
		try {
			if (lockFile != null) {
				lockFile.close();
			}
		} catch (IOException ex) {
		}
	}
}
