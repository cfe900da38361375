/*
 * Tracks in-flight actions for one kind of work and unwinds them on error or cancel. Subclasses
 * register an action in actionMap and map each outgoing message UUID to its action UUID in mtaMap.
 * Sub-actions report back through the shared SubActionCallback, which removes them from their
 * parent and then either finishes or fails the parent. The error and cancel paths both drop the
 * action from actionMap and cancel its queued messages. The error path fails sub-actions
 * recursively, while the cancel path hands them to the ad module.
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

public abstract class JallaTixSlot {
    protected JallaTixSlot(Handler handler) {
        this.handler = handler;
        filterLinkedList = new LinkedList<JallaTixFilter>();
        actionMap = new ConcurrentHashMap<UUID, JallaTixAction>();
        mtaMap = new ConcurrentHashMap<UUID, UUID>();
        subActionCallback = new SubActionCallback();
        retryTimesMap = new HashMap<UUID, Integer>();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        handler = null;
        filterLinkedList.clear();
        actionMap.clear();
        mtaMap.clear();
        retryTimesMap.clear();
    }

    /**
     * Stops at the first filter that returns true; with an empty filter list the result is false.
     */
    protected boolean filterJallaTixAction(JallaTixAction action) {
        Iterator<JallaTixFilter> iterator = filterLinkedList.iterator();
        while (iterator.hasNext()) {
            JallaTixFilter filter = iterator.next();
            if (filter.filterJallaTixAction(action)) {
                return true;
            }
        }

        return false;
    }

    public void processMessage(Message message) {
    }

    public final void processJallaTixActionError(JallaTixAction action) {
        // An action not tracked here, because it was never registered or was already finished,
        // failed or cancelled, still gets its error callback, but nothing is unwound.
        if (!actionMap.containsKey(action.actionUUID)) {
            if (null != action.callback) {
                action.callback.onJallaTixActionError(action);
            }
            return;
        }

        // Removed before the loops so that when a sub-action's error reaches
        // processSubActionError, the parent lookup fails and the parent is not failed a second
        // time.
        actionMap.remove(action.actionUUID);
        while (action.messageQueue.size() != 0) {
            JallaTixMessage resMsg = action.messageQueue.poll();
            mtaMap.remove(resMsg.messageUUID);
            JallaTixNetModule.getInstance().cancelJallaTixMessage(resMsg);
        }
        // Each remaining sub-action is failed recursively, which cancels its own messages and
        // children the same way.
        while (action.subActionQueue.size() != 0) {
            JallaTixAction subAction = action.subActionQueue.poll();
            processJallaTixActionError(subAction);
        }

        if (null != action.callback) {
            action.callback.onJallaTixActionError(action);
        }
    }

    /**
     * Reached through SubActionCallback when a child completes; the parent finishes only if
     * isActionFinish reports true after the child is removed, and it leaves actionMap before its
     * callback runs.
     */
    protected void processSubActionFinish(JallaTixAction subAction) {
        if (!actionMap.containsKey(subAction.parentActionUUID)) {
            return;
        }
        JallaTixAction action = actionMap.get(subAction.parentActionUUID);
        action.subActionQueue.remove(subAction);

        if (action.isActionFinish()) {
            actionMap.remove(action.actionUUID);
            if (null != action.callback) {
                action.callback.onJallaTixActionFinish(action);
            }
        }
    }

    /**
     * One failing child fails the whole parent, which in turn fails its remaining children.
     */
    protected void processSubActionError(JallaTixAction subAction) {
        if (!actionMap.containsKey(subAction.parentActionUUID)) {
            return;
        }
        JallaTixAction action = actionMap.get(subAction.parentActionUUID);
        action.subActionQueue.remove(subAction);

        processJallaTixActionError(action);
    }

    public boolean hasAction(JallaTixAction action) {
        if (actionMap.containsKey(action.actionUUID)) {
            return true;
        }

        return false;
    }

    /**
     * Unlike the error path, no callback is invoked on the action itself, and sub-actions are
     * pushed to the ad module instead of being unwound here.
     */
    public void processCancelJallaTixAction(JallaTixAction action) {
        actionMap.remove(action.actionUUID);
        while (action.messageQueue.size() != 0) {
            JallaTixMessage msg = action.messageQueue.poll();
            JallaTixNetModule.getInstance().cancelJallaTixMessage(msg);
            mtaMap.remove(msg.messageUUID);
        }
        // 子动作交给广告模块按取消处理
        while (action.subActionQueue.size() != 0) {
            JallaTixAction subAction = action.subActionQueue.poll();
            JallaTixAdModule.getInstance().pushJallaTixAction(1007, subAction);
        }
    }

    protected LinkedList<JallaTixFilter> filterLinkedList;
    protected ConcurrentHashMap<UUID, JallaTixAction> actionMap;
    /**
     * Maps a message UUID to its owning action UUID; entries are added when a subclass sends a
     * message and removed when the action's messages are cancelled.
     */
    protected ConcurrentHashMap<UUID, UUID> mtaMap;
    protected Handler handler;

    protected Map<UUID, Integer> retryTimesMap;
    /**
     * A single callback instance routes any sub-action's outcome to processSubActionFinish or
     * processSubActionError.
     */
    protected SubActionCallback subActionCallback;

    /**
     * Each track slot constructor sets its own fixed code here.
     */
    public int messageCode;

    private class SubActionCallback implements IJallaTixActionCallback {
        @Override
        public void onJallaTixActionFinish(JallaTixAction action) {
            processSubActionFinish(action);
        }

        @Override
        public void onJallaTixActionError(JallaTixAction action) {
            processSubActionError(action);
        }

    }
}
