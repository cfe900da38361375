package com.jallatix.android;

import android.os.Bundle;

public class JallaTixReqMessage extends JallaTixMessage {

	public JallaTixReqMessage() {
		this.messageType = 1;
		this.params = new Bundle();
	}

	public Bundle params;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.params.clear();
	}

	@Override
	public Runnable createMessageRunnable() {
		return new HttpRequestTask(this);
	}
}
