package com.jallatix.android;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Singleton scheduler for network messages. Type 1 requests start first, up to 16 running in
 * total. Type 2 downloads, then type 3 uploads, start only while fewer than 12 run.
 */
public class JallaTixNetModule {
	
	private final ConcurrentHashMap<UUID,JallaTixRunnable> runningRunnables;
	
	private final ConcurrentHashMap<Integer,ConcurrentLinkedQueue<JallaTixMessage>> queuesByType;
	
	private final ConcurrentHashMap<String,PendingRequest> pendingRequests;
	
	private static JallaTixNetModule instance = new JallaTixNetModule();
	
	public static JallaTixNetModule getInstance() {
		return instance;
	}
	
	private JallaTixNetModule() {
		runningRunnables = new ConcurrentHashMap<UUID,JallaTixRunnable>();
		// one waiting queue per message type
		queuesByType = new ConcurrentHashMap<Integer,ConcurrentLinkedQueue<JallaTixMessage>>();
		// Push and cancel silently drop any message type without a queue here.
		queuesByType.put(1, new ConcurrentLinkedQueue<JallaTixMessage>());
		queuesByType.put(2, new ConcurrentLinkedQueue<JallaTixMessage>());
		queuesByType.put(3, new ConcurrentLinkedQueue<JallaTixMessage>());
		queuesByType.put(0, new ConcurrentLinkedQueue<JallaTixMessage>());
		pendingRequests = new ConcurrentHashMap<String,PendingRequest>();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		pendingRequests.clear();
		queuesByType.clear();
		runningRunnables.clear();
	}
	
	public void pushJallaTixMessageArray(LinkedBlockingQueue<JallaTixMessage> msgs) {
		while(msgs.size() != 0) {
			pushJallaTixMessage(msgs.poll());
		}
	}
	
	public void pushJallaTixMessage(JallaTixMessage msg) {
		
		if(false == queuesByType.containsKey(msg.messageType)) return;
		
    	if(msg.messageType == 2) {
    		FileRequestMessage fmsg = (FileRequestMessage)msg;
    		
    		File file = new File(fmsg.filePath);
    		// A file already on disk finishes at once with StatusCode 200 and a refreshed
    		// modification time, with no network request. The callback runs on the caller's
    		// thread.
    		if(file.exists()) {
    			fmsg.result.putInt("StatusCode", 200);
    			file.setLastModified(System.currentTimeMillis());
    			if(null != fmsg.callback)
    			fmsg.callback.onJallaTixMessageFinish(fmsg);
    		}else{
    			// Requests for the same URL are merged. The first creates a queued PendingRequest,
    			// and later ones only join its message list, so one download serves all of them.
    			if(pendingRequests.containsKey(fmsg.url)) {
        			PendingRequest pendingRequest = pendingRequests.get(fmsg.url);
        			pendingRequest.messages.add(fmsg);
        		}else{
        			PendingRequest pendingRequest = new PendingRequest();
        			pendingRequest.url = fmsg.url;
        			pendingRequest.extra = fmsg.extra;
        			pendingRequest.filePath = fmsg.filePath;
        			pendingRequest.messages.add(fmsg);
        			ConcurrentLinkedQueue<JallaTixMessage> pendingRequestQueue = queuesByType.get(fmsg.messageType);
        			pendingRequestQueue.add(pendingRequest);
        			pendingRequests.put(fmsg.url, pendingRequest);
        		}
    		}
    	}else{
    		ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByType.get(msg.messageType);
    		queue.add(msg);
    	}
    	
    	scheduleMessageMap();
	}
	
	public void cancelJallaTixMessage(JallaTixMessage msg) {
		
		if(false == queuesByType.containsKey(msg.messageType)) return;
		
    	if(msg.messageType == 2) {
    		FileRequestMessage fmsg = (FileRequestMessage)msg;
    		// The shared download is dropped only when its last message is cancelled. It is then
    		// taken off the wait queue, or, if already running, its runnable is shut down.
    		if(false != pendingRequests.containsKey(fmsg.url)) {
        		PendingRequest request = pendingRequests.get(fmsg.url);
        		request.messages.remove(fmsg);
        		if(request.messages.size() == 0) {
        			pendingRequests.remove(fmsg.url);
            		ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByType.get(fmsg.messageType);
            		if(queue.contains(request)) {
            			queue.remove(request);
            		}else{
            			JallaTixRunnable runnable = runningRunnables.get(request.messageUUID);
                		if(null != runnable) runnable.destoryRunnable();
                		runningRunnables.remove(request.messageUUID);
            		}
        		}
        	}
    	}else{
    		ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByType.get(msg.messageType);
            if(queue.contains(msg)) {
            	queue.remove(msg);
            }else if(runningRunnables.containsKey(msg.messageUUID)){
        		JallaTixRunnable runnable = runningRunnables.get(msg.messageUUID);
        		runnable.destoryRunnable();
        		runningRunnables.remove(msg.messageUUID);
        	}
    	}
    	
    	scheduleMessageMap();
    }
	
	/**
	 * Requests get first turn. Downloads and uploads are tried only when the request queue has
	 * emptied and fewer than 16 run. Because the 12 cap counts all types, requests keep 4 slots to
	 * themselves. For example, with 13 running, a request may still start but no download will.
	 */
	public void scheduleMessageMap() {

    	boolean continueToSchedule = true;
    	
    	if(runningRunnables.size() < 16) {

    		ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByType.get(1);
        	while(queue.size() != 0) {
        		JallaTixMessage msg = queue.poll();
        		if(null != msg) {
        			JallaTixRunnable runnable = (JallaTixRunnable) msg.createMessageRunnable();
        			runningRunnables.put(msg.messageUUID, runnable);
        			
        			// One thread per message. Its runnable reports back through onMessageFinished,
        			// which schedules again.
        			Thread rThread = new Thread(runnable);
        			rThread.start();
        			
        			if(runningRunnables.size() >= 16) break;
        		}
        	}

        	continueToSchedule = continueToSchedule && (queue.size() == 0);
    	}else{
    		continueToSchedule = false;
    	}
    	
    	if(continueToSchedule == false) return;
	
    	continueToSchedule = scheduleDownloads();
    	if(continueToSchedule == false) return;
        
        continueToSchedule = scheduleUploads();
        if(continueToSchedule == false) return;
	}
	
	private boolean scheduleDownloads() {
		boolean continueToSchedule1 = true;
		if(runningRunnables.size() >= 12) return false;
		ConcurrentLinkedQueue<JallaTixMessage> downloadQueue = queuesByType.get(2);
    	while(downloadQueue.size() != 0) {
    		JallaTixMessage msg = downloadQueue.poll();
    		if(null != msg) {
    			JallaTixRunnable runnable = (JallaTixRunnable) msg.createMessageRunnable();
    			runningRunnables.put(msg.messageUUID, runnable);
    			
    			
    			Thread rThread = new Thread(runnable);
    			rThread.start();
    			
    			if(runningRunnables.size() >= 12) {
    				continueToSchedule1 = false;
    				return continueToSchedule1;
    			}
    		}
    	}
    	return continueToSchedule1;
	}
	
	private boolean scheduleUploads() {
		boolean continueToSchedule2 = true;
		if(runningRunnables.size() >= 12) return false;
		ConcurrentLinkedQueue<JallaTixMessage> uploadQueue = queuesByType.get(3);
    	while(uploadQueue.size() != 0) {
    		JallaTixMessage msg = uploadQueue.poll();
    		if(null != msg) {
    			JallaTixRunnable runnable = (JallaTixRunnable) msg.createMessageRunnable();
    			runningRunnables.put(msg.messageUUID, runnable);
    			
    			
    			Thread rThread = new Thread(runnable);
    			rThread.start();
    			
    			if(runningRunnables.size() >= 12) {
    				continueToSchedule2 = false;
    				return continueToSchedule2;
    			}
    		}
    	}
    	return continueToSchedule2;
	}
	
	/**
	 * Runs on the runnable's thread when it ends. It frees the running slot and the URL merge
	 * entry, so a later request for that URL starts a fresh download or finds the file on disk.
	 */
	final void onMessageFinished(JallaTixMessage msg) {
		
    	if(msg.messageType == 2) {
    		FileRequestMessage fmsg = (FileRequestMessage)msg;
    		if(pendingRequests.containsKey(fmsg.url)) {
    			pendingRequests.remove(fmsg.url, fmsg);
    		}
    	}
    	
    	runningRunnables.remove(msg.messageUUID);
    	scheduleMessageMap();
    }
}
