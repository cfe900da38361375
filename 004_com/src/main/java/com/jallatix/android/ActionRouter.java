/*
 * Turns a JallaTixAction that carries SourceURL, TempURL and TargetURL params into a
 * DownloadMessage, pushes it to JallaTixNetModule, and tracks it until the download reports back.
 * The inherited actionMap (action id to action) and mtaMap (message id to action id) link each
 * download to its action. MessageForwarder reposts a finished download to the router's handler as
 * code 1013, and the DownloadMessage branch of processMessage then settles the owning action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

final class ActionRouter extends JallaTixSlot {

	final class MessageForwarder implements IJallaTixMessageCallback{
		private ActionRouter router;
		
		private MessageForwarder() {
			router = ActionRouter.this;
		}

		public final void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message hmsg = router.handler.obtainMessage(1013);
			hmsg.obj = msg;
			hmsg.sendToTarget();
		}

	}
	
	private final MessageForwarder callback;
	
	ActionRouter(android.os.Handler handler) {
		super(handler);
		messageCode = 1013;
		callback = new MessageForwarder();
	}
	
	@Override
	protected final void finalize() throws Throwable {
        super.finalize();
    }
	
	@Override
	public final void processMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			JallaTixAction action = (JallaTixAction) msg.obj;
			actionMap.put(action.actionUUID, action);
			DownloadMessage dmsg = new DownloadMessage();
			dmsg.callback = this.callback;
			dmsg.url = action.params.getString("SourceURL");
			dmsg.tempPath = action.params.getString("TempURL");
			dmsg.savePath = action.params.getString("TargetURL");
			action.messageQueue.add(dmsg);
			mtaMap.put(dmsg.messageUUID, action.actionUUID);
			JallaTixNetModule.getInstance().pushJallaTixMessage(dmsg);
		} else if (msg.obj instanceof DownloadMessage) {
			DownloadMessage dmsg = (DownloadMessage) msg.obj;
			// A download whose id is not mapped, including one already handled, is ignored,
			// because its mapping is removed before the action is touched.
			if (false != mtaMap.containsKey(dmsg.messageUUID)) {
				UUID aid = mtaMap.get(dmsg.messageUUID);
				mtaMap.remove(dmsg.messageUUID);
				if (false != actionMap.containsKey(aid)) {
					JallaTixAction action = actionMap.get(aid);
					action.messageQueue.remove(dmsg);
					// Either an ErrorText key or a StatusCode of 400 or more fails the action.
					// Otherwise the action completes only once isActionFinish says so, and it is
					// then dropped from actionMap.
					if (dmsg.result.containsKey("ErrorText") || dmsg.result.getInt("StatusCode") >= 400) {
						processJallaTixActionError(action);
					} else {
						if (action.isActionFinish()) {
							actionMap.remove(action.actionUUID);
							if (action.callback != null)
								action.callback.onJallaTixActionFinish(action);
						}
					}
				}
			}
		}
	}
	
	

}
