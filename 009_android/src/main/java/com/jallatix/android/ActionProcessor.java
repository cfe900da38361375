/*
 * Tracks running actions, the network messages each action has queued and its sub-actions, and
 * tears them down on finish or cancel. Subclasses register an action in runningActions and map
 * each message UUID to it in messageActionIds. finishAction and cancelAction then drain both
 * queues. Completion flows upward. A sub-action whose callback is the ActionCallbackAdapter
 * reports to its parent through onSubActionFinished or resumeParentAction, and the parent closes
 * once its own check says it is finished.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

abstract class ActionProcessor {
	
	/**
	 * Bridges ActionCallback to the enclosing processor. Normal completion of a sub-action goes to
	 * onSubActionFinished, while onActionDone ends the whole parent through resumeParentAction.
	 */
	final class ActionCallbackAdapter implements ActionCallback {
		private ActionProcessor owner;
		
		private ActionCallbackAdapter() {
			this.owner = ActionProcessor.this;
		}
		
		public final void onSubActionFinished(JallaTixAction action) {
			owner.onSubActionFinished(action);
		}

		public final void onActionDone(JallaTixAction action) {
			owner.resumeParentAction(action);
		}
	}

	public void handleMessage(Message msg) { }
	
	/**
	 * Returns true as soon as any entry in pendingHandlers reports itself ready, and false when
	 * the list is empty.
	 */
	protected final boolean hasReadyHandler(JallaTixAction action) {

		Iterator<PendingHandler> phIterator = pendingHandlers.iterator();
		PendingHandler ph;
		while (phIterator.hasNext()) {
			ph = phIterator.next();

			if (ph.isReady())
				return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * An action not in runningActions only gets its callback. Otherwise the action is removed
	 * first, so a sub-action's onActionDone that reaches resumeParentAction finds no parent and
	 * returns instead of finishing this action again. Its messages are then cancelled, its
	 * sub-actions are finished recursively, and the callback fires last.
	 */
	public final void finishAction(JallaTixAction action) {

		if (false == runningActions.containsKey(action.actionUUID)) {
			if (action.callback != null)
				action.callback.onActionDone(action);

			return;
		}
		
		runningActions.remove(action.actionUUID);
		
		// 如果是网络请求，取消网络请求
		while (action.messageQueue.size() != 0) {
			JallaTixMessage msg = action.messageQueue.poll();
			messageActionIds.remove(msg.messageUUID);
			RequestExecutor.getInstance().cancel(msg);
		}
		
		// 依次结束所有子Action
		while (action.subActionQueue.size() != 0) {
			JallaTixAction subAction = action.subActionQueue.poll();
			finishAction(subAction);
		}

		// 最后执行外部通知
		if (action.callback != null)
			action.callback.onActionDone(action);
	}
	
	/**
	 * Drops the finished sub-action from its parent. When the parent then counts as finished, it
	 * is removed and its own callback is told, which can climb another level up.
	 */
	protected void onSubActionFinished(JallaTixAction action) {
		if (false == runningActions.containsKey(action.parentActionUUID))
			return;
		
		JallaTixAction parentAction = runningActions.get(action.parentActionUUID);
		parentAction.subActionQueue.remove(action);
		
		// Action完成时的回调函数
		if (parentAction.isActionFinish()) {
			runningActions.remove(parentAction.actionUUID);
			if (parentAction.callback != null)
				parentAction.callback.onSubActionFinished(parentAction);
		}
	}
	
	// 操作的回调函数
	protected final void resumeParentAction(JallaTixAction subAction) {
		// 如果父Action已经不在管理队列了，直接跳出回调
		if (false == runningActions.containsKey(subAction.parentActionUUID))
			return;
		
		JallaTixAction parentAction = runningActions.get(subAction.parentActionUUID);
		parentAction.subActionQueue.remove(subAction);
		
		// 调用finishAction时，会结束父Action的其余子Action
		finishAction(parentAction);
	}
	
	public final boolean containsAction(JallaTixAction action) {
		if (runningActions.containsKey(action.actionUUID))
			return true;
		else
			return false;
		
	}
	
	/**
	 * Unlike finishAction, no callback fires here, and sub-actions are handed to the dispatcher
	 * instead of being finished.
	 */
	public final void cancelAction(JallaTixAction action) {
		runningActions.remove(action.actionUUID);
		
		// 取消所有网络请求
		while (action.messageQueue.size() != 0) {
			JallaTixMessage msg = action.messageQueue.poll();
			RequestExecutor.getInstance().cancel(msg);
			messageActionIds.remove(msg.messageUUID);
		}
		
		// 将子Action交给调度器处理
		while (action.subActionQueue.size() != 0) {
			JallaTixAction subAction = action.subActionQueue.poll();
			ActionDispatcher.getInstance().pushJallaTixAction(1007, subAction);
		}
	}
	
	protected Handler handler;
	protected int actionType;

	protected ActionCallbackAdapter callback;
	protected LinkedList<PendingHandler> pendingHandlers;
	/**
	 * runningActions is keyed by action UUID. messageActionIds maps a message UUID to the UUID of
	 * the action that queued it.
	 */
	protected ConcurrentHashMap<UUID, JallaTixAction> runningActions;
	protected ConcurrentHashMap<UUID, UUID> messageActionIds;
	
	/**
	 * Retry counts per action UUID, updated by TrackActionProcessor when a request fails.
	 */
	protected Map<UUID, Integer> retryCounts;
	
	protected ActionProcessor(Handler handler) {
		this.handler = handler;
		this.pendingHandlers = new LinkedList<PendingHandler>();
		this.runningActions = new ConcurrentHashMap<UUID, JallaTixAction>();
		this.messageActionIds = new ConcurrentHashMap<UUID, UUID>();
		this.callback = new ActionCallbackAdapter();
		this.retryCounts = new HashMap<UUID, Integer>();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		this.handler = null;
		this.pendingHandlers.clear();
		this.runningActions.clear();
		this.messageActionIds.clear();
		this.retryCounts.clear();
	}
}
