/*
 * Process-wide scheduler for request messages. enqueue files each message in the queue keyed by
 * its messageType. dispatch starts queued messages, each on a new thread, and tracks them by
 * messageId in runningTasks; taskFinished, called from MessageTask.run, frees the slot and
 * dispatches again. Downloads of one URL are merged into one DownloadGroupMessage, which stays in
 * groupsByUrl until its task finishes. Queue 1 may fill up to 16 running tasks, queues 2 and 3
 * start only while fewer than 12 are running, and queue 3 starts only once queue 2 is empty.
 */
package com.jallatix.android;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

final class RequestExecutor {
	static private RequestExecutor instance = new RequestExecutor();
	
	private RequestExecutor() {
		queuesByPriority = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<JallaTixMessage>>();
		queuesByPriority.put(1, new ConcurrentLinkedQueue<JallaTixMessage>());
		queuesByPriority.put(2, new ConcurrentLinkedQueue<JallaTixMessage>());
		queuesByPriority.put(3, new ConcurrentLinkedQueue<JallaTixMessage>());
		queuesByPriority.put(0, new ConcurrentLinkedQueue<JallaTixMessage>());
		groupsByUrl = new ConcurrentHashMap<String, DownloadGroupMessage>();
	}
	
	public static RequestExecutor getInstance() { return instance; }
	
	private final ConcurrentHashMap<UUID, MessageTask> runningTasks = new ConcurrentHashMap<UUID, MessageTask>();
	private final ConcurrentHashMap<Integer, ConcurrentLinkedQueue<JallaTixMessage>> queuesByPriority;
	private final ConcurrentHashMap<String, DownloadGroupMessage> groupsByUrl;
	
	@Override
    protected final void finalize() throws Throwable
    {
    	super.finalize();
    	groupsByUrl.clear();
    	queuesByPriority.clear();
    	runningTasks.clear();
    }
	
	public final void enqueue(JallaTixMessage msg)
	{
		// A message whose type has no queue is dropped without any callback.
		if (false == queuesByPriority.containsKey(msg.messageType))
		{
			return;
		}
		
		// type 2 is a download; downloads of the same URL share one group message
		if (msg.messageType == 2)
		{
			final DownloadMessage dlMsg = (DownloadMessage)msg;
			
			File partFile = new File(dlMsg.targetPath);
			// A target file that already exists counts as success at once: status 200 is reported,
			// the file's modification time is refreshed, and the callback runs on the caller's
			// thread before enqueue returns.
			if (partFile.exists())
			{
				dlMsg.result.putInt("StatusCode", 200);
				partFile.setLastModified(System.currentTimeMillis());
				if (dlMsg.callback != null)
					dlMsg.callback.onJallaTixMessageFinish(dlMsg);
			}
			else if (groupsByUrl.containsKey(dlMsg.url))
			{
				// A download of this URL is already queued or running, so this message only waits
				// in the group's pending list and is notified when the download completes.
				DownloadGroupMessage grpMsg = groupsByUrl.get(dlMsg.url);
				grpMsg.pending.add(dlMsg);
			}
			else
			{
				// The first request for a URL creates the group that actually downloads; the group
				// copies this message's paths and is queued on the download queue.
				DownloadGroupMessage grpMsg = new DownloadGroupMessage();
				grpMsg.url = dlMsg.url;
				grpMsg.partialPath = dlMsg.partialPath;
				grpMsg.targetPath = dlMsg.targetPath;
				grpMsg.pending.add(dlMsg);
				
				ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(dlMsg.messageType);
				queue.add(grpMsg);
				groupsByUrl.put(dlMsg.url, grpMsg);
			}
		}
		else
		{
			ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(msg.messageType);
			queue.add(msg);
		}
		
		// Dispatch runs after every enqueue, even when nothing was queued.
		dispatch();
	}
	
	public final void cancel(JallaTixMessage msg)
	{
		if (false == queuesByPriority.containsKey(msg.messageType))
		{
			return;
		}
		
		if (msg.messageType == 2)
		{
			final DownloadMessage dlMsg = (DownloadMessage)msg;
			if (true == groupsByUrl.containsKey(dlMsg.url))
			{
				DownloadGroupMessage grpMsg = groupsByUrl.get(dlMsg.url);
				// Cancelling one waiter leaves the shared download going while other messages
				// still wait on it; only when pending is empty is the group dropped and its work
				// removed or aborted.
				grpMsg.pending.remove(dlMsg);
				
				if (grpMsg.pending.size() == 0)
				{
					groupsByUrl.remove(dlMsg.url);
					
					ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(dlMsg.messageType);
					if (queue.contains(grpMsg))
					{
						queue.remove(grpMsg);
					}
					else
					{
						// If the group is not in the queue it has already started, so its running
						// task is aborted and its slot released here.
						MessageTask task = runningTasks.get(grpMsg.messageId);
						task.abort();
						runningTasks.remove(grpMsg.messageId);
					}
				}
			}
		}
		else
		{
			ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(msg.messageType);
			if (queue.contains(msg))
			{
				queue.remove(msg);
			}
			else if (true == runningTasks.containsKey(msg.messageId))
			{
				MessageTask task = runningTasks.get(msg.messageId);
				task.abort();
				runningTasks.remove(msg.messageId);
			}
		}
		
		dispatch();
	}
	
	private void dispatch()
	{
		int jobCount = runningTasks.size();
		// With 14 tasks running, for example, queue 1 may start two more, but neither queue 2 nor
		// queue 3 starts anything until the count drops below 12.
		if (jobCount < 16)
		{
			ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(1);
			while (true)
			{	
				if (queue.size() == 0) break;
				JallaTixMessage msg = queue.poll();
				if (msg != null)
				{
					// Each message supplies its own runnable (a DownloadMessage gives a
					// DownloadTask), and the task is registered before its thread starts, so the
					// taskFinished call from the new thread removes an entry that already exists.
					MessageTask task = (MessageTask)msg.createMessageRunnable();
					runningTasks.put(msg.messageId, task);
					Thread thrd = new Thread(task);
					thrd.start();
					
					if (runningTasks.size() >= 16) break;
				}
			}
			
			if (runningTasks.size() >= 16) return;
		}
		
		if (false == startQueue2Tasks()) return;
		if (false == startQueue3Tasks()) return;
	}

	private boolean startQueue2Tasks()
	{
		// Returns false when the running count reaches 12, which stops dispatch before queue 3; it
		// returns true only once queue 2 is empty.
		if (runningTasks.size() >= 12) return false;
		ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(2);
		while (true)
		{	
			if (queue.size() == 0) break;
			JallaTixMessage msg = queue.poll();
			if (msg != null)
			{
				MessageTask task = (MessageTask)msg.createMessageRunnable();
				runningTasks.put(msg.messageId, task);
				Thread thrd = new Thread(task);
				thrd.start();
				
				if (runningTasks.size() >= 12) return false;
			}
		}
		return true;
	}
	
	private boolean startQueue3Tasks()
	{
		if (runningTasks.size() >= 12) return false;
		ConcurrentLinkedQueue<JallaTixMessage> queue = queuesByPriority.get(3);
		while (true)
		{	
			if (queue.size() == 0) break;
			JallaTixMessage msg = queue.poll();
			if (msg != null)
			{
				MessageTask task = (MessageTask)msg.createMessageRunnable();
				runningTasks.put(msg.messageId, task);
				Thread thrd = new Thread(task);
				thrd.start();
				
				if (runningTasks.size() >= 12) return false;
			}
		}
		return true;
	}
	
	final void taskFinished(JallaTixMessage task)
	{
		if (task.messageType == 2)
		{
			final DownloadMessage dlMsg = (DownloadMessage)task;
			if (groupsByUrl.containsKey(dlMsg.url))
			{
				// Dropping the URL entry lets a later enqueue of the same URL either succeed at
				// once from the finished target file or start a new group.
				groupsByUrl.remove(dlMsg.url);
			}
		}
		
		// This is also reached after cancel has already removed the entry, in which case this
		// remove does nothing.
		runningTasks.remove(task.messageId);
		dispatch();
	}
}
