/*
 * Downloads cached ad resources for sub-actions posted with code 1013. Each action becomes a
 * JallaTixResMessage carrying its SourceURL, TempURL and TargetURL, tracked through actionMap and
 * mtaMap and pushed to JallaTixNetModule. ADResMessageCallback posts the finished message back
 * with the same code. A reply with ErrorText or a status of 400 or more fails the action;
 * otherwise the action's callback runs once isActionFinish is true.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

class JallaTixAdResSlot extends JallaTixSlot {

	private final ADResMessageCallback callback;

	JallaTixAdResSlot(Handler _handler) {
		super(_handler);
		this.messageCode = 1013;
		this.callback = new ADResMessageCallback();
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public void processMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			this.processRequestADResAction((JallaTixAction) msg.obj);
		} else if (msg.obj instanceof JallaTixResMessage) {
			this.processRequestADResMessage((JallaTixResMessage) msg.obj);
		}
	}

	private void processRequestADResAction(JallaTixAction action) {
		actionMap.put(action.actionUUID, action);

		JallaTixResMessage msg = new JallaTixResMessage();
		msg.callback = callback;
		msg.sourceURL = action.params.getString("SourceURL");
		msg.tempURL = action.params.getString("TempURL");
		msg.targetURL = action.params.getString("TargetURL");
		action.messageQueue.add(msg);
		this.mtaMap.put(msg.messageUUID, action.actionUUID);
		
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}

	private void processRequestADResMessage(JallaTixResMessage msg) {
		if (false == mtaMap.containsKey(msg.messageUUID)) {
			return;
		}
		UUID actionUUID = mtaMap.get(msg.messageUUID);
		// The link is removed even when the action is gone, so a repeated reply for this message
		// is ignored.
		mtaMap.remove(msg.messageUUID);

		if (false == actionMap.containsKey(actionUUID)) {
			return;
		}

		JallaTixAction action = actionMap.get(actionUUID);
		action.messageQueue.remove(msg);

		// Any status below 400, such as 200 or 304, counts as success here.
		if (msg.result.containsKey("ErrorText")
				|| msg.result.getInt("StatusCode") >= 400) {
			this.processJallaTixActionError(action);
			return;
		}

		if (action.isActionFinish()) {
			actionMap.remove(action.actionUUID);
			if (null != action.callback)
				action.callback.onJallaTixActionFinish(action);
		}
		return;
	}

	private class ADResMessageCallback implements IJallaTixMessageCallback {
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message message = handler.obtainMessage(1013);
			message.obj = msg;
			message.sendToTarget();
		}
	}
}
