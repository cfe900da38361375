/*
 * Runs APK downloads as a started service driven by intents whose "ExtraData" bundle carries an
 * integer "action": 0 starts a download, 1 cancels, 2 retries, 3 takes a finished download's
 * result and 4 checks a system download by id. On API 9 and above, action 0 hands the file to the
 * system DownloadManager. Below that, it builds a DownloadTask, records it in a static id map and
 * a static FIFO queue, and startNextTask runs one DownloadRunnable at a time on its own thread.
 * Notifications carry PendingIntents back to this service with the task id in "did", so tapping
 * one sends cancel or retry. Actions 1 and 3 clear the running slot and call startNextTask to
 * start the next queued task.
 */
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
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixApkService extends Service {

	/**
	 * Static so tasks outlive any single service instance, keyed by the task id string that
	 * notifications send back in "did". Success and cancel remove an entry; failure keeps it so a
	 * later retry can still find the task.
	 */
	private static ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<String, DownloadTask>();
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only driven through onStartCommand.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any exception in the dispatch is caught and discarded, so a missing bundle or a bad
		// value ends the command quietly and the default return value is still used.
		try {
		// The intent can be null when the system restarts the service; nothing is done then.
		if (intent == null) return super.onStartCommand(intent, flags, startId);
		Bundle data = intent.getBundleExtra("ExtraData");
		DownloadTask task = null;

		switch(data.getInt("action")) {
		case 0:
		{
			///create directory...
			Context cp = this;
	        // Builds the public Downloads folder on external storage. The catch falls back to a
	        // literal folder name if the constant field cannot be resolved at run time.
	        File sdCardDir = Environment.getExternalStorageDirectory();
	        File dir;
	        try {
	        	dir = new File(sdCardDir.getPath()+"/" +Environment.DIRECTORY_DOWNLOADS+"/");
	        }
	        catch (NoSuchFieldError e) {
	        	dir = new File(sdCardDir.getPath()+"/Download/");
	        }
	        dir.mkdirs();

	        // Only the last path segment of the supplied name is kept, so a name with folders in
	        // it still lands directly in Downloads.
	        String fileName = new File(data.getString("name")).getName();
	        String filePath;
	        try {
	        	filePath = sdCardDir.getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+fileName;
	        }
	        catch (NoSuchFieldError e) {
	        	filePath = sdCardDir.getPath()+"/Download/"+fileName;
	        }
	        // The extension keeps its dot, and the name must contain a dot; otherwise substring
	        // throws and the outer catch drops the command.
	        String ext = fileName.substring( fileName.lastIndexOf(".") );
	        File file = new File(filePath);
	        Integer renameIndex = 1;  
	        // Picks the first free name by inserting a counter before the extension. For example,
	        // if "game.apk" exists it tries "game(1).apk", then "game(2).apk", and so on.
	        while (file.exists()) {
	        	file = new File(filePath.replace(ext, "(" + renameIndex.toString() + ")" + ext));
	        	renameIndex++;
	        }

	        Toast.makeText(cp, "程序下载中...请稍候!", Toast.LENGTH_SHORT).show();
	        
	        // DownloadManager exists from API 9, so older devices use the in-process task queue
	        // instead.
	        boolean aboveFroyo = Build.VERSION.SDK_INT >= 9;
	        if (aboveFroyo)
	        {
		        DownloadManager manager = (DownloadManager) cp.getSystemService(Context.DOWNLOAD_SERVICE);
		        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.getString("lpg")));
		        // Only the free name chosen above is passed, and DownloadManager writes it under
		        // the public Downloads folder.
		        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName());
		        request.setAllowedNetworkTypes(
		        		DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		        request.setAllowedOverRoaming(true);
		        request.setMimeType("application/vnd.android.package-archive");
		        // The returned download id is not kept here; action 4 later looks a download up by
		        // the long id it receives in "did".
		        manager.enqueue(request);
	        }
	        else
	        {
	        	task = new DownloadTask(); 
				task.url = data.getString("lpg");
				task.name = data.getString("name");
				task.filePath = file.getPath();
				// The temp path comes from the unrenamed path plus ".tp"; cancelling a running
				// task deletes this file.
				task.tempPath = filePath + ".tp";
				// Registered in the map before it is queued, so a cancel sent from the
				// notification can find it at once.
				downloadTasks.put(task.id.toString(), task);
				pendingTasks.add(task);
				
				///show notification
				{
					Context notifyContext = GlobalState.appContext;
					NotificationManager manager = (NotificationManager)notifyContext.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent notifyIntent = new Intent(notifyContext, JallaTixApkService.class);
		        	Bundle extraData = new Bundle();
		        	extraData.putString("did", task.id.toString());
		        	extraData.putInt("action", 1);
		        	notifyIntent.putExtra("ExtraData", extraData);
		        	// Using the task's hash as the request code keeps each task's PendingIntent
		        	// separate. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an
		        	// equal intent from another task.
		        	PendingIntent pendingIntent = PendingIntent.getService(notifyContext, task.id.hashCode(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        	Notification notify = new Notification();
		        	notify.flags = Notification.FLAG_AUTO_CANCEL;
		        	notify.tickerText = task.name;
		        	notify.icon = android.R.drawable.stat_sys_download;
		        	notify.setLatestEventInfo(notifyContext, task.name, "下载准备中，点击取消下载", pendingIntent);
				    // The same hash is the notification id, so the later cancel and the failure
				    // notice replace or remove this one.
				    manager.notify(task.id.hashCode(), notify);
				}
				
				// Returns at once if a download is already running; the new task waits in the
				// queue.
				startNextTask();
	        }
		}
		break;
		case 1: ///cancel
		{
			Context cp = this;
			String taskId = data.getString("did");
			// An unknown id, for example one already finished or cancelled, is ignored.
			if (true == downloadTasks.containsKey(taskId))
			{
				task = downloadTasks.get(taskId);
				downloadTasks.remove(taskId);
				// A task still waiting is only dequeued. Otherwise it is taken as the running one:
				// its runnable is cancelled and its partial temp file is deleted.
				if (pendingTasks.contains(task))
				{
					pendingTasks.remove(task);
				}
				else
				{
					if (currentTask != null)
					{
						currentTask.cancel();
						currentTask = null;
					}
					File file = new File(task.tempPath);
					file.delete();
				}
				
				///cancel notify
				Context context = cp.getApplicationContext();
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(task.id.hashCode());
				// Frees the slot for the next queued task.
				startNextTask();
			}
		}
		break;
		case 2: ///retry
		{
			Context cp = this;
			String taskId = data.getString("did");
			// Failed tasks are still in the map, so retry only needs to reset the result and queue
			// the task again.
			if (true == downloadTasks.containsKey(taskId))
			{
				task = downloadTasks.get(taskId);
				task.result = new Bundle();
				pendingTasks.add(task);
				startNextTask();
			}
		}
		break;
		case 3: ///download complete
		{
			Context cp = this;
			String taskId = data.getString("did");
			// The id is no longer tracked, for example after a cancel, so only its notification is
			// cleared. The break leaves the switch before the running slot is reset.
			if (false == downloadTasks.containsKey(taskId))
			{
				Context context = cp.getApplicationContext();
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(data.getString("did").hashCode());
				break;
			}
			else
			{
				task = downloadTasks.get(data.getString("did"));
				// Success means no "ErrorText" and a StatusCode below 400. For example, 200
				// succeeds and 404 fails; a missing StatusCode reads as 0, which counts as success
				// if there is no error text.
				if (!data.containsKey("ErrorText") && data.getInt("StatusCode") < 400)
				{
					Context context = cp.getApplicationContext();
					NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(task.id.hashCode());
					downloadTasks.remove(task.id.toString());

					context = GlobalState.appContext;
					Intent installIntent = new Intent();
					installIntent.setAction(android.content.Intent.ACTION_VIEW);
		            // Opens the package installer on the final renamed file path.
		            installIntent.setDataAndType(Uri.parse( "file://" + task.filePath ), "application/vnd.android.package-archive"); 	            
		            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(installIntent);
				}
				else
				{
					Context notifyContext = GlobalState.appContext;
		        	NotificationManager manager = (NotificationManager)notifyContext.getSystemService(Context.NOTIFICATION_SERVICE);
		        	Intent notifyIntent = new Intent(notifyContext, JallaTixApkService.class);
		        	Bundle extraData = new Bundle();
		        	extraData.putString("did", task.id.toString());
		        	// Tapping the failure notice sends action 2 back to this service for the same
		        	// task.
		        	extraData.putInt("action", 2);
		        	notifyIntent.putExtra("ExtraData", extraData);
		        	PendingIntent pendingIntent = PendingIntent.getService(notifyContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        	Notification notify = new Notification();
		        	notify.flags = Notification.FLAG_AUTO_CANCEL;
		        	notify.tickerText = task.name;
		        	notify.icon = android.R.drawable.stat_notify_error;
		        	notify.setLatestEventInfo(notifyContext, task.name, "下载失败，点击重试", pendingIntent);
		        	// Reuses the task's notification id, so the failure notice replaces the
		        	// progress notice.
		        	manager.notify(task.id.hashCode(), notify);
				}
			}

			// The slot is cleared after success or failure so the next queued task can start.
			currentTask = null;
			startNextTask();
		}
		break;
		case 4:
		{
			Context cp = this;
			DownloadManager.Query query = new DownloadManager.Query();
			// The system download id arrives as a long, unlike the string ids of the in-process
			// tasks.
			query.setFilterById(data.getLong("did"));
			DownloadManager dm = (DownloadManager)cp.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = dm.query(query);
			// No matching download means nothing is done.
			if (c.getCount() == 0) break;
			c.moveToFirst();
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// Only a successful download opens the installer; any other status is ignored.
			if (DownloadManager.STATUS_SUCCESSFUL == status)
			{
				String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// the local URI usually already carries its scheme
				Uri fileUri = (uri != null && uri.startsWith("file://")) ? Uri.parse(uri) : Uri.parse( "file://" + uri );
				Context context = GlobalState.appContext;
				Intent installIntent = new Intent();
				installIntent.setAction(android.content.Intent.ACTION_VIEW);
		        installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive"); 	            
		        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(installIntent);
			}
		}
		break;
		}
		}
		catch (Exception e) {
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Tasks waiting to run, in FIFO order, shared by every service instance.
	 */
	private static LinkedBlockingQueue<DownloadTask> pendingTasks = new LinkedBlockingQueue<DownloadTask>();
	/**
	 * The one running download; null means idle. startNextTask only starts work while this is
	 * null.
	 */
	private static DownloadRunnable currentTask;
	
	private static void startNextTask() {
		if (JallaTixApkService.currentTask != null) return;
		if (pendingTasks.size() == 0) return;
		
		DownloadTask task = pendingTasks.poll();
		// The runnable is stored before its thread starts, so a cancel arriving right away can
		// reach it.
		JallaTixApkService.currentTask = (DownloadRunnable)task.createMessageRunnable();
		Thread thread = new Thread(JallaTixApkService.currentTask);
		thread.start();
	}
}
