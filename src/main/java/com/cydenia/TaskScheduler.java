/*
 * A lazily created singleton that runs ScheduledTasks on a four-thread pool. It keeps each task's
 * future under the task's id, so cancelTask can stop it. destroy cancels every future, shuts the
 * pool down and drops the instance, so the next getInstance builds a fresh scheduler.
 */
package com.cydenia;

import com.cydenia.task.ScheduledTask;
import com.cydenia.util.CollectionUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler
{
	private static TaskScheduler instance = null;
	public static TaskScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new TaskScheduler();
		}
		
		return instance;
	}
	private TaskScheduler() {}
	
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);
	
	private ConcurrentHashMap<UUID, ScheduledFuture<?>> futures = new ConcurrentHashMap<UUID, ScheduledFuture<?>>(8);
	
    public final void destroy()
    {
		for (Map.Entry<UUID, ScheduledFuture<?>> entry : futures.entrySet())
		{
			entry.getValue().cancel(true);
		}
		CollectionUtil.clear(futures);
		executor.shutdown();
		instance = null;
    }
	
	public final void schedule(ScheduledTask task)
	{
		if (task == null)
		{
			return;
		}
		ScheduledFuture<?> future;
		// Type 1 runs once; any other type repeats at a fixed rate
		if (task.getRepeatType() == 1)
		{
			// Delay and period are both in seconds.
			future = executor.schedule(task, task.getDelay(), TimeUnit.SECONDS);
		}
		else
		{
			future = executor.scheduleAtFixedRate(task, task.getDelay(), task.getPeriod(), TimeUnit.SECONDS);
		}
		// Scheduling again under the same id replaces the stored future, so cancelTask can no
		// longer reach the earlier one.
		futures.put(task.getId(), future);
	}
	
	public final void cancelTask(ScheduledTask task)
	{
		// Unknown ids are ignored; unlike schedule, the task must not be null.
		if (!futures.containsKey(task.getId()))
		{
			return;
		}
		ScheduledFuture<?> future = futures.get(task.getId());
		// Passing true interrupts an execution that is already running.
		future.cancel(true);
		futures.remove(task.getId());
	}
}
