/*
 * Shared base for the track tasks. New actions arrive as handler messages and go to prepareAction,
 * and request results come back the same way. A successful status deletes the file and, once an
 * action has no messages left, closes it; any other status resubmits the message.
 * MessageCallbackAdapter moves each finished request from the request thread onto the handler's
 * thread.
 */
package com.jallatix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

abstract class TrackActionProcessor extends ActionProcessor {
	
	final class MessageCallbackAdapter implements IJallaTixMessageCallback {
		private TrackActionProcessor owner;
		
		private MessageCallbackAdapter() {
			this.owner = TrackActionProcessor.this;
		}
		
		public final void onJallaTixMessageFinish(JallaTixMessage msg) {
			
			// 将通知发送到handler所在线程
			Message message = owner.handler.obtainMessage(owner.self.actionType);
			message.obj = msg;
			message.sendToTarget();
		}
	}
	
	protected abstract void prepareAction(JallaTixAction action);
	
	@Override
	public final void handleMessage(Message msg) {
		
		// 如果是Action, 执行新的Action
		if (msg.obj instanceof JallaTixAction) {
			JallaTixAction action = (JallaTixAction)msg.obj;
			prepareAction(action);
		}
		// 如果是统计请求的回调，根据状态码删除文件或重试
		else if (msg.obj instanceof TrackFileMessage) {
			TrackFileMessage message = (TrackFileMessage)msg.obj;
			
			// 判断httpResponse是不是200或者是302			
			TrackActionProcessor owner = this;
			// A request that threw never sets StatusCode, and Bundle.getInt then returns 0, which
			// falls into the retry branch.
			final int statusCode = message.result.getInt("StatusCode");
			
			if (statusCode == 200 || statusCode == 302)
			{
				File file = new File(message.filePath);
				file.delete();
				
				UUID actionID = owner.messageActionIds.get(message.messageUUID);
				owner.messageActionIds.remove(message.messageUUID);
				
				JallaTixAction action = owner.runningActions.get(actionID);
				action.messageQueue.remove(message);
				
				// Only the last outstanding message closes the action. Earlier successes just
				// shrink its queue.
				if (action.messageQueue.size() == 0) {
					
					owner.runningActions.remove(action.actionUUID);
					
					if (action.callback != null)
						action.callback.onSubActionFinished(action);
					
					return;
				}
			}
			else
			{
				// 记录已经重试次数
				UUID actionID = owner.messageActionIds.get(message.messageUUID);
				
				// Counts are kept per action, not per message. The first failure stores 1, the
				// second raises it to 2, and the third finds 2 and gives up. The file then stays
				// in the Track directory, where PendingTrackFilesTask lists it again.
				if (owner.retryCounts.containsKey(actionID) == true) {
					int count = owner.retryCounts.get(actionID);
					if (count >= 2) {
						owner.retryCounts.remove(actionID);
						return;
					} else {
						owner.retryCounts.put(actionID, (count+1));
						
						// A fresh Bundle clears the old StatusCode before the retry.
						message.result = new Bundle();
						RequestExecutor.getInstance().submit(message);
					}
				} else {
					owner.retryCounts.put(actionID, 1);
					
					message.result = new Bundle();
					RequestExecutor.getInstance().submit(message);
				}
			}
		}
	}
	
	protected MessageCallbackAdapter callbackAdapter;
	private final TrackActionProcessor self;
	
	protected TrackActionProcessor(Handler target) {
		super(target);
		
		self = this;
		callbackAdapter = new MessageCallbackAdapter();
	}
}
