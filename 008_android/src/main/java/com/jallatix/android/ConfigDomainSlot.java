/*
 * Sends a domain-configuration request for each action. When the reply arrives, it checks that the
 * body is JSON and hands the body to the action. Both steps run in processMessage on the handler
 * under code 3001, with mtaMap and actionMap pairing each reply with its action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 域名配置槽
 * 
 */
final class ConfigDomainSlot extends JallaTixSlot {

	protected ConfigDomainSlot(Handler h) {
		super(h);
		messageCode = 3001;
		messageCallback = new ConfigMessageCallback();
	}

	private final ConfigMessageCallback messageCallback;

	/**
	 * 应用配置通讯电文执行完毕后的回调方法
	 * 
	 */
	private final class ConfigMessageCallback implements
			IJallaTixMessageCallback {

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			// Reposts the finished message under messageCode, 3001, so the reply is handled on the
			// handler's thread.
			Message messageDone = handler.obtainMessage(messageCode);
			messageDone.obj = msg;
			messageDone.sendToTarget();
		}
	}

	@Override
	public void processMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			// Config new
			JallaTixAction action = (JallaTixAction) msg.obj;
			actionMap.put(action.actionUUID, action);

			JallaTixConfigureDomainMessage configureMessage = new JallaTixConfigureDomainMessage();
			configureMessage.callback = messageCallback;
			configureMessage.params = action.params;
			action.messageQueue.add(configureMessage);
			mtaMap.put(configureMessage.messageUUID,
					action.actionUUID);
			JallaTixNetModule.getInstance().pushJallaTixMessage(
					configureMessage);

		} else if (msg.obj instanceof JallaTixConfigureDomainMessage) {
			// Config done
			JallaTixConfigureDomainMessage configureMessage = (JallaTixConfigureDomainMessage) msg.obj;
			if (false != mtaMap.containsKey(configureMessage.messageUUID)) {
				UUID AUUID = mtaMap.get(configureMessage.messageUUID);
				// The message mapping is removed before the action lookup, so a reply whose action
				// is gone is still cleared from mtaMap.
				mtaMap.remove(configureMessage.messageUUID);
				if (false != actionMap.containsKey(AUUID)) {
					JallaTixAction action = actionMap.get(AUUID);
					action.messageQueue.remove(configureMessage);
					int errorCode = configureMessage.result.getInt("StatusCode");
					// Only 200 and 302 are successes. Any other status, a missing or empty body,
					// or a body that fails to parse as a JSON object reports the action as failed.
					if (errorCode == 200
							|| errorCode == 302) {
						try {
							String jsonStr = null;
							if (configureMessage.result
									.containsKey("ResponseBody")) {
								byte[] data = configureMessage.result
										.getByteArray("ResponseBody");
								jsonStr = EncodingUtils.getString(data, "UTF-8");
								if (jsonStr != null && jsonStr.length() != 0) {
									// The parsed object is discarded; parsing only proves the body
									// is a JSON object, and the raw string is what gets stored.
									new JSONObject(jsonStr);
									action.result.putString("ResponseBody", jsonStr);
									// The action completes here only if isActionFinish reports
									// true.
									if (action.isActionFinish()) {
										actionMap.remove(action.actionUUID);
										if (null != action.callback) {
											action.callback.onJallaTixActionFinish(action);
										}
									}
								} else {
									processJallaTixActionError(action);
									return;
								}
							} else {
								processJallaTixActionError(action);
								return;
							}
						} catch (Exception e) {
							processJallaTixActionError(action);
							return;
						}
					} else {
						processJallaTixActionError(action);
						return;
					}
				}
			}
		}
	}

}
