/*
 * A message whose request is a GET to the URL stored as text in filePath, sent by a
 * TrackFileRequestRunnable.
 */
package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

final class TrackFileMessage extends JallaTixMessage {

	public TrackFileMessage() {
		messageType = 3;
	}
	
	public String filePath;

	@Override
	public final HttpRequestBase createHttpRequest() {
		File file = new File(filePath);
		String fileData = FileUtils.readText(file);
		
		HttpGet httpRequest = new HttpGet(fileData);
		// Asks the server to close the connection after the response instead of keeping it open.
		httpRequest.setHeader("Connection", "close");
		
		return httpRequest;
	}

	@Override
	public final Runnable createMessageRunnable() {
		return new TrackFileRequestRunnable(this);
	}
}
