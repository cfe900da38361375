/*
 * Each run posts what=1004 to the callback handler, doing nothing without one; the constructor
 * sets isRate false and periodTime 0.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

class JallaTixAdTask extends JallaTixTask {

	public Handler cbHandler;
	
	JallaTixAdTask(Handler handler) {
		super();
		cbHandler = handler;
		isRate = false;
		periodTime = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void run() {
		if (cbHandler == null)
			return;

		Message msg = cbHandler.obtainMessage();
		// 通知回调Handler刷新广告
		msg.what = 1004;
		msg.sendToTarget();
	}
}
