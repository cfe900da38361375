package com.jallatix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

/**
 * Base class for slots that persist a report as a file and upload it through the network module.
 * The file is deleted only after the server accepts it.
 */
public abstract class JallaTixTrackSlot extends JallaTixSlot
{
	private class TrackMessageCallback implements IJallaTixMessageCallback
	{
		@Override
		public void onJallaTixMessageFinish(JallaTixMessage msg)
		{
			// The finished network message is sent back to this slot's own handler, so result
			// handling runs on the handler thread.
			Message finish = slot.handler.obtainMessage(slot.messageCode);
			finish.obj = msg;
			finish.sendToTarget();
		}
	}
	
	/**
	 * Keeps a reference to the outer instance for the inner callback class.
	 */
	private final JallaTixTrackSlot slot = this;
	protected TrackMessageCallback callback = new TrackMessageCallback();

	protected JallaTixTrackSlot(Handler handler)
	{
		super(handler);
	}
	
	abstract protected void processJallaTixAction(JallaTixAction action);
	protected void processJallaTixTrackMessage(JallaTixTrackMessage msg)
	{
		int statusCode = msg.result.getInt("StatusCode");
		// Both 200 and 302 count as accepted. Any other status keeps the file.
		if(statusCode != 200 && statusCode != 302)
		{
			// Resend up to two more times, then give up and keep the track file
			UUID actionUUID = this.mtaMap.get(msg.messageUUID);
			// The do/while(false) only lets the code break out before resending. A given action ID
			// is resent at most twice more, and then its counter is cleared.
			do
			{
				if(!this.retryTimesMap.containsKey(actionUUID))
				{
					this.retryTimesMap.put(actionUUID, 1);
				}
				else if(this.retryTimesMap.get(actionUUID) < 2)
				{
					int retryTimes = this.retryTimesMap.get(actionUUID);
					this.retryTimesMap.put(actionUUID, retryTimes + 1);
				}
				else
				{
					this.retryTimesMap.remove(actionUUID);
					break;
				}
				// The result is reset before resending, so the next completion reads a fresh
				// StatusCode.
				msg.result = new Bundle();
				JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
			}while(false);

		}
		else
		{
			// After a success the file is removed, so the init slot will not send it again.
			File trackFile = new File(msg.trackPath);
			trackFile.delete();
			
			UUID actionUUID = this.mtaMap.get(msg.messageUUID);
			this.mtaMap.remove(msg.messageUUID);
			JallaTixAction action = this.actionMap.get(actionUUID);
			action.messageQueue.remove(msg);
			// The action finishes only when all its queued messages have succeeded.
			if(action.messageQueue.size() == 0)
			{
				this.actionMap.remove(action.actionUUID);
				if(null != action.callback)
				{
					action.callback.onJallaTixActionFinish(action);			
				}
			}
		}
	}
	
	@Override
	public void processMessage(Message msg)
	{
		if(msg.obj instanceof JallaTixAction)
		{
			this.processJallaTixAction((JallaTixAction)msg.obj);
		}
		else if(msg.obj instanceof JallaTixTrackMessage)
		{
			this.processJallaTixTrackMessage((JallaTixTrackMessage)msg.obj);
		}
	}
}
