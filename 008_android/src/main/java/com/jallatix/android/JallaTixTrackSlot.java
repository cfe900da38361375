package com.jallatix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

/**
 * Base for slots that write a track file and send it. Subclasses turn an action into messages;
 * this class settles each message's result on the handler thread.
 */
public abstract class JallaTixTrackSlot extends JallaTixSlot {
	private final JallaTixTrackSlot self = this;
	
	protected JallaTixTrackSlot(Handler handler) {
		super(handler);
		callback = new TrackSlotCallback();
	}

	@Override
	public void processMessage(Message msg) {
		if(msg.obj instanceof JallaTixAction) {
			processJallaTixAction((JallaTixAction)msg.obj);
		} else if(msg.obj instanceof JallaTixTrackMessage) {
			processJallaTixTrackMessage((JallaTixTrackMessage)msg.obj);
		}
	}
	
	protected abstract void processJallaTixAction(JallaTixAction jallaTixAction);
	
	protected void processJallaTixTrackMessage(JallaTixTrackMessage jallaTixTrackMessage) {
		// Only 200 and 302 count as delivered. Any other code leaves the track file on disk, where
		// a later upload can pick it up.
		int statusCode = jallaTixTrackMessage.result.getInt("StatusCode");
		if(statusCode == 200 || statusCode == 302) {
			File trackFile = new File(jallaTixTrackMessage.trackPath);
			trackFile.delete();
			UUID actionUUID = mtaMap.get(jallaTixTrackMessage.messageUUID);
			mtaMap.remove(jallaTixTrackMessage.messageUUID);
			JallaTixAction jallaTixAction = actionMap.get(actionUUID);
			jallaTixAction.messageQueue.remove(jallaTixTrackMessage);
			// The action finishes only when its last message has been delivered.
			if(jallaTixAction.messageQueue.size() == 0) {
				actionMap.remove(jallaTixAction.actionUUID);
				if(jallaTixAction.callback != null) {
					jallaTixAction.callback.onJallaTixActionFinish(jallaTixAction);
				}
			}
		} else {
			// failed sends are pushed again, at most twice more per action
			UUID actionUUID = mtaMap.get(jallaTixTrackMessage.messageUUID);
			if(retryTimesMap.containsKey(actionUUID)) {
				int retryTimes = retryTimesMap.get(actionUUID);
				if(retryTimes < 2) {
					retryTimesMap.put(actionUUID,retryTimes + 1);
					// The old result is cleared so the StatusCode from the failed attempt is not
					// read again.
					jallaTixTrackMessage.result = new Bundle();
					JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
				} else {
					retryTimesMap.remove(actionUUID);
				}
			} else {
				retryTimesMap.put(actionUUID, 1);
				jallaTixTrackMessage.result = new Bundle();
				JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
			}
		}
	}
	
	protected IJallaTixMessageCallback callback;
	
	/**
	 * Reposts each finished message to this slot's handler under messageCode, so results are
	 * handled on the handler's thread rather than the one that ran the request.
	 */
	private final class TrackSlotCallback implements IJallaTixMessageCallback {
		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage jallaTixMessage) {
			Message msg = handler.obtainMessage(self.messageCode);
			msg.obj = jallaTixMessage;
			msg.sendToTarget();
		}
	}
}
