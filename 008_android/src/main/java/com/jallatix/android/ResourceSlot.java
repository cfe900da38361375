/*
 * Downloads one resource per action: the action's SourceURL, TempURL and TargetURL params become a
 * resumable download message, and the finished download is reported back to the action. Both steps
 * run in processMessage under code 1013, with mtaMap and actionMap linking each download to its
 * action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

/**
 * 资源下载槽
 * 
 */
final class ResourceSlot extends JallaTixSlot {

	ResourceSlot(Handler h) {
		super(h);
		messageCode = 1013;
		messageCallback = new ResourceMessageCallback();
	}

	private final ResourceMessageCallback messageCallback;

	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * 资源获取通讯电文执行完毕后的回调方法
	 * 
	 */
	private final class ResourceMessageCallback implements
	IJallaTixMessageCallback {
		/**
		 * Reposts the finished download with code 1013 so completion is handled on the handler's
		 * thread.
		 */
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message resourceMessage = handler.obtainMessage(1013);
			resourceMessage.obj = msg;
			resourceMessage.sendToTarget();
		}
	}

	public void processMessage(Message msg) {
		if(msg.obj instanceof JallaTixAction) {
			//Ad Template Done
			JallaTixAction action = (JallaTixAction) msg.obj;
			actionMap.put(action.actionUUID, action);
			
			ResumableDownloadMessage rsMessage = new ResumableDownloadMessage();
			rsMessage.callback = messageCallback;
			rsMessage.url = action.params.getString("SourceURL");
			rsMessage.filePath = action.params.getString("TempURL");
			// TargetURL travels in the message's title field.
			rsMessage.title = action.params.getString("TargetURL");
			action.messageQueue.add(rsMessage);
			mtaMap.put(rsMessage.messageUUID, action.actionUUID);
			JallaTixNetModule.getInstance().pushJallaTixMessage(
					rsMessage);
		}else if(msg.obj instanceof ResumableDownloadMessage) {
			//Resource Stor Done
			ResumableDownloadMessage rsMessage = (ResumableDownloadMessage) msg.obj;
			if (false != mtaMap.containsKey(rsMessage.messageUUID)) {
				UUID AUUID = mtaMap.get(rsMessage.messageUUID);
				mtaMap.remove(rsMessage.messageUUID);
				if (false != actionMap.containsKey(AUUID)) {
					JallaTixAction action = actionMap.get(AUUID);
					action.messageQueue.remove(rsMessage);
					// An ErrorText entry or a status of 400 or above reports the action as failed;
					// a lower status counts as success.
					if (rsMessage.result.containsKey("ErrorText")) {
						processJallaTixActionError(action);
						return;
					} else {
						if (rsMessage.result.getInt("StatusCode") >= 400) {
							processJallaTixActionError(action);
							return;
						}
					}
					
					if (action.isActionFinish()) {
						actionMap.remove(action.actionUUID);
						if (null != action.callback) {
							action.callback.onJallaTixActionFinish(action);
						}
					}
				}
			}
		}
	}

}
