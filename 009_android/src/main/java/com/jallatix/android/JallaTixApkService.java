package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixApkService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		try {
			Bundle data = intent.getBundleExtra("ExtraData");
			switch (data.getInt("action")) {
			case 0:
				this.doDownload(data);
				break;
			case 1:
				this.doCancel(data);
				break;
			case 2:
				this.doRetry(data);
				break;
			case 3:
				this.doFinish(data);
				break;
			case 4:
				this.doGingerbreadDownloadFinish(data);
			default:
				break;
			}
		} catch (Exception e) {
			// a failing command is dropped silently
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void doGingerbreadDownloadFinish(Bundle data) {
		long nDownloadID = data.getLong("did");
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(new long[]{nDownloadID});
		DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = downloadManager.query(query);
		if(c.getCount() == 0) {
			return;
		}
		c.moveToFirst();
		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		if (status == DownloadManager.STATUS_SUCCESSFUL){
			String fileName = c.getString(c.getColumnIndex("local_uri"));
			Context appContext = SdkEnvironment.appContext;
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent
					.setDataAndType(
							Uri.parse("file://" + fileName),
							"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	private static ConcurrentHashMap<String, DownloadTask2> downloadTasks = new ConcurrentHashMap<String, DownloadTask2>();

	private void doDownload(Bundle data) {
		File directory = Environment.getExternalStorageDirectory();
		File outFile = new File("");
		try {
			outFile =new File(directory.getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/");
		} catch (NoSuchFieldError ec) {
			outFile = new File(directory.getPath()+"/Download/");
		}
		outFile.mkdirs();
		String tempPath = "";
		String fileName = new File(data.getString("name")).getName();
		if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
			throw new IllegalArgumentException("invalid file name");
		}
		try {
			tempPath = directory.getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+fileName;
		} catch (NoSuchFieldError e) {
			tempPath = directory.getPath()+"/Download/"+fileName;
		}
		String fileType = fileName.substring(fileName.lastIndexOf("."));
		outFile = new File(tempPath);
		Integer index = 1;
		while (outFile.exists()) {
			outFile = new File(tempPath.replace(fileType, "("+index.toString()+")" + fileType));
			index = index + 1;
		}
		Toast.makeText(this, "程序下载中...请稍候!", Toast.LENGTH_SHORT).show();
		if (Build.VERSION.SDK_INT >= 9) {
			DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse((String)data.getString("lpg")));
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, outFile.getName());
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(true);
			request.setMimeType("application/vnd.android.package-archive");
			downloadManager.enqueue(request);
		} else {
			DownloadTask2 task = new DownloadTask2();
			task.url = data.getString("lpg");
			task.name = data.getString("name");
			task.filePath = outFile.getPath();
			task.tempPath = tempPath+".tp";
			Log.e("sourceURL ",data.getString("lpg"));
			downloadTasks.put(task.id.toString(), task);
			pendingTasks.add(task);
			this.createNotification(task);
			this.startNextDownload();
		}
	}

	private void doCancel(Bundle data) {
		Log.d("ApkService", data.getString("did"));
		if (true == downloadTasks.containsKey(data.getString("did"))) {
			DownloadTask2 task = downloadTasks.get(data.getString("did"));
			downloadTasks.remove(data.getString("did"));
			if (pendingTasks.contains(task)) {
				// 还在队列中，直接删除
				pendingTasks.remove(task);
			} else {
				// 正在下载中，Abort
				if (null != currentWorker) {
					currentWorker.abort();
					currentWorker = null;
				}
				File tmp = new File(task.tempPath);
				tmp.delete();
			}
			NotificationManager _nfMgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			_nfMgr.cancel(task.id.hashCode());
			this.startNextDownload();
		}
	}

	private void doRetry(Bundle data) {
		if (true == downloadTasks.containsKey(data.getString("did"))) {
			DownloadTask2 task = downloadTasks.get(data.getString("did"));
			task.result = new Bundle();
			pendingTasks.add(task);
			this.startNextDownload();
		}
	}

	private void doFinish(Bundle data) {
		if (true == downloadTasks.containsKey(data.getString("did"))) {
			DownloadTask2 task = downloadTasks.get(data.getString("did"));
			if (data.containsKey("ErrorText") || data.getInt("StatusCode")>=400) {
				Context appContext = SdkEnvironment.appContext;
				NotificationManager nm = (NotificationManager) appContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(appContext, JallaTixApkService.class);
				Bundle extraData = new Bundle();
				extraData.putString("did", task.id.toString());
				extraData.putInt("action", 2);
				intent.putExtra("ExtraData", extraData);
				PendingIntent current = PendingIntent.getService(appContext, task.id.hashCode(),
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification nf = new Notification();
				nf.flags = Notification.FLAG_AUTO_CANCEL;
				nf.tickerText = task.name;
				nf.icon = 17301624;
				nf.setLatestEventInfo(appContext, task.name, "下载失败，点击重试", current);
				nm.notify(task.id.hashCode(), nf);
			} else {
				NotificationManager nm = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(task.id.hashCode());
				downloadTasks.remove(task.id.toString());
				Context appContext = SdkEnvironment.appContext;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent
						.setDataAndType(
								Uri.parse("file://" + task.filePath),
								"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
			}
			currentWorker = null;
			this.startNextDownload();
		} else {
			NotificationManager nm = (NotificationManager) getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(data.getString("did").hashCode());
		}
	}

	private void createNotification(DownloadTask2 task) {
		Context appContext = SdkEnvironment.appContext;
		NotificationManager nm = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(appContext, JallaTixApkService.class);
		Bundle extraData = new Bundle();
		extraData.putString("did", task.id.toString());
		extraData.putInt("action", 1);
		intent.putExtra("ExtraData", extraData);
		PendingIntent current = PendingIntent.getService(appContext, task.id.hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nf = new Notification();
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		nf.tickerText = task.name;
		nf.icon = 17301633;
		nf.setLatestEventInfo(appContext, task.name, "下载准备中，点击取消下载", current);
		nm.notify(task.id.hashCode(), nf);
	}

	// 下载队列
	private static LinkedBlockingQueue<DownloadTask2> pendingTasks = new LinkedBlockingQueue<DownloadTask2>();

	// 当前后台下载线程
	private static ApkDownloadTask currentWorker = null;

	/**
	 * 拉起下一个任务
	 */
	private static void startNextDownload() {
		if (null != currentWorker) {
			return;
		}
		if (pendingTasks.size() == 0) {
			return;
		}
		DownloadTask2 task = pendingTasks.poll();
		currentWorker = (ApkDownloadTask) task.createMessageRunnable();
		Thread worker = new Thread(currentWorker);
		worker.start();
	}
}
