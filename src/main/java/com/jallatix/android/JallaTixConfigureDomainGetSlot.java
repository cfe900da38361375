/*
 * Bridges an action to one domain-configuration request. An incoming action is stored by UUID, a
 * JallaTixConfigureDomainMessage carrying its params is pushed to the network module, and the
 * message UUID is mapped back to the action. When the request finishes, the callback posts the
 * message to the slot's handler with code 3001, so the reply is handled on the handler's thread.
 * There processMessage matches it to its action, checks the body is JSON, and reports finish or
 * error.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

class JallaTixConfigureDomainGetSlot extends JallaTixSlot {

	/**
	 * Runs on whichever thread completed the request and only hands the message over to the
	 * handler.
	 */
	private class ConfigureCallBack implements IJallaTixMessageCallback {
		@Override
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message message = handler.obtainMessage(messageCode);
			message.obj = msg;
			message.sendToTarget();
		}
	}

	private final ConfigureCallBack callBack;

	protected JallaTixConfigureDomainGetSlot(Handler handler) {
		super(handler);
		messageCode = 3001;
		callBack = new ConfigureCallBack();
	}

	@Override
	public void processMessage(Message msg) {
		// Actions and finished messages both arrive through the same handler; any other object is
		// ignored.
		if (msg.obj instanceof JallaTixAction) {
			processJallaTixAction((JallaTixAction) msg.obj);
		} else if (msg.obj instanceof JallaTixConfigureDomainMessage) {
			processJallaTixConfigueMessage((JallaTixConfigureDomainMessage) msg.obj);
		}

	}

	private void processJallaTixAction(JallaTixAction action) {
		// Both maps are filled before the push, because reply handling drops any message whose
		// UUID is not in mtaMap.
		actionMap.put(action.actionUUID, action);
		JallaTixConfigureDomainMessage msg = new JallaTixConfigureDomainMessage();
		msg.callback = callBack;
		msg.params = action.params;
		action.messageQueue.add(msg);
		mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}

	private void processJallaTixConfigueMessage(JallaTixConfigureDomainMessage msg) {
		// Unknown or already handled messages are ignored; removing the mapping makes each reply
		// count once.
		if (false == mtaMap.containsKey(msg.messageUUID)) {
			return;
		}

		UUID actionUUID = mtaMap.get(msg.messageUUID);
		mtaMap.remove(msg.messageUUID);
		if (false == actionMap.containsKey(actionUUID)) {
			return;
		}

		JallaTixAction action = actionMap.get(actionUUID);
		action.messageQueue.remove(msg);
		// getInt yields 0 when the network side stored no status, for example after an exception,
		// and 0 falls to the error branch.
		int statusCode = msg.result.getInt("StatusCode");
		if (statusCode == 200 || statusCode == 302) {
			try {
				if (msg.result.containsKey("ResponseBody")) {
					String apiRequestInfo = EncodingUtils.getString(
							msg.result.getByteArray("ResponseBody"), "UTF-8");
					if (apiRequestInfo == null
							|| apiRequestInfo.length() == 0) {
						processJallaTixActionError(action);
					} else {
						// throws if the body is not valid JSON
						new JSONObject(apiRequestInfo);
						action.result.putString("ResponseBody", apiRequestInfo);
						// Only when isActionFinish reports true is the action dropped from
						// actionMap and its finish callback called.
						if (action.isActionFinish()) {
							actionMap.remove(action.actionUUID);
							if (action.callback != null) {
								action.callback.onJallaTixActionFinish(action);
							}
						}
					}
				} else {
					processJallaTixActionError(action);
				}
			} catch (Exception ex) {
				processJallaTixActionError(action);
			}
		} else {
			processJallaTixActionError(action);
		}
	}
}
