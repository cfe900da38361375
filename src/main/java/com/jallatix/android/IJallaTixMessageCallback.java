package com.jallatix.android;

/**
 * Called on the runnable's thread when a network message has finished, whatever its result.
 */
public interface IJallaTixMessageCallback {
	public void onJallaTixMessageFinish(JallaTixMessage msg);
}
