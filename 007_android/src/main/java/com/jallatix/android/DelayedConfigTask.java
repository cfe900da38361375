/*
 * Runs a tracking action (code 2010) at most once a day, using a lock on cfg.dat to coordinate
 * runs. The task takes a non-blocking lock and reads the last run time. If a day has passed, it
 * stamps the new time and queues the action, keeping the lock until one of the action's callbacks
 * fires. Every other path releases the lock at once.
 */
package com.jallatix.android;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.json.JSONObject;

final class DelayedConfigTask extends JallaTixTask {
	@Override
	public final void run() {
		if (null == JallaTixAppInfo.appContext) {
			return;
		}
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			cfgFile = new File(Environment
					.getExternalStorageDirectory()
					+ "/JallaTix"
					+ "/Cache", "cfg.dat");
		} else {
			cfgFile = new File(JallaTixAppInfo.packageCacheDir + "/Cache",
					"cfg.dat");
		}
		if (!cfgFile.getParentFile().exists()) {
			cfgFile.getParentFile().mkdirs();
		}
		long cfgTime = -1;
		boolean locked = false;
		try {
			cfgAccessFile = new RandomAccessFile(cfgFile, "rws");
			// tryLock returns null instead of waiting when another holder has the lock, so a
			// concurrent run skips the action.
			fileLock = cfgAccessFile.getChannel().tryLock();
			if (null != fileLock) {
				locked = true;
				String json = JallaTixFileUtility.readStringFromFile(cfgFile);
				if (false == TextUtils.isEmpty(json)) {
					cfgJson = new JSONObject(json);
					cfgTime = cfgJson.optLong("app_track_time", -1);
				}
			}
		} catch (Exception e) {
			// ignored
		}
		if (locked) {
			// cfgTime stays -1 for an empty or unparsable file, so the action runs. A stamp 23
			// hours old gives 82,800,000 ms, which is below 86,400,000, so the lock is simply
			// released.
			if (System.currentTimeMillis() - cfgTime >= 1000 * 60 * 60 * 24l) {
				try {
					cfgJson.put("app_track_time", System.currentTimeMillis());
					JallaTixFileUtility.writeStringToFile(cfgFile,
							cfgJson.toString());
				} catch (Exception e) {
					// ignored
				}
				JallaTixAction action = new JallaTixAction();
				action.callback = new IJallaTixActionCallback() {

					@Override
					public void onJallaTixActionFinish(JallaTixAction finishedAction) {
						releaseLock();
					}

					@Override
					public void onJallaTixActionError(JallaTixAction failedAction) {
						releaseLock();
					}
				};
				JallaTixTrackModule.getInstance().pushJallaTixAction(2010,
						action);
			} else {
				releaseLock();
			}
		} else {
			releaseLock();
		}
	}

	private void releaseLock() {
		if (null != fileLock) {
			try {
				fileLock.release();
			} catch (IOException e) {
			}
		}
		if (null != cfgAccessFile) {
			try {
				cfgAccessFile.close();
			} catch (IOException e) {
			}
		}
	}

	private JSONObject cfgJson = new JSONObject();
	private File cfgFile;
	private RandomAccessFile cfgAccessFile;
	private FileLock fileLock;
}
