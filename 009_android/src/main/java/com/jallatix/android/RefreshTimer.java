/*
 * One-shot task that posts message code 1004 to its handler when run; once the handler is cleared,
 * a later run posts nothing.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

final class RefreshTimer extends ScheduledTask {

	public Handler handler;

	RefreshTimer(Handler handler) {
		super();
		this.handler = handler;
		this.periodic = false;
		this.period = 0L;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();

	}

	@Override
	public final void run() {
		if (null == this.handler)
			return;
		Message msg = this.handler.obtainMessage();
		msg.what = 1004;
		msg.sendToTarget();
	}
}
