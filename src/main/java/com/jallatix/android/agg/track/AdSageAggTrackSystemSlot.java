/*
 * Handles system session events. It builds a query with the device model, network, carrier, app
 * name and version, OS version, language, time zone, screen size and session timing. The query is
 * written to a cache file named from the local time and sent if tracking is on. The shared
 * JallaTixAppInfo.activeTime field alternates between a start stamp and zero from one call to the
 * next, which links the calls into start/stop pairs.
 */
package com.jallatix.android.agg.track;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixAppInfo;
import com.jallatix.android.JallaTixDeviceInfo;
import com.jallatix.android.JallaTixFileUtility;
import com.jallatix.android.JallaTixNetModule;
import com.jallatix.android.JallaTixTrackMessage;
import com.jallatix.android.JallaTixTrackSlot;
import com.jallatix.android.agg.utils.AdSageAggUtils;
import com.jallatix.android.agg.view.AdSageManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

public class AdSageAggTrackSystemSlot extends JallaTixTrackSlot {

	public AdSageAggTrackSystemSlot(Handler handler) {
		super(handler);
		// 800 is this slot's key in slotMap.
		messageCode = 800;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		StringBuilder trackUrl = new StringBuilder();
		trackUrl.append(action.params.getString("TrackServerUrl"));

		trackUrl.append("ver=M3_02");
		// The one-argument URLEncoder.encode encodes with the platform default charset.
		trackUrl.append("&md=" + URLEncoder.encode(Build.MODEL));
		trackUrl.append("&pid=" + action.params.getString("PublisherID"));
		trackUrl.append("&mid=" + JallaTixDeviceInfo.deviceID);
		trackUrl.append("&ns=" + action.params.getString("network"));
		trackUrl.append("&nsr=" + action.params.getString("carrierInfo"));
		trackUrl.append("&av=L-2.2.2");
		// EventType 1 gives eid=In&se=1, 2 gives eid=Out&se=2, and any other value sends both keys
		// empty.
		switch(action.params.getInt("EventType")){
		case 1:
			trackUrl.append("&eid=In");
			trackUrl.append("&se=1");
			break;
		case 2:
			trackUrl.append("&eid=Out");
			trackUrl.append("&se=2");
			break;
		default:
			trackUrl.append("&eid=&se=");
			break;
		}
		trackUrl.append("&eb=" + URLEncoder.encode(JallaTixAppInfo.appName));

        Time t= new Time();
        t.setToNow();

        // The st value depends on call order, not on EventType. A call that finds activeTime at 0
        // sends st=0 and stores the current time. The next call sends the elapsed seconds and
        // resets activeTime to 0. For example, a start at 1,000,000 ms followed by a call at
        // 1,045,500 ms gives st=45500/1000=45.
        if(JallaTixAppInfo.activeTime == 0){
        	trackUrl.append("&st=0");
        	JallaTixAppInfo.activeTime = t.toMillis(true);
        } else {
	        long time = t.toMillis(true);
        	trackUrl.append("&st=" + String.valueOf((time - JallaTixAppInfo.activeTime)/1000));
        	JallaTixAppInfo.activeTime = 0;
        }
        
        trackUrl.append("&et=" + t.format("%Y-%m-%d"));
        trackUrl.append("&scr=" + JallaTixDeviceInfo.screenResolution);		
		trackUrl.append("&ol=1");
		trackUrl.append("&sv=" + Build.VERSION.RELEASE);
		trackUrl.append("&sl=" + Locale.getDefault().getLanguage());
		trackUrl.append("&cv=" + JallaTixAppInfo.appVersion);
		trackUrl.append("&ib=1");
		trackUrl.append("&tm=" + t.format("%H:%M:%S"));
		
		trackUrl.append("&tz=" + Time.getCurrentTimezone());
		// sid is read after the toggle above. It is the start stamp in seconds on a starting call
		// and 0 on the closing call.
		trackUrl.append("&sid=" + String.valueOf(JallaTixAppInfo.activeTime/1000));
		trackUrl.append("&ich=" + URLEncoder.encode(action.params.getString("channel")));
		trackUrl.append("&uid=" + JallaTixDeviceInfo.mac);
		trackUrl.append("&ct=2");
		trackUrl.append("&loc=" + URLEncoder.encode("0 0"));
		trackUrl.append("&oid=1");
		
		// Local time to the second names the cache file, whereas the ad and aggregator slots use a
		// GMT0 string.
		String time = t.format("%Y%m%d%H%M%S");
		
		String filePath = AdSageAggUtils.buildTrackFilePath(time);
		
		File file = new File(filePath);
		file.mkdirs();
		
		JallaTixFileUtility.writeStringToFile(file, trackUrl.toString());
		
		// With tracking off, the file stays cached and only the action callback runs.
		if(!AdSageManager.getInstance().isTrackOn()){
			if(action.callback != null){
				action.callback.onJallaTixActionFinish(action);
			}
			return;
		}
		
		// The action and the mapping from message UUID to action UUID are stored before the
		// message is pushed, so its completion can be routed back to this action.
		actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage trackMsg = new JallaTixTrackMessage();
		trackMsg.trackPath = filePath;
		trackMsg.callback = callback;
		action.messageQueue.add(trackMsg);
		mtaMap.put(trackMsg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(trackMsg);
	}

}
