package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Downloads sourceURL into tempURL, which the runnable renames to targetURL once complete. Bytes
 * left in tempURL by an earlier attempt are kept: the request then asks only for the rest.
 */
public class JallaTixResMessage extends JallaTixMessage {

	public String sourceURL;
	public String targetURL;
	public String tempURL;
	public long cacheLength;
	public boolean isNeedRange;

	public JallaTixResMessage() {
		super();
		// the net module merges type 2 as FileRequestMessage; a resource runs its own runnable
		messageType = 1;
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpGet get = new HttpGet(sourceURL);
		get.setHeader("Connection", "close");
		cacheLength = 0;
		isNeedRange = false;
		File tempFile = new File(tempURL);
		if (tempFile.exists() && tempFile.length() > 0) {
			cacheLength = tempFile.length();
			isNeedRange = true;
			get.setHeader("Range", "bytes=" + cacheLength + "-");
		}
		return get;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new JallaTixResRunnable(this);
	}
}
