/*
 * Runs each request-type action through one HTTP round trip on the handler's thread. An incoming
 * JallaTixAction is first registered in runningActions. It then gets a fresh HttpResponseMessage,
 * which copies its "key" parameter, joins the action's queue and is mapped by requestId to the
 * action, before going to RequestExecutor. When the request completes, the inner callback posts
 * the message back through the same handler under actionType. The response branch then matches it
 * to its action and accepts only a 200 or 302 status with a non-empty JSON body; any other outcome
 * calls finishAction.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

final class ActionRequestHandler extends ActionProcessor {
	/**
	 * One callback instance is shared by every message this handler starts.
	 */
	private final HandlerMessageCallback callback2;

    protected ActionRequestHandler(final Handler handler) {
		super(handler);
		// The callback posts completed messages under this code, so both phases arrive in
		// handleMessage.
		this.actionType = 3000;
		this.callback2 = new HandlerMessageCallback();
	}

	@Override
	public final void handleMessage(final Message msg) {
		if(msg.obj instanceof JallaTixAction) {
			/*
			 * HttpRequest Action . Start Http Request
			 */
			final JallaTixAction action = (JallaTixAction)msg.obj;
			// Registered before the request starts, so the response branch can find the action.
			runningActions.put(action.actionUUID, action);
			final HttpResponseMessage message = new HttpResponseMessage();
			message.callback = callback2;
			if(action.params.containsKey("key") == true) {
				message.params.putString("key", action.params.getString("key"));
			}
			action.messageQueue.add(message);
			// This mapping is removed when the response arrives, so a second response with the
			// same requestId is ignored.
			messageActionIds.put(message.requestId, action.actionUUID);
			/*
			 * Hand the Http Request to the executor
			 */
			RequestExecutor.getInstance().execute(message);
		} else if(msg.obj instanceof HttpResponseMessage == true) {
			/*
			 * Http Response Action. Handle http response
			 */
			final HttpResponseMessage message = (HttpResponseMessage)msg.obj;
			if(messageActionIds.containsKey(message.requestId) == true) {
				final UUID actionId = messageActionIds.get(message.requestId);
				messageActionIds.remove(message.requestId);
				// An action already removed from runningActions is skipped, though its mapping is
				// already gone.
				if(runningActions.containsKey(actionId) == true) {
					final JallaTixAction action = runningActions.get(actionId);
					action.messageQueue.remove(message);
					final int statusCode = message.result.getInt("StatusCode");
					boolean foundErrorMessage = false;
					// Any status other than 200 or 302 falls through to finishAction.
					if((statusCode == 200) || (statusCode == 302)) {
						try {
							if(message.result.containsKey("ResponseBody")) {
								final byte[] body = message.result.getByteArray("ResponseBody");
								String responseBody = EncodingUtils.getString(body, "UTF-8"); 
								if((responseBody != null) && (responseBody.length() != 0)) {
									// Only validates that the body is JSON
									new JSONObject(responseBody);
									action.result.putString("ResponseBody", responseBody);
									// The action stays in runningActions until isActionFinish
									// reports true.
									if(action.isActionFinish() == true) {
										runningActions.remove(action.actionUUID);
										if(action.callback != null) {
											action.callback.onSubActionFinished(action);
										}
									}
								} else {
									foundErrorMessage = true;
								}
							} else {
								foundErrorMessage = true;
							}
						} catch (final Exception e) {
							foundErrorMessage = true;
						}
					} else {
						foundErrorMessage = true;
					}
					if(foundErrorMessage == true) {
						finishAction(action);
					}
				}
			}
		}
	}

	final class HandlerMessageCallback implements IJallaTixMessageCallback {
		private ActionRequestHandler owner = ActionRequestHandler.this;

		@Override
		public final void onJallaTixMessageFinish(final JallaTixMessage message) {
			// Posting instead of handling inline moves response handling onto the handler's
			// thread.
			final Message msg = owner.handler.obtainMessage(owner.actionType);
			msg.obj = message;
			msg.sendToTarget();
		}
	}
}
