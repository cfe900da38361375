/*
 * Background Looper thread hosting TrackRecordHandler, which updates the view's tracking records;
 * handler is null until run creates it.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Looper;

class TrackingThread extends Thread{
	public Handler handler = null;
	final JallaTixView view;
	TrackingThread(JallaTixView jallaTixView) {
		this.view = jallaTixView;
	}


	@Override
	public void run()
	{
		Looper.prepare();
		if(handler==null){
			handler = new TrackRecordHandler(this);
			Looper.loop();
		}
	}
}
