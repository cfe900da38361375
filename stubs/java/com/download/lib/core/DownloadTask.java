/*
 * Stand-in for com.download.lib.core (an outside download library that no registry serves): not
 * that library. One download of a DownloadDb. Status: 0 waiting, 1 started, 2 downloading,
 * 4 failed, 6 done.
 */
package com.download.lib.core;

import com.download.lib.core.data.type.DownloadType;

public final class DownloadTask {
	final long id;
	final String url;
	final String filePath;
	final String packageName;
	final DownloadType type;
	volatile int status;
	volatile int progress;
	volatile boolean cancelled;

	DownloadTask(long id, String url, String filePath, String packageName, DownloadType type, int status, int progress) {
		this.id = id;
		this.url = url;
		this.filePath = filePath;
		this.packageName = packageName;
		this.type = type;
		this.status = status;
		this.progress = progress;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getPackageName() {
		return packageName;
	}

	public DownloadType getType() {
		return type;
	}

	public int getProgress() {
		return progress;
	}

	public int getStatus() {
		return status;
	}
}
