/*
 * Handles code 1014, which fetches a remote page and then caches what it refers to. An incoming
 * action becomes a ResourceRequestMessage for RequestExecutor, and the forwarder posts the
 * finished message back under code 1014. There the owning action is found through messageActionIds
 * and runningActions. A successful download spawns a sub action under code 1006 whose LpgCache
 * lists the downloaded path. When a sub action finishes, onSubActionFinished rewrites the owner
 * file to use the local copy and reports the parent once it is finished.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

final class RemoteResourceHandler extends ActionProcessor{
	
	private final RemoteMessageForwarder forwarder;
	
	RemoteResourceHandler(Handler controlHandler)
	{
		super(controlHandler);
		this.actionType = 1014;
		this.forwarder = new RemoteMessageForwarder();
	}
	
	@Override
	public final void handleMessage(Message msg) 
	{
		if(msg.obj instanceof JallaTixAction)
		{
			JallaTixAction action = (JallaTixAction)msg.obj;
			
			// Kept in runningActions until finished, so result messages and sub action callbacks
			// can find it by UUID.
			this.runningActions.put(action.actionUUID, action);
			
			ResourceRequestMessage rrMsg = new ResourceRequestMessage();
			rrMsg.callback = this.forwarder;
			rrMsg.url = action.params.getString("SourceURL");
			rrMsg.targetPath = action.params.getString("TragetURL");
			rrMsg.partialPath = action.params.getString("TempURL");
			
			action.messageQueue.add(rrMsg);
			// The result comes back as a bare message, so its id is mapped back to the action
			// here.
			this.messageActionIds.put(rrMsg.messageId, action.actionUUID);
			RequestExecutor.getInstance().enqueue(rrMsg);
		}
		else if(msg.obj instanceof ResourceRequestMessage)
		{
			ResourceRequestMessage rrMsg = (ResourceRequestMessage)msg.obj;
			UUID actionId = this.messageActionIds.get(rrMsg.messageId);
			JallaTixAction action = this.runningActions.get(actionId);
			this.messageActionIds.remove(rrMsg.messageId);
			
			action.messageQueue.remove(rrMsg);
			
			int statusCode = rrMsg.result.getInt("StatusCode");
			// A status of 400 or higher ends the action; any lower code, redirects included,
			// counts as success.
			if(statusCode>=400){
				this.finishAction(action);
			}else{
			    ArrayList <String> lpgCache = new ArrayList<String>();
			    lpgCache.add(rrMsg.targetPath); 
				JallaTixAction srAction = new JallaTixAction();
				// OwnerURL tells the sub action's completion which downloaded file to rewrite.
				srAction.params.putString("OwnerURL",action.params.getString("TragetURL"));
				srAction.params.putStringArrayList("LpgCache",lpgCache);
				srAction.parentActionUUID = action.actionUUID;
				srAction.callback = this.callback;
				action.subActionQueue.add(srAction);
				Message nextMsg = this.handler.obtainMessage(1006);
				nextMsg.obj = srAction;
				nextMsg.sendToTarget();
		
				// Checked after the sub action is queued, so the parent is only reported when
				// isActionFinish holds with it in place.
				if(true == action.isActionFinish())
				{
					this.runningActions.remove(action.actionUUID);
					if(null != action.callback)
					{
						action.callback.onSubActionFinished(action);
					}
				}
			}	
		}
	}
	
	/*
	 * action: Must be a sub action
	 * 
	 * */
	@Override
	protected final void onSubActionFinished(JallaTixAction action)
	{
		// A sub action whose parent is no longer tracked is ignored.
		if(false == this.runningActions.containsKey(action.parentActionUUID))
			return;
		
		JallaTixAction parentAction = this.runningActions.get(action.parentActionUUID);
		parentAction.subActionQueue.remove(action);
		
		if(true == action.params.containsKey("OwnerURL"))
		{
			String ownerPath = action.params.getString("OwnerURL");
			String content = FileStore.readFile(new File(ownerPath));
			
			String key = action.params.getString("SourceURL");
			String value = "file://"+action.params.getString("TargetURL");
			content = content.replace(key, value);
			FileStore.writeFile(new File(ownerPath), content);
		}
		
		if(true == parentAction.isActionFinish())
		{
			this.runningActions.remove(parentAction.actionUUID);
			
			if(null != parentAction.callback)
			{
				parentAction.callback.onSubActionFinished(parentAction);
			}
		}
	}
	
	/**
	 * Carries the executor's completion back onto the handler, so the result is processed by
	 * handleMessage under code 1014.
	 */
	final class RemoteMessageForwarder implements IJallaTixMessageCallback
	{
		private RemoteResourceHandler owner;
		
		private RemoteMessageForwarder()
		{
			super();
			this.owner = RemoteResourceHandler.this;
		}
		
		public final void onJallaTixMessageFinish(JallaTixMessage message)
		{
			Message nextMsg = this.owner.handler.obtainMessage(1014);
			nextMsg.obj = message;
			nextMsg.sendToTarget();
		}
	}
}
