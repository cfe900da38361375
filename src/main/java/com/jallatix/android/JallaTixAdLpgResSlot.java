/*
 * Handles messages with code 1014, each downloading one landing-page resource. A new action is
 * turned into a JallaTixResMessage and passed to the network module, and the finished message
 * comes back on the same code. A successful download is then sent to the 1006 slot as a sub-action
 * whose "LpgCache" names the downloaded file, so that page's own resources get cached as well.
 * mtaMap links each message UUID to its action UUID between these steps.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

class JallaTixAdLpgResSlot extends JallaTixSlot {
	
	/**
	 * One callback instance is shared by every message this slot sends.
	 */
	private final LPGResMessageCallback callback;
	
	JallaTixAdLpgResSlot(Handler handler)
	{
		super(handler);
		messageCode = 1014;
		
		callback = new LPGResMessageCallback();
	}
	
	@Override
	public void processMessage(Message message)
	{
		// The same code carries both new actions and completed download messages, so the slot
		// branches on the object's type.
		if (message.obj instanceof JallaTixAction)
		{
			processRequestLPGResAction((JallaTixAction)message.obj);
		}
		else if (message.obj instanceof JallaTixResMessage)
		{
			processRequestResMessage((JallaTixResMessage)message.obj);
		}
	}
	
	private void processRequestLPGResAction(JallaTixAction action)
	{
		actionMap.put(action.actionUUID, action);

		JallaTixResMessage msg = new JallaTixResMessage();
		msg.callback = callback;
		msg.sourceURL = action.params.getString("SourceURL");
		msg.targetURL = action.params.getString("TargetURL");
		msg.tempURL   = action.params.getString("TempURL");
		
		action.messageQueue.add(msg);
		// Lets processRequestResMessage find the action when the reply arrives.
		mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}
	
	private class LPGResMessageCallback implements IJallaTixMessageCallback {

		public void onJallaTixMessageFinish(JallaTixMessage msg)
		{
			// Reposts the result to this slot's own code, so it is handled through the handler's
			// queue like the slot's other work.
			Message message = handler.obtainMessage(1014);
			message.obj = msg;
			message.sendToTarget();
		}
	}
	
	private void processRequestResMessage(JallaTixResMessage message)
	{
		UUID actionUUID = mtaMap.get(message.messageUUID);
		JallaTixAction action = actionMap.get(actionUUID);

		mtaMap.remove(message.messageUUID);
		action.messageQueue.remove(message);
		
		int statusCode = message.result.getInt("StatusCode");
		// Any status of 400 or above fails the whole action.
		if (statusCode >= 400)
		{
			processJallaTixActionError(action);
			return;
		}
			
		ArrayList<String> lpgList = new ArrayList<String>();
		lpgList.add("file://" + message.targetURL);
			
		JallaTixAction subAction = new JallaTixAction();
		subAction.params.putString("OwnerURL", action.params.getString("TargetURL"));
		subAction.params.putStringArrayList("LpgCache", lpgList);
		subAction.parentActionUUID = action.actionUUID;
		subAction.callback = subActionCallback;
			
		action.subActionQueue.add(subAction);
		
		Message subMessage = handler.obtainMessage(1006);
		subMessage.obj = subAction;
		subMessage.sendToTarget();
			
		if (action.isActionFinish())
		{
			actionMap.remove(action.actionUUID);
			if (null != action.callback)
			{
				action.callback.onJallaTixActionFinish(action);
			}
			return ;
		}
	}
	
	@Override
	protected void processSubActionFinish(JallaTixAction subAction)
	{
		if (false == actionMap.containsKey(subAction.parentActionUUID))
		{
			return;
		}
		
		JallaTixAction action = actionMap.get(subAction.parentActionUUID);
		
		action.subActionQueue.remove(subAction);
		
		// Sub-actions built in processRequestResMessage carry no SourceURL, so their completion
		// skips the rewrite and only updates the queue.
		if (subAction.params.containsKey("OwnerURL") && subAction.params.containsKey("SourceURL"))
		{
			String ownerURL = subAction.params.getString("OwnerURL");
			String ownerData = JallaTixFileUtility.readStringFromFile(new File(ownerURL));
			ownerData = ownerData.replace(subAction.params.getString("SourceURL"),
					"file://" + subAction.params.getString("TargetURL"));
			JallaTixFileUtility.writeStringToFile(new File(ownerURL), ownerData);
		}
		
		if (action.isActionFinish())
		{
			actionMap.remove(action.actionUUID);
			if (null != action.callback)
			{
				action.callback.onJallaTixActionFinish(action);
			}
		}
	}
}
