package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JallaTixSlot {
    protected Handler handler;
    protected LinkedList<JallaTixFilter> filterLinkedList;
    protected ConcurrentHashMap<UUID, JallaTixAction> actionMap;
    protected ConcurrentHashMap<UUID, UUID> mtaMap;
    public int messageCode;
    protected SubActionCallback subActionCallback;
    protected Map<UUID,Integer> retryTimesMap ;
    protected JallaTixSlot(Handler handler){
        this.handler = handler;
        filterLinkedList = new LinkedList<JallaTixFilter>();
        actionMap = new ConcurrentHashMap<UUID, JallaTixAction>();
        mtaMap = new ConcurrentHashMap<UUID, UUID>();
        subActionCallback = new SubActionCallback();
        retryTimesMap = new HashMap<UUID,Integer>();
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.handler = null;
        filterLinkedList.clear();
        actionMap.clear();
        mtaMap.clear();
        retryTimesMap.clear();
    }

    protected boolean filterJallaTixAction(JallaTixAction action){
        for(JallaTixFilter filter:filterLinkedList){
            if(filter.shouldFilter()){
                return true;
            }
        }
        return false;
    }
    
    public void processMessage(Message ms){
        
    }

    public final void processJallaTixActionError(JallaTixAction action){
        if(false==actionMap.containsKey(action.actionUUID)){
            if(action.callback!=null){
                action.callback.onJallaTixActionError(action);
            }
            return;
        }
        actionMap.remove(action.actionUUID);
        while(action.messageQueue.size()!=0){
            JallaTixMessage message = action.messageQueue.poll();
            mtaMap.remove(message.messageUUID);
            JallaTixNetModule.getInstance().cancelJallaTixMessage(message);
        }
        while(action.subActionQueue.size()!=0){
            processJallaTixActionError(action.subActionQueue.poll());
        }
        if(action.callback!=null){
            action.callback.onJallaTixActionError(action);
        }
    }

    protected void processSubActionFinish(JallaTixAction subAction){
        if(false==actionMap.containsKey(subAction.parentActionUUID)){
            return;
        }
        JallaTixAction parentAction = actionMap.get(subAction.parentActionUUID);
        parentAction.subActionQueue.remove(subAction);
        if(parentAction.isActionFinish()){
            actionMap.remove(parentAction.actionUUID);
            if(parentAction.callback!=null){
                parentAction.callback.onJallaTixActionFinish(parentAction);
            }
        }
    }

    protected void processSubActionError(JallaTixAction subAction){
        if(false==actionMap.containsKey(subAction.parentActionUUID)){
            return;
        }
        JallaTixAction parentAction = actionMap.get(subAction.parentActionUUID);
        parentAction.subActionQueue.remove(subAction);
        processJallaTixActionError(parentAction);
    }

    public boolean hasAction(JallaTixAction action){
        if(actionMap.containsKey(action.actionUUID)){
            return true;
        }
        return false;
    }

    public void processCancelJallaTixAction(JallaTixAction action){
        actionMap.remove(action.actionUUID);
        while(action.messageQueue.size()!=0){
            JallaTixMessage message = action.messageQueue.poll();
            JallaTixNetModule.getInstance().cancelJallaTixMessage(message);
            mtaMap.remove(message.messageUUID);
        }
        while(action.subActionQueue.size()!=0){
            JallaTixAction subAction = action.subActionQueue.poll();
            JallaTixActionRouter.getInstance().pushJallaTixAction(1007, subAction);
        }
    }

    private final class SubActionCallback implements IJallaTixActionCallback{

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
