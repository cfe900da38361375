/*
 * Describes a download of url into filePath, with message type 2, that can resume a partial file.
 * Building the request records whether the file exists and its length, and adds a Range header
 * from that byte on, e.g. a 500-byte file gives "bytes=500-". Its runnable is a
 * ResumableDownloadRunnable.
 */
package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

class ResumableDownloadMessage extends JallaTixMessage {
	public String url;
	public String filePath;
	public String title;
	Boolean fileExists;
	long fileLength;
	String cachedName;
	
	public ResumableDownloadMessage() {
		super();
		messageType = 2;
	}

	boolean resumeEnabled = false;
	
	@Override
	public HttpRequestBase createHttpRequest() {
		HttpGet get = new HttpGet(url);
		File local = new File(filePath);
			if (local.exists()) {
				this.fileExists = true;
				this.fileLength = local.length();
				get.setHeader("Range", String.format("bytes=%d-", local.length()));
			} else {
				this.fileExists = false;
			}
		return get;
	}
	
	@Override
	public Runnable createMessageRunnable() {
		return new ResumableDownloadRunnable(this);
	}
}
