package com.jallatix.android;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class JallaTixTrackPostMessage extends JallaTixTrackMessage
{
	public HttpRequestBase createHttpRequest() {
		File f = new File(trackPath);
		
		String str = JallaTixFileUtility.readStringFromFile(f);
		
		String url = JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr");
		HttpPost httpPostRequest = new HttpPost(url);
		try {
			httpPostRequest.setEntity(new StringEntity(str));

		} catch (UnsupportedEncodingException e) {

		}
		httpPostRequest.setHeader("Connection", "close");
		return httpPostRequest;
	}

	public Runnable createMessageRunnable() {
		return new TrackPostRunnable(this);
	}
}
