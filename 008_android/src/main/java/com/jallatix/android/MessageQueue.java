/*
 * Lets several download messages share one request: pendingMessages holds the waiters. When this
 * message finishes, its callback drains the queue, giving each waiter this message's result bundle
 * and calling that waiter's own callback.
 */
package com.jallatix.android;

import java.util.concurrent.LinkedBlockingQueue;

final class MessageQueue extends ResumableDownloadMessage {
	public LinkedBlockingQueue<ResumableDownloadMessage> pendingMessages = new LinkedBlockingQueue<ResumableDownloadMessage>();
	
	MessageQueue() {
		super();
		this.callback = new QueueDrainCallback();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		pendingMessages.clear();
		callback = null;
	}
	
	private final class QueueDrainCallback implements IJallaTixMessageCallback {

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage message) {
			// Polling until the queue is empty also serves messages added while the drain runs.
			while (pendingMessages.size() != 0) {
				ResumableDownloadMessage msg = pendingMessages.poll();
				msg.result = result;
				if (msg.callback != null) {
					msg.callback.onJallaTixMessageFinish(msg);
				}
			}
		}
		
	}
}
