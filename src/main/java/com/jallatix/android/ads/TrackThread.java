/*
 * Background thread with its own Looper whose TrackMessageHandler does the adapter's tracking
 * sends; handler stays null until run has prepared the Looper, so messages can be posted only
 * after that.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Looper;

class TrackThread extends Thread{
	public Handler handler = null;
	final JallaTixViewAdapter adapter;
	TrackThread(JallaTixViewAdapter jallaTixAdapter) {
		super();
		this.adapter = jallaTixAdapter;
	}


	@Override
	public void run()
	{
		Looper.prepare();
		if(handler==null){
			handler = new TrackMessageHandler(this);
		}
		Looper.loop();
	}
}
