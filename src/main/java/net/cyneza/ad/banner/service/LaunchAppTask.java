/*
 * Looks up an app with AppInfoRequest on a worker thread, then starts that package's launch intent
 * from the owner's context.
 */
package net.cyneza.ad.banner.service;

import android.content.Intent;
import android.os.AsyncTask;

import net.cyneza.ad.banner.model.AppInfo;
import net.cyneza.ad.banner.request.AppInfoRequest;

class LaunchAppTask extends AsyncTask<String, Integer, AppInfo> {

	final AdClickHandler owner;

	LaunchAppTask(AdClickHandler owner) {
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(AppInfo result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// 启动app逻辑
				Intent launchIntent = owner.context.getPackageManager()
						.getLaunchIntentForPackage(result.appUid);
				// getLaunchIntentForPackage returns null for a package that is not installed or
				// has no launcher activity. The resulting NullPointerException is caught and
				// printed, so nothing opens.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.context.startActivity(launchIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * params[0] is the value passed from handleMopen; only the first parameter is used.
	 */
	@Override
	protected AppInfo doInBackground(String... params) {
		/* 下载获取 mads */
		AppInfoRequest task = new AppInfoRequest(owner.context, params[0]);
		return (AppInfo) task.execute2().payload;
	}

}
