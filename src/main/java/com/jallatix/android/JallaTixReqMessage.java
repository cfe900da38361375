/*
 * Request message with messageType 1 and an empty Bundle of parameters; createMessageRunnable
 * wraps it in a RequestRunnable.
 */
package com.jallatix.android;

import android.os.Bundle;

public class JallaTixReqMessage extends JallaTixMessage {
	
	public Bundle params;
	
	public JallaTixReqMessage() {
		super();
		messageType = 1;
		params = new Bundle();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		params.clear();
    }

	@Override
	public Runnable createMessageRunnable() {
		return new RequestRunnable(this);
	}
	
}
