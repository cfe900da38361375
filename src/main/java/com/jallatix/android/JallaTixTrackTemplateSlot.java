/*
 * Sends a track URL that arrives ready-made in the action's trackUrl param: it is written verbatim
 * to a timestamped file under Track, and the file path is pushed as a JallaTixTrackMessage.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

class JallaTixTrackTemplateSlot extends JallaTixTrackSlot {

	protected JallaTixTrackTemplateSlot(Handler handler) {
		super(handler);
		messageCode = 2011;
	}
	
	@Override
	protected void processJallaTixAction(JallaTixAction action) {
		String actions = action.params.getString("trackUrl"); 
		// Null, empty or the text "null" means there is no URL, so nothing is stored, registered
		// or pushed for this action.
		if (actions != null && !actions.equals("") && !actions.equals("null")) {
			StringBuilder sb = new StringBuilder();
			sb.append(actions);
			Time now = new Time();
			now.setToNow();
			String trackPath = JallaTixAppInfo.packageDataDir + "/"
					+ "Track" + "/"
					+ (now.toMillis(true)/1000l) + "_"
					+ UUID.randomUUID().toString()
					+ "";
			
			File trackFile = new File(trackPath);
			trackFile.mkdirs();
			JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
			JallaTixLog.d(getClass(), sb.toString());
			
			actionMap.put(action.actionUUID, action);
			JallaTixTrackMessage message = new JallaTixTrackMessage();
			message.trackPath = trackPath;
			message.callback = callback;
			action.messageQueue.add(message);
			mtaMap.put(message.messageUUID, action.actionUUID);
			JallaTixNetModule.getInstance().pushJallaTixMessage(message);
		}
	}
}
