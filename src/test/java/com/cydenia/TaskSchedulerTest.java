package com.cydenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydenia.task.PriorityTask;
import com.cydenia.task.ScheduledTask;
import com.jallatix.example.SdkTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The runtime's scheduled tasks (TaskScheduler) and prioritised tasks (ThreadPoolManager).
 */
@RunWith(SdkTestRunner.class)
public class TaskSchedulerTest {

	private static ScheduledTask counting(final List<String> runs, final String name, long delay, long period, int repeatType) {
		return new ScheduledTask(delay, period, repeatType) {
			@Override
			public void run() {
				runs.add(name);
			}
		};
	}

	@Test
	public void aOnceTaskRunsOnceAndARepeatedOneUntilCancelled() throws Exception {
		List<String> runs = new CopyOnWriteArrayList<String>();
		TaskScheduler scheduler = TaskScheduler.getInstance();
		ScheduledTask repeated = counting(runs, "repeated", 0, 1, 2);
		scheduler.schedule(counting(runs, "once", 0, 1, 1));
		scheduler.schedule(repeated);
		Thread.sleep(2500);
		scheduler.cancelTask(repeated);
		int count = runs.size();
		Thread.sleep(1200);
		assertEquals(count, runs.size());
		assertEquals(1, Collections.frequency(runs, "once"));
		assertTrue(Collections.frequency(runs, "repeated") >= 2);
		scheduler.destroy();
	}

	@Test
	public void whenEveryThreadIsBusyTheHighestPriorityRunsNext() throws Exception {
		ThreadPoolManager pool = ThreadPoolManager.getInstance();
		assertTrue(pool.setMaxThreads(3));
		final CountDownLatch busy = new CountDownLatch(1);
		final List<Integer> runs = new CopyOnWriteArrayList<Integer>();
		final CountDownLatch done = new CountDownLatch(8);
		try {
			// three threads busy and one task in the executor's queue
			for (int i = 0; i < 4; i++) {
				pool.submit(new PriorityTask(0) {
					@Override
					public void run() {
						try {
							busy.await(10, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
						}
						done.countDown();
					}
				});
				Thread.sleep(100);
			}
			for (int priority : new int[] { 1, 9, 5 }) {
				pool.submit(new PriorityTask(priority) {
					@Override
					public void run() {
						runs.add(getPriority());
						done.countDown();
					}
				});
				Thread.sleep(100);
			}
			assertEquals(0, runs.size());
			// one more thread: the next submit starts the highest waiting task, and only that one
			assertTrue(pool.setMaxThreads(4));
			pool.submit(new PriorityTask(0) {
				@Override
				public void run() {
					done.countDown();
				}
			});
			Thread.sleep(600);
			assertEquals("[9]", runs.toString());
			busy.countDown();
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertEquals(3, runs.size());
		} finally {
			busy.countDown();
			pool.setMaxThreads(12);
		}
	}
}
