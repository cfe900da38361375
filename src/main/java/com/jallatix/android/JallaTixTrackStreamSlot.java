package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

/**
 * Stores caller-supplied "TrackData" as is and uploads it under message code 2003.
 */
class JallaTixTrackStreamSlot extends JallaTixTrackSlot
{
	JallaTixTrackStreamSlot(Handler handler)
	{
		super(handler);
		this.messageCode = 2003;
	}
	
	@Override
	protected void processJallaTixAction(JallaTixAction action)
	{
		Time now = new Time();
		now.setToNow();

		// The name is epoch seconds plus a UUID, the same scheme the other track slots use.
		String trackPath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/" + String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		File track = new File(trackPath);
		track.mkdirs();
		JallaTixFileUtility.writeStringToFile(track, action.params.getString("TrackData"));
		
		JallaTixLog.d(this.getClass(), action.params.getString("TrackData"));
		this.actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage msg = new JallaTixTrackMessage();
		msg.trackPath = trackPath;
		msg.callback = callback;
		action.messageQueue.add(msg);
		this.mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}
}
