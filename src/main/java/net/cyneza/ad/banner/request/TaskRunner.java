/*
 * Runs a BaseTask through AsyncTask: notifyStart before execution, work on the background thread,
 * and deliverResult once it finishes.
 */
package net.cyneza.ad.banner.request;

import android.os.AsyncTask;

class TaskRunner extends AsyncTask<Void, Void, StatusHolder> {

	TaskRunner(BaseTask t) {
		task = t;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		task.notifyStart();
	}

	@Override
	protected StatusHolder doInBackground(Void... params) {
		return task.work();
	}

	/**
	 * The result is delivered from onPostExecute, so listener callbacks and any re-queuing happen
	 * there rather than in the background step.
	 */
	@Override
	protected void onPostExecute(StatusHolder result) {
		super.onPostExecute(result);
		task.deliverResult(result);
	}

	final BaseTask task;

}
