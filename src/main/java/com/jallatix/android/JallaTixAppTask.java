/*
 * Sends an app-tracking action at most once per day, with the time of the last send stored in
 * cfg.dat. The file sits on external storage when it is mounted and in the internal cache
 * otherwise. An exclusive file lock guards the read-check-write across processes, and on a send it
 * stays held until the pushed action's callback reports finish or error, when the lock is released
 * and the file closed.
 */
package com.jallatix.android;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.json.JSONObject;

class JallaTixAppTask extends JallaTixTask {
	
	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	private static final long SEND_INTERVAL_TIME = 1000L * 60 * 60 * 24;
	private File mConfigFile;
	private RandomAccessFile mRandomAccessFile;
	private FileLock mFileLock;
	private JSONObject mConfig = new JSONObject();
	
	/**
	 * Releases the lock before closing the file; each step ignores I/O errors so the second still
	 * runs if the first fails.
	 */
	private void closeAccessFile() {
		if(mFileLock != null) {
			try {
				mFileLock.release();
			} catch (IOException e) {
			}
		}
		if(mRandomAccessFile != null) {
			try {
				mRandomAccessFile.close();
			} catch (IOException e) {
			}
		}
	}
	
	public void run() {
		if(JallaTixAppInfo.appContext == null) return;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mConfigFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + "JallaTix" + "/"
					+ "Cache", "cfg.dat");
		} else {
			mConfigFile = new File(JallaTixAppInfo.packageCacheDir + "/"
				+ "Cache", "cfg.dat");
		}
		if (!mConfigFile.getParentFile().exists()) {
			mConfigFile.getParentFile().mkdirs();
		}
		long lastSendTime = -1L;
		boolean mFileLockSuccess = false;
		try {
			// Mode rws writes content and metadata synchronously, and opening creates cfg.dat if
			// it is absent.
			mRandomAccessFile = new RandomAccessFile(mConfigFile, "rws");
			// tryLock returns null instead of blocking when another process holds the lock, and
			// then nothing is sent.
			mFileLock = mRandomAccessFile.getChannel().tryLock();
			if(mFileLock != null) {
				mFileLockSuccess = true;
				String data = JallaTixFileUtility.readStringFromFile(mConfigFile);
				if(!TextUtils.isEmpty(data)) {
					mConfig = new JSONObject(data);
					// An empty file or a missing key leaves -1, and now minus -1 is far more than
					// a day, so the first run sends.
					lastSendTime = mConfig.optLong("app_track_time", -1);
				}
			}
		} catch (Exception e) {
			JallaTixLog.e(getClass(), "" + e.getMessage());
		}
		
		if(mFileLockSuccess &&
				System.currentTimeMillis() - lastSendTime >= SEND_INTERVAL_TIME) {
			//锁成功
			//大于一天
			try {
				// The new time is saved before the action is pushed, so a failed send still waits
				// a full day before the next try.
				mConfig.put("app_track_time", System.currentTimeMillis());
				JallaTixFileUtility.writeStringToFile(mConfigFile, mConfig.toString());				
			} catch (Exception e) {
				JallaTixLog.e(getClass(), "" + e.getMessage());
			}
			JallaTixAction jallaTixAction = new JallaTixAction();
			jallaTixAction.callback = new IJallaTixActionCallback() {
				@Override
				public void onJallaTixActionFinish(JallaTixAction action) {
					closeAccessFile();
				}
				@Override
				public void onJallaTixActionError(JallaTixAction action) {
					closeAccessFile();
				}
			};
			// The lock and file stay open until one of the two callbacks above fires.
			JallaTixTrackModule.getInstance().pushJallaTixAction(2010, jallaTixAction);
		} else {
			// Also reached when the lock was taken but a day has not yet passed, so the file is
			// closed either way.
			closeAccessFile();
		}
	}
}
