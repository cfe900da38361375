/*
 * Stand-in for com.download.lib.core (an outside download library that no registry serves): not
 * that library. What a DownloadDb tells about its tasks, from the download thread: onStart, then
 * onProgress (percent) while it reads, then onComplete and onFinish, or onError with a code.
 */
package com.download.lib.core;

public interface DownloadListener {
	void onStart(long taskId, String url);

	void onProgress(long taskId, String url, int progress);

	void onFinish(long taskId, String url);

	void onError(long taskId, String url, int code);

	void onComplete(long taskId, String url);
}
