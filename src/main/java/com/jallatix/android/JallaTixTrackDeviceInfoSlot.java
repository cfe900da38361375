package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Builds a device-identifier report, stores it as a file under the Track directory, then queues it
 * for upload under message code 2007.
 */
class JallaTixTrackDeviceInfoSlot extends JallaTixTrackSlot
{
	JallaTixTrackDeviceInfoSlot(Handler handler)
	{
		super(handler);
		this.messageCode = 2007;
	}
	
	@Override
	protected void processJallaTixAction(JallaTixAction action)
	{
		StringBuilder messageQuery = new StringBuilder();
		
		// The tracking server URL comes first. Every later field is appended as "&key=value", so
		// the URL is expected to end ready for the first parameter.
		messageQuery.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		messageQuery.append("ver=M4_02");
		messageQuery.append("&md=" + URLEncoder.encode(Build.MODEL));
		messageQuery.append("&pf=2");
		messageQuery.append("&ib=1");
		messageQuery.append("&mid=" + JallaTixDeviceInfo.deviceID);
		messageQuery.append("&uid=" + JallaTixDeviceInfo.getMacAddress(JallaTixAppInfo.appContext));
		messageQuery.append("&ssn=" + JallaTixDeviceInfo.simSerialNum);
		messageQuery.append("&aid=" + JallaTixDeviceInfo.androidID);
		// Build.SERIAL exists only from API level 9. Older devices still send an empty "srn" key,
		// so the set of keys stays the same.
		if(android.os.Build.VERSION.SDK_INT >= 9)
		{
			messageQuery.append("&srn=" + android.os.Build.SERIAL);
		}
		else
		{
			messageQuery.append("&srn=");
		}
		messageQuery.append("&ie=" + JallaTixDeviceInfo.imei);
		messageQuery.append("&oid=");
		messageQuery.append("&odid=" + JallaTixDeviceInfo.odin);
		
		Time now = new Time();
		now.setToNow();

		// The file name is the epoch seconds plus a random UUID, for example
		// "1700000000_<uuid>.dat". Two reports in the same second still get different names.
		String trackPath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/" + String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		File track = new File(trackPath);
		track.mkdirs();
		JallaTixFileUtility.writeStringToFile(track, messageQuery.toString());
		
		JallaTixLog.d(this.getClass(), messageQuery.toString());
		// The action is registered before the message is pushed, so that the completion handler
		// can look it up through mtaMap.
		this.actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage msg = new JallaTixTrackMessage();
		msg.trackPath = trackPath;
		msg.callback = callback;
		action.messageQueue.add(msg);
		this.mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}
}
