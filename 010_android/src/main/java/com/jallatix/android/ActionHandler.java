/*
 * Turns each incoming action into a config request, sends it through the network module, and
 * finishes the action when the reply comes back. processMessage handles both steps: a
 * JallaTixAction starts the request, and a finished ConfigRequest, reposted by HandlerCallback,
 * completes it. actionMap holds pending actions by UUID, and mtaMap links each request's UUID to
 * its action so that the reply can find its owner.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

final class ActionHandler extends JallaTixSlot
{
	/**
	 * Runs when the network side finishes a message and reposts it to the handler under
	 * messageCode, so the reply is handled in processMessage on the handler's thread.
	 */
	final class HandlerCallback implements IJallaTixMessageCallback
	{
		private ActionHandler outer = ActionHandler.this;

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage msg)
		{
			Message destMsg = outer.handler.obtainMessage(outer.messageCode);
			destMsg.obj = msg;
			destMsg.sendToTarget();

		}
	}

	private final HandlerCallback callback = new HandlerCallback();

	protected ActionHandler(Handler handler) {
		super(handler);
		this.messageCode = 3000;
	}

	@Override
	public final void processMessage(Message msg) {

		if (msg.obj instanceof JallaTixAction) {

			JallaTixAction action = (JallaTixAction) msg.obj;

			actionMap.put(action.actionUUID, action);

			ConfigRequest configMsg = new ConfigRequest();
			configMsg.callback = callback;
			if(action.params.containsKey("key"))
				configMsg.params.putString("key", action.params.getString("key"));
			
			action.messageQueue.add(configMsg);

			// Recorded before the push so that the reply lookup can find the action.
			mtaMap.put(configMsg.messageUUID, action.actionUUID);

			JallaTixNetModule.getInstance().pushJallaTixMessage(configMsg);

		} else if (msg.obj instanceof ConfigRequest) {

			ConfigRequest message = (ConfigRequest) msg.obj;

			if (mtaMap.containsKey(message.messageUUID)) {

				UUID actionID = mtaMap.get(message.messageUUID);
				// Removing the link means a second delivery of the same reply is ignored.
				mtaMap.remove(message.messageUUID);

				if (actionMap.containsKey(actionID)) {

					JallaTixAction action = actionMap.get(actionID);

					action.messageQueue.remove(message);

					int statusCode = message.result.getInt("StatusCode");

					// Only 200 and 302 count as success; any other status fails the action.
					if (statusCode == 200 || statusCode == 302) {

						try {

							if (message.result.containsKey("ResponseBody")) {

								byte[] responseData = message.result.getByteArray("ResponseBody");
								String responseData_string = EncodingUtils.getString(responseData, "UTF-8");

								if (responseData_string == null || responseData_string.length() == 0) {
									processJallaTixActionError(action);

								} else {

									// Validates the body as JSON; a parse failure is handled as an error
									new JSONObject(responseData_string);

									action.result.putString("ResponseBody", responseData_string);

									// The action completes only once isActionFinish agrees, and it
									// leaves actionMap before its callback runs.
									if (action.isActionFinish()) {
										actionMap.remove(action.actionUUID);
										if (action.callback != null)
											action.callback.onJallaTixActionFinish(action);
									}

								}

							} else {
								processJallaTixActionError(action);
							}

						} catch (Exception e) {
							processJallaTixActionError(action);
						}

					} else {
						processJallaTixActionError(action);
					}

				}

			}

		}

	}

}
