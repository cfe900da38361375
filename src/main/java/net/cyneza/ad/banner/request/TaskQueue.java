/*
 * Singleton queue that runs BaseTasks one at a time, asynchronously. startNext removes the head,
 * makes itself that task's listener and starts it. onResult continues on status 0, leaves the
 * queue untouched on 20004, and clears it on any other status or a null result.
 */
package net.cyneza.ad.banner.request;

import java.util.ArrayList;

public class TaskQueue implements ResultListener {

	public static final synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	private TaskQueue() {
	}

	/**
	 * Idle only when nothing is waiting and nothing is running.
	 */
	public boolean isIdle() {
		if (queue.size() > 0 || current != null) {
			return false;
		}
		return true;
	}

	/**
	 * Used by BaseTask to run a FetchTask ahead of a task being retried.
	 */
	public void addFirst(BaseTask task) {
		queue.add(0, task);
	}

	public void addLast(BaseTask task) {
		queue.add(task);
	}

	/**
	 * Does nothing while a task is running; the next one starts once onResult clears current.
	 */
	public void startNext() {
		if (current == null) {
			current = pollNext();
			if (current != null) {
				current.execute(false);
			}
		}
	}

	@Override
	public void onComplete() {
		// noop
	}

	@Override
	public void onResult(StatusHolder result) {
		// Cleared first so that startNext, whether called here or by BaseTask.deliverResult, can
		// launch the next task.
		current = null;
		if (result == null) {
			// stop whole queue
			queue.clear();
			return;
		}

		// Status 20004 is left alone here because BaseTask.deliverResult re-queues the task and
		// calls startNext itself.
		if (result.status == 0) {
			// start next task
			startNext();
		} else if (result.status == 20004) {
			// noop
		} else {
			// other error, clear
			queue.clear();
		}
	}

	/**
	 * Sets itself as the listener so the task's result comes back to onResult.
	 */
	private BaseTask pollNext() {
		if (queue.size() <= 0) {
			return null;
		}
		BaseTask task = queue.get(0);
		queue.remove(0);
		task.setListener(this);
		return task;
	}

	private static TaskQueue instance = null;

	// data
	private ArrayList<BaseTask> queue = new ArrayList<BaseTask>();
	private BaseTask current = null;

}
