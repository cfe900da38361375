package com.jallatix.android;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixNetModule{
    private static JallaTixNetModule instance = new JallaTixNetModule();
    public static JallaTixNetModule getInstance(){
        return instance;
    }
    private final ConcurrentHashMap<Integer, ConcurrentLinkedQueue<JallaTixMessage>> messageQueues;
    private final ConcurrentHashMap<UUID,JallaTixRunnable> runnableMap = new ConcurrentHashMap<UUID,JallaTixRunnable>();
    private final ConcurrentHashMap<String, MessageQueue> messageGroupMap;
    private JallaTixNetModule(){
        messageQueues = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<JallaTixMessage>>();
        messageQueues.put(1, new ConcurrentLinkedQueue<JallaTixMessage>());
        messageQueues.put(2, new ConcurrentLinkedQueue<JallaTixMessage>());
        messageQueues.put(3, new ConcurrentLinkedQueue<JallaTixMessage>());
        messageQueues.put(0, new ConcurrentLinkedQueue<JallaTixMessage>());
        messageGroupMap = new ConcurrentHashMap<String,MessageQueue>();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        messageGroupMap.clear();
        messageQueues.clear();
        runnableMap.clear();
    }

    public void pushJallaTixMessageArray(LinkedBlockingQueue<JallaTixMessage>  messageArray){
        while(messageArray.size()!=0){
            pushJallaTixMessage(messageArray.poll());
        }
    }
    
    public void pushJallaTixMessage(JallaTixMessage message){
        if(false==messageQueues.containsKey(message.messageType)){
            return;
        }
        if(message.messageType==2){
            ResumableDownloadMessage downloadMessage = (ResumableDownloadMessage)message;
            // check exist
            File dexFile = new File(downloadMessage.title);
            if(!downloadMessage.resumeEnabled && dexFile.exists()){
                downloadMessage.result.putInt("StatusCode", 200);
                dexFile.setLastModified(System.currentTimeMillis());
                if(downloadMessage.callback!=null){
                    downloadMessage.callback.onJallaTixMessageFinish(downloadMessage);
                }
            }else{
                if(messageGroupMap.containsKey(downloadMessage.url)){
                    MessageQueue mq = messageGroupMap.get(downloadMessage.url);
                    mq.pendingMessages.add(downloadMessage);
                }else{
                    MessageQueue newMessageQueue = new MessageQueue();
                    newMessageQueue.url = downloadMessage.url;
                    newMessageQueue.filePath = downloadMessage.filePath;
                    newMessageQueue.title = downloadMessage.title;
                    newMessageQueue.cachedName = downloadMessage.cachedName;
                    newMessageQueue.resumeEnabled = downloadMessage.resumeEnabled;
                    newMessageQueue.pendingMessages.add(downloadMessage);
                    messageQueues.get(message.messageType).add(newMessageQueue);
                    messageGroupMap.put(downloadMessage.url, newMessageQueue);
                }
            }
        }else{
            messageQueues.get(message.messageType).add(message);
        }
        scheduleMessageMap();
    }

    public void cancelJallaTixMessage(JallaTixMessage message){
        if(message==null||false==messageQueues.containsKey(message.messageType)){
            return;
        }
        if(message.messageType==2){
            ResumableDownloadMessage downloadMessage = (ResumableDownloadMessage)message;
            if(messageGroupMap.containsKey(downloadMessage.url)){
                MessageQueue mq = messageGroupMap.get(downloadMessage.url);
                mq.pendingMessages.remove(downloadMessage);
                if(mq.pendingMessages.size()==0){
                    //remove exist download group
                    messageGroupMap.remove(downloadMessage.url);
                    ConcurrentLinkedQueue<JallaTixMessage> messageQueue = messageQueues.get(message.messageType);
                    if(messageQueue.contains(mq)){
                        messageQueue.remove(mq);
                    }else{
                        JallaTixRunnable runnable = runnableMap.get(mq.messageUUID);
                        runnable.destoryRunnable();
                        runnableMap.remove(mq.messageUUID);
                    }
                }
            }
        }else{
            ConcurrentLinkedQueue<JallaTixMessage> messageQueue = messageQueues.get(message.messageType);
            if(messageQueue!=null && messageQueue.contains(message)){
                messageQueue.remove(message);
            }else if(runnableMap.containsKey(message.messageUUID)){
                JallaTixRunnable runnable = runnableMap.get(message.messageUUID);
                runnable.destoryRunnable();
                runnableMap.remove(message.messageUUID);
            }
        }
        scheduleMessageMap();
    }

    public void scheduleMessageMap(){
        boolean shouldContinue = true;
        if(runnableMap.size()<16){
            ConcurrentLinkedQueue<JallaTixMessage> messageQueue = messageQueues.get(1);
            while(messageQueue.size()!=0){
                JallaTixMessage jallaTixMessage = null;
                if((jallaTixMessage = messageQueue.poll())!=null){
                    JallaTixRunnable runnable = (JallaTixRunnable)jallaTixMessage.createMessageRunnable();
                    runnableMap.put(jallaTixMessage.messageUUID, runnable);
                    Thread t = new Thread(runnable);
                    t.start();
                    if(runnableMap.size()>=16){
                        shouldContinue = false;
                        break;
                    }
                }
            }
        }else{
            shouldContinue = false;
        }
        if(shouldContinue==false){
            return;
        }
        if(false==scheduleDownloadMessages()){
            return;
        }
        if(false==scheduleTrackMessages()){
            return;
        }

    }

    private boolean scheduleDownloadMessages(){
        if(runnableMap.size()>=12){
            return false;
        }
        ConcurrentLinkedQueue<JallaTixMessage> messageQueue = messageQueues.get(2);
        while(messageQueue.size()!=0){
            JallaTixMessage jallaTixMessage = null;
            if((jallaTixMessage = messageQueue.poll())!=null){
                JallaTixRunnable runnable = (JallaTixRunnable)jallaTixMessage.createMessageRunnable();
                runnableMap.put(jallaTixMessage.messageUUID, runnable);
                Thread t = new Thread(runnable);
                t.start();
                if(runnableMap.size()>=12){
                    return false;
                }
            }
        }
        return true;
    }

    private boolean scheduleTrackMessages(){
        if(runnableMap.size()>=12){
            return false;
        }
        ConcurrentLinkedQueue<JallaTixMessage> messageQueue = messageQueues.get(3);
        while(messageQueue.size()!=0){
            JallaTixMessage jallaTixMessage = null;
            if((jallaTixMessage = messageQueue.poll())!=null){
                JallaTixRunnable runnable = (JallaTixRunnable)jallaTixMessage.createMessageRunnable();
                runnableMap.put(jallaTixMessage.messageUUID, runnable);
                Thread t = new Thread(runnable);
                t.start();
                if(runnableMap.size()>=12){
                    return false;
                }
            }
        }
        return true;

    }
    
    final void onMessageFinish(JallaTixMessage message){
        if(message.messageType==2){
            ResumableDownloadMessage downloadMessage = (ResumableDownloadMessage)message;
            if(messageGroupMap.containsKey(downloadMessage.url)){
                messageGroupMap.remove(downloadMessage.url);
            }
        }
        runnableMap.remove(message.messageUUID);
        scheduleMessageMap();
    }

    

}
