/*
 * Handles ad-event track actions. It builds a track query string from the action params, the
 * device id and a GMT0 time, and writes it to a file in the track cache. If tracking is on, it
 * queues a JallaTixTrackMessage for that file on the net module. The file is written before the
 * on/off check, so it stays cached and the init slot can send it on a later start.
 */
package com.jallatix.android.agg.track;

import android.os.Handler;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixDeviceInfo;
import com.jallatix.android.JallaTixFileUtility;
import com.jallatix.android.JallaTixNetModule;
import com.jallatix.android.JallaTixTrackMessage;
import com.jallatix.android.JallaTixTrackSlot;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggUtils;
import com.jallatix.android.agg.view.AdSageManager;

import java.io.File;

public class AdSageAggTrackAdSlot extends JallaTixTrackSlot {

	public AdSageAggTrackAdSlot(Handler handler) {
		super(handler);
		// 600 is the key AdSageAggTrackModule uses to store this slot in slotMap.
		messageCode = 600;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		StringBuilder trackUrl = new StringBuilder();
		// The server URL is appended unchanged, so it must already end with '?' or '&' for "ver="
		// to start a parameter.
		trackUrl.append(action.params.getString("TrackServerUrl"));

		trackUrl.append("ver=G1_02");
		trackUrl.append("&event=" + action.params.getInt("AdEventType"));
		trackUrl.append("&token=" + action.params.getString("Token"));
		trackUrl.append("&pid=" + action.params.getString("PublisherID"));
		trackUrl.append("&net=" + action.params.getLong("NetworkType"));
		
		trackUrl.append("&uid=" + JallaTixDeviceInfo.deviceID);
		trackUrl.append("&sv=L-2.2.2");
		trackUrl.append("&plat=2");
		trackUrl.append("&dt=" + action.params.getInt("DisplayType"));
		trackUrl.append("&country=" + AdSageAggConstants.DEFAULT_COUNTRY);
		// One time string serves both as the time parameter and as the name of the cache file
		// through buildTrackFilePath.
		String time = AdSageAggUtils.getGMT0TimeString();
		trackUrl.append("&time=" + time);
		// These keys are always sent with empty values.
		trackUrl.append("&mid=");
		trackUrl.append("&idfa=");
		trackUrl.append("&idfv=");
		trackUrl.append("&locip=");
		trackUrl.append("&devn=");
		trackUrl.append("&uidt=");
		trackUrl.append("&midt=");
		trackUrl.append("&idfacd=");
		trackUrl.append("&oidfa=");
		trackUrl.append("&joid=" + action.params.getString("JuHeOemId"));
		
		String filePath = AdSageAggUtils.buildTrackFilePath(time);
		
		File file = new File(filePath);
		file.mkdirs();
		
		JallaTixFileUtility.writeStringToFile(file, trackUrl.toString());
		
		// With tracking off, the action finishes at once without being registered. The written
		// file is left for the init slot to send or for the three-day sweep to delete.
		if(!AdSageManager.getInstance().isTrackOn()){
			if(action.callback != null){
				action.callback.onJallaTixActionFinish(action);
			}
			return;
		}
		
		// The action is stored by UUID, and mtaMap maps the message UUID to the action UUID, so
		// the finished trackMsg can be traced back to this action.
		actionMap.put(action.actionUUID, action);
		JallaTixTrackMessage trackMsg = new JallaTixTrackMessage();
		trackMsg.trackPath = filePath;
		trackMsg.callback = callback;
		action.messageQueue.add(trackMsg);
		mtaMap.put(trackMsg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(trackMsg);
	}

}
