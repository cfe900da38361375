package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds an app-session event report under message code 2001 and updates the session start time in
 * JallaTixAppInfo.
 */
class JallaTixTrackSystemSlot extends JallaTixTrackSlot
{
	JallaTixTrackSystemSlot(Handler handler)
	{
		super(handler);
		this.messageCode = 2001;
	}
	
	@Override
	protected void processJallaTixAction(JallaTixAction action)
	{
		StringBuilder messageQuery = new StringBuilder();
		
		messageQuery.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		messageQuery.append("ver=M3_02");
		messageQuery.append("&md=" + URLEncoder.encode(Build.MODEL));
		messageQuery.append("&pid=" + action.params.getString("PublishID"));
		messageQuery.append("&uid=" + JallaTixDeviceInfo.deviceID);
		messageQuery.append("&ns=" + action.params.getString("Network"));
		messageQuery.append("&nsr=" + action.params.getString("Carrier"));
		messageQuery.append("&av=5.3.1");
		messageQuery.append("&eid=" + action.params.getString("EventID"));
		messageQuery.append("&eb=" + URLEncoder.encode(action.params.getString("EventObject")));
		messageQuery.append("&se=" + action.params.getString("SystemEvent"));
		Time now = new Time();
		now.setToNow();
		String sessionid = "0";
		// An activeTime of 0 means no session is open. An "In" event opens one, and the session ID
		// is its start time in seconds.
		if(JallaTixAppInfo.activeTime == 0)
		{
			messageQuery.append("&st=0");
			// The comparison checks both reference equality and equals(), so the match also works
			// for strings that are not interned.
			if(action.params.getString("EventID") == "In" || "In".equals(action.params.getString("EventID")))
			{
				JallaTixAppInfo.activeTime = now.toMillis(true);
			}
			// If the event is not "In", activeTime stays 0, so the session ID becomes "0".
			sessionid = String.valueOf(JallaTixAppInfo.activeTime / 1000);
		}
		else
		{
			long currentTime = now.toMillis(true);
			// Custom events always report a session time of 0.
			if(action.params.getString("EventID") == "CUSTOM" || "CUSTOM".equals(action.params.getString("EventID")))
			{
				messageQuery.append("&st=0");
			}
			else
			{
				// The session length is sent in whole seconds. For example, 125400 ms elapsed
				// gives st=125.
				messageQuery.append("&st=" + String.valueOf((currentTime - JallaTixAppInfo.activeTime)/1000));
			}
			sessionid = String.valueOf(JallaTixAppInfo.activeTime / 1000);
			// An "Out" event closes the session after its ID has been recorded, so the closing
			// report still carries that ID.
			if(action.params.getString("EventID") == "Out" || "Out".equals(action.params.getString("EventID")))
			{
				JallaTixAppInfo.activeTime = 0;
			}
		}
		messageQuery.append("&et=" + now.format("%Y-%m-%d"));
		messageQuery.append("&scr=" + JallaTixDeviceInfo.screenResolution);
		messageQuery.append("&ol=1");
		messageQuery.append("&sv=" + android.os.Build.VERSION.RELEASE);
		messageQuery.append("&sl=" + Locale.getDefault().getLanguage());
		messageQuery.append("&cv=" + action.params.getString("AppVersion"));
		messageQuery.append("&ib=1");
		messageQuery.append("&tm=" + now.format("%H:%M:%S"));
		messageQuery.append("&tz=" + Time.getCurrentTimezone());
		messageQuery.append("&sid=" + sessionid);
		messageQuery.append("&ich=" + URLEncoder.encode(JallaTixAppInfo.deployChannel));
		messageQuery.append("&mid=" + JallaTixDeviceInfo.imei);
		messageQuery.append("&ct=" + String.valueOf(1));
		messageQuery.append("&loc=" + URLEncoder.encode(JallaTixGPSModule.getInstance().getLocation()));
		messageQuery.append("&oid=" + String.valueOf(1));
		
		// The file name comes from the same clock reading used for et and tm.
		String trackPath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/" + String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		File track = new File(trackPath);
		track.mkdirs();
		JallaTixFileUtility.writeStringToFile(track, messageQuery.toString());
		
		JallaTixLog.d(this.getClass(), messageQuery.toString());
		this.actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage msg = new JallaTixTrackMessage();
		msg.trackPath = trackPath;
		msg.callback = callback;
		action.messageQueue.add(msg);
		this.mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}
}
