/*
 * Base task carrying a message and an optional HTTP client: run reports the message finished to
 * the JallaTixNetModule singleton, and destoryRunnable shuts down the client's connection manager
 * when a client is set.
 */
package com.jallatix.android;

import org.apache.http.client.HttpClient;

public abstract class JallaTixRunnable implements Runnable {
	
	protected JallaTixMessage msg;
	
	protected HttpClient client;
	
	protected JallaTixRunnable(JallaTixMessage m) {
		msg = m;
		
	}
	
	public void destoryRunnable() {
		if(client != null) {
			client.getConnectionManager().shutdown();
		}
	}
	
	public void run() {
		JallaTixNetModule.getInstance().onMessageFinished(msg);
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		msg = null;
    }
	
}
