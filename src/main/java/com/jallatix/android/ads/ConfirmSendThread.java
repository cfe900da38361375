/*
 * Sends one confirm message through the adapter's request helper on its own thread, so a click
 * report does not block the thread that called reportConfirm.
 */
package com.jallatix.android.ads;

import com.jallatix.android.ads.msg.ConfirmAdMsg;

class ConfirmSendThread extends Thread {
		private final ConfirmAdMsg confirmMsg;
		final JallaTixViewAdapter adapter;

		ConfirmSendThread(JallaTixViewAdapter jallaTixAdapter, ConfirmAdMsg msg) {
			this.adapter = jallaTixAdapter;
			this.confirmMsg = msg;
		}

		@Override
		public void run() {
			adapter.requestHelper.sendConfirm(confirmMsg);
		}
}
