/*
 * Singleton that runs ScheduledTask objects on a four-thread pool and keeps each task's future by
 * taskId so the task can be cancelled later.
 */
package com.jallatix.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskScheduler {
	
	static public TaskScheduler getInstance() {
		return INSTANCE;
	}
	
	static private TaskScheduler INSTANCE = new TaskScheduler();
	
	private ScheduledThreadPoolExecutor executor;
	private ConcurrentHashMap<UUID, ScheduledFuture<?>> futures;
	
	private TaskScheduler() {
		executor = new ScheduledThreadPoolExecutor(4);
		futures = new ConcurrentHashMap<UUID, ScheduledFuture<?>>();
	}
	
	public final void schedule(ScheduledTask r) {
		if (true == r.periodic) {
			// Periodic tasks run at a fixed rate: first after delay seconds, then every period
			// seconds, measured between start times.
			ScheduledFuture<?> future = executor.scheduleAtFixedRate(r, r.delay, r.period, TimeUnit.SECONDS);
			futures.put(r.taskId, future);
		}
		else {
			ScheduledFuture<?> future = executor.schedule(r, r.delay, TimeUnit.SECONDS);
			futures.put(r.taskId, future);
		}
	}
	
	public final void cancel2(ScheduledTask r) {
		if (false == futures.containsKey(r.taskId))
			return;
		
		ScheduledFuture<?> future = futures.get(r.taskId);
		// cancel(true) also interrupts a run in progress before the entry is dropped.
		future.cancel(true);
		futures.remove(r.taskId);
	}
}
