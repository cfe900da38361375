/*
 * Each run posts an empty message with what 1004 to the given handler, and does nothing when the
 * handler is null.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器
 * 
 */
final class HeartbeatTask extends JallaTixTask {

	HeartbeatTask(Handler h) {
		handler = h;
		isRate = false;
		periodTime = 0;
	}

	public Handler handler;

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void run() {
		if(null == handler) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		msg.sendToTarget();
	}

}
