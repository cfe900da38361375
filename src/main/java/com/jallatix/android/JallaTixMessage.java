package com.jallatix.android;

import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Base of every network message. The net module queues it by messageType (1 request, 2 download,
 * 3 upload) and runs the runnable it creates on a thread of its own. The runnable fills result
 * (StatusCode, ResponseBody or ErrorText) and hands the message back through callback.
 */
public abstract class JallaTixMessage {

	public UUID messageUUID;
	public int messageType;
	public Bundle result;
	public IJallaTixMessageCallback callback;

	public JallaTixMessage() {
		messageUUID = UUID.randomUUID();
		messageType = 0;
		result = new Bundle();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		result.clear();
		callback = null;
	}

	public abstract Runnable createMessageRunnable();

	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException {
		return null;
	}
}
