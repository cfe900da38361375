/*
 * Handles code 1013, the download of one resource. The action's SourceURL, TempURL and TargetURL
 * go into a ResourceRequestMessage for RequestExecutor, and the forwarder posts the completed
 * message back under the same code. The result is matched to its action through messageActionIds
 * and runningActions. An error or a status of 400 or more finishes the action; otherwise the
 * parent is told once the action is finished.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

final class ResourceLoadHandler extends ActionProcessor{

	private final ResourceMessageForwarder forwarder;
	
	ResourceLoadHandler(Handler controlHandler)
	{
		super(controlHandler);
		this.actionType = 1013;
		this.forwarder = new ResourceMessageForwarder();
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			JallaTixAction action = (JallaTixAction) msg.obj;

			this.runningActions.put(action.actionUUID, action);

			ResourceRequestMessage rrMsg = new ResourceRequestMessage();
			rrMsg.callback = this.forwarder;
			rrMsg.url = action.params
					.getString("SourceURL");
			rrMsg.partialPath = action.params
					.getString("TempURL");
			rrMsg.targetPath = action.params
					.getString("TargetURL");

			action.messageQueue.add(rrMsg);
			// The result returns as a bare message, so its id is mapped back to the owning action
			// here.
			this.messageActionIds.put(rrMsg.messageId, action.actionUUID);
			RequestExecutor.getInstance().enqueue(rrMsg);

		} else if (msg.obj instanceof ResourceRequestMessage) {
			ResourceRequestMessage rrMsg = (ResourceRequestMessage) msg.obj;
			// Results whose message id or action is no longer tracked are dropped without effect.
			if (false == this.messageActionIds.containsKey(rrMsg.messageId))
				return;

			UUID actionId = this.messageActionIds.get(rrMsg.messageId);
			this.messageActionIds.remove(rrMsg.messageId);
			if (false == this.runningActions.containsKey(actionId))
			{
				return;
			}

			JallaTixAction action = this.runningActions.get(actionId);
			action.messageQueue.remove(rrMsg);

			// An ErrorText entry ends the action before StatusCode is read.
			if (rrMsg.result.containsKey("ErrorText")) {
				this.finishAction(action);
				return;
			}

			int statusCode = rrMsg.result
					.getInt("StatusCode");

			if (statusCode >= 400) {
				this.finishAction(action);
			} else {
				// Success alone does not report the action; isActionFinish must also hold.
				if (true == action.isActionFinish()) {
					this.runningActions.remove(action.actionUUID);
					if (null != action.callback)
						action.callback.onSubActionFinished(action);
				}
			}
		}
	}

	final class ResourceMessageForwarder implements IJallaTixMessageCallback {

		private ResourceLoadHandler owner;

		private ResourceMessageForwarder() {
			super();
			this.owner = ResourceLoadHandler.this;

		}

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage message) {
			// Uses the owner's actionType, 1013, so the finished message comes back to this
			// handler's handleMessage.
			Message nextMsg = this.owner.handler.obtainMessage(this.owner.actionType);
			nextMsg.obj = message;
			nextMsg.sendToTarget();
		}
	}
}
