/*
 * Base for tasks run by TaskScheduler. Each task gets a random taskId, and its delay and period
 * are in seconds.
 */
package com.jallatix.android;

import java.util.UUID;

abstract class ScheduledTask implements Runnable {
	public UUID taskId;
	public boolean periodic;

	public long delay;
	public long period;
	
	protected ScheduledTask() {
		taskId = UUID.randomUUID();
	}
	
	public void run() {
	}
}
