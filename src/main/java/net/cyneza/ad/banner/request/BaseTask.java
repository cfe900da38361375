/*
 * Base of the network tasks. A subclass implements work, and execute runs it either inline or on a
 * TaskRunner. The result goes through deliverResult to the listener, which is the TaskQueue for
 * tasks it polls. Status 20004 puts the task back on the queue, behind a new FetchTask when the
 * queue was idle.
 */
package net.cyneza.ad.banner.request;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseTask {

	public BaseTask(Bundle arg) {
		bundle = arg;
		done = false;
	}

	public final void setListener(ResultListener l) {
		listener = l;
	}

	public final ResultListener getListener() {
		return listener;
	}

	public boolean execute(boolean isSync) {
		if (isSync) {
			return executeSync();
		} else {
			return executeAsync();
		}
	}

	/**
	 * Runs before work and forwards to the listener's onComplete.
	 */
	protected void notifyStart() {
		ResultListener l = getListener();
		if (l != null) {
			l.onComplete();
		}
	}

	protected abstract StatusHolder work();

	/**
	 * The listener is told first; for TaskQueue this clears current, so the startNext call below
	 * can launch the next queued task.
	 */
	protected void deliverResult(StatusHolder result) {
		this.result = result;
		// notify listener
		ResultListener l = getListener();
		if (l != null) {
			l.onResult(result);
		}
		// process others
		if (result != null && result.status == 20004) {
			// Example: with an idle queue, a FetchTask goes to the front and this task to the
			// back, so the fetch runs before the retry.
			if (TaskQueue.getInstance().isIdle()) {
				// add a fetch request
				TaskQueue.getInstance().addFirst(new FetchTask(context, null));
			}
			// add this task requeue
			TaskQueue.getInstance().addLast(this);
			TaskQueue.getInstance().startNext();
		}
	}

	/**
	 * Returns true only for status 0; a null result counts as failure.
	 */
	private boolean executeSync() {
		notifyStart();
		StatusHolder result = work();
		deliverResult(result);
		if (result != null && result.status == 0)
			return true;
		return false;
	}

	/**
	 * Always returns true; the real result arrives later through deliverResult.
	 */
	private boolean executeAsync() {
		TaskRunner runner = new TaskRunner(this);
		runner.execute();
		return true;
	}

	protected Bundle bundle;

	protected ResultListener listener;

	protected volatile boolean done;

	protected StatusHolder result;

	/**
	 * Set by each subclass constructor and used by work and by the FetchTask added on status
	 * 20004.
	 */
	protected Context context;

}
