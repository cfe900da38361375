/*
 * Runs on TrackThread's Looper and performs the adapter's blocking HTTP sends. A what 1 message
 * carries a record index and URL in a Bundle for sendTrackRecord, and a what 2 message carries a
 * URL in msg.obj for sendTrakMsg. Exceptions are logged, so one failed send does not end the
 * thread's loop.
 */
package com.jallatix.android.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;

class TrackMessageHandler extends Handler {
	final TrackThread owner;
	public TrackMessageHandler(TrackThread mainThread) {
		super();
		this.owner = mainThread;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) {

		case 2:
			String trackMsg = msg.obj.toString();
			try {
				this.owner.adapter.sendTrakMsg(trackMsg);
			} catch (Exception e) {
				JallaTixUtility.DebugLog("sendTrackmsg Eroor", e.toString());
			}
			break;
		case 1:
			Bundle b = msg.getData();
			int index = b.getInt("RECORDINDEX");
			String value = b.getString("RECORDVAVLUE");
			try {
				this.owner.adapter.sendTrackRecord(index, value);
			} catch (Exception e) {
				
				JallaTixUtility.DebugLog("sendTrackmsg Eroor", e.toString());
			}
			break;

		}
	}
};
