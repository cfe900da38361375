/*
 * Handles commands sent as intents whose "ExtraData" bundle has an integer "action" that selects
 * the work: start a download, cancel or retry a queued one, finish a queued one, handle a
 * DownloadManager result, run a direct download with progress, or install a downloaded file. On
 * API level 9 and above, downloads go through the system DownloadManager, and downloadPairs maps
 * each download id to a package name and URL so action 4 can report on it and retry it. Below that
 * level, DownloadTask objects go into a static queue and tasksById, and runNextTask runs one
 * DownloadRunnable2 at a time; the queue moves on only when action 1 or action 3 clears
 * currentRunnable. Before an install intent is launched, each finished file is parsed by
 * PackageManager, and trackAction reports events for packages that have cached ad info. All of
 * this state is static, so it outlives any one service instance.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixApkService extends Service {
	/**
	 * Holds URLs that are being fetched through DownloadManager. An entry is added in
	 * startDownload and removed when action 4 finds a row for that download. The field is not
	 * private, so any class in the package can read it.
	 */
	static Set<String> downloadingUrls = new HashSet<String>();
	/**
	 * Key is the DownloadManager id; the pair's name is the package name and its value is the
	 * asset URL. An entry is stored only when the start bundle had "pack", so only those downloads
	 * are tracked or retried in action 4.
	 */
	private static Map<Long, NameValuePair> downloadPairs = new HashMap<Long, NameValuePair>();
	/**
	 * Counts re-downloads per asset URL after a result that is not an APK. First failure: no
	 * entry, so 1 is stored and a retry starts. Second failure: 1 < 2, so 2 is stored and a retry
	 * starts. Third failure: the entry is removed and no retry is made. That gives at most two
	 * retries, and a later failure starts counting again.
	 */
	private static Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; binding is not supported.
        return null;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// These three collections are static, so they are cleared here. The task queue, tasksById
    	// and currentRunnable are left as they are.
    	downloadPairs.clear();
    	retryCounts.clear();
    	downloadingUrls.clear();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent carries no command. Every path returns the same superclass result.
    	if (intent == null) {
    		return super.onStartCommand(intent, flags, startId);
    	}
    	// Any exception is printed and the command is dropped. This includes a missing "ExtraData"
    	// bundle, which makes data null.
    	try {
	    	Bundle data = intent.getBundleExtra("ExtraData");
	    	switch (data.getInt("action")) {
		    	case 0: {
		    		startDownload(data);
		    		break;
		    	}
		    	case 1: {
		    		// 判断是否存在任务，若存在则取消任务
		    		String taskId = data.getString("did");
		    		// Cancel. A task still in the queue is just removed. Otherwise it is treated
		    		// as the running task: its runnable is stopped and its ".tp" temp file is
		    		// deleted. In both cases the notification posted under the UUID hash is
		    		// removed and the next task starts. An unknown id does nothing.
		    		if(false != JallaTixApkService.tasksById.containsKey(taskId)) {
		    			DownloadTask task = JallaTixApkService.tasksById.get(taskId);
		    			JallaTixApkService.tasksById.remove(taskId);
		    			if(JallaTixApkService.taskQueue.contains(task) == true) {
		    				JallaTixApkService.taskQueue.remove(task);
		    			} else {
		    				if(JallaTixApkService.currentRunnable != null) {
		    				    JallaTixApkService.currentRunnable.destoryRunnable();
		    				    JallaTixApkService.currentRunnable = null;
		    				}
			    			File tmpFile = new File(task.tempPath);
			    			tmpFile.delete();
		    			}
	    				NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	                    notificationManager.cancel(task.messageUUID.hashCode());
	    				JallaTixApkService.runNextTask();
		    		}
		    		break;
		    	}
		    	case 2: {
		    		String taskId = data.getString("did");
		    		if(false != JallaTixApkService.tasksById.containsKey(taskId)) {
		    			DownloadTask task = JallaTixApkService.tasksById.get(data.getString("did"));
		    			// Retry. The task is still in tasksById because the failure branch of
		    			// action 3 does not remove it. It gets a fresh result bundle and goes back
		    			// on the queue.
		    			task.result = new Bundle();
		    			JallaTixApkService.taskQueue.add(task);
	    				JallaTixApkService.runNextTask();
		    		}
		    		break;
		    	}
		    	case 3: {
		    		String taskId = data.getString("did");
		    		// Completion report from the legacy runner. For an id that is not in
		    		// tasksById, only the notification keyed by the hash of the id string is
		    		// cancelled.
		    		if(false == JallaTixApkService.tasksById.containsKey(taskId)) {
		    			NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(data.getString("did").hashCode());
		    			break;
		    		}
		    		DownloadTask task = JallaTixApkService.tasksById.get(data.getString("did"));
		    		// Failure means an "ErrorText" key or a "StatusCode" of 400 or more. For
		    		// example, 404 fails, while a missing StatusCode reads as 0 and passes. The
		    		// failure notification sends action 2 with the same id, so tapping it
		    		// re-queues the task.
		    		if(data.containsKey("ErrorText") || data.getInt("StatusCode") >= 400) {
	    				Context context = JallaTixAppInfo.appContext;
	                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	                    Intent notifier = new Intent(context, JallaTixApkService.class);
	                    Bundle taskData = new Bundle();
	                    taskData.putString("did", task.messageUUID.toString());
	                    taskData.putInt("action", 2);
	                    notifier.putExtra("ExtraData", taskData);
	                    PendingIntent contentIntent = PendingIntent.getService(context, 0, notifier, PendingIntent.FLAG_UPDATE_CURRENT);
	
	                    Notification notification = new Notification();
	                    notification.flags = Notification.FLAG_AUTO_CANCEL;
	                    notification.tickerText = task.title;
	                    notification.icon = 17301624;
	                    notification.setLatestEventInfo(context, task.title, "下载失败，点击重试", contentIntent);
	                    notificationManager.notify(task.messageUUID.hashCode(), notification);
		    		} else {
		    			// Success removes the task from tasksById, so later cancel or retry
		    			// commands for it are ignored.
		    			Context context = getApplicationContext();
	    				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(task.messageUUID.hashCode());
                        JallaTixApkService.tasksById.remove(task.messageUUID.toString());

                        String packageName = readApkPackageName(task.filePath);
                        trackAction(packageName, "1");

                        File file = new File(task.filePath);
                        // Only the part after the first colon is checked. With no colon, indexOf
                        // gives -1 and the substring starts at 0. For example,
                        // "/sdcard/Download/a.apk" is checked unchanged.
                        if (isApkFile(file.getPath().substring(file.getPath().indexOf(":") + 1, file.getPath().length())) == true) {
                            trackAction(packageName, "21");
                            Intent install = new Intent();
                            install.setAction(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.parse("file://" + task.filePath),
                                    "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivity(install);
                        }
		    		}
		    		// Runs on both outcomes. runNextTask returns early while currentRunnable is
		    		// set, so clearing it is what lets the next queued task start.
		    		JallaTixApkService.currentRunnable = null;
    				JallaTixApkService.runNextTask();
		    		break;
		    	}
		        case 4: {
		            // Here "did" is a long DownloadManager id, not the UUID string used by actions
		            // 1 to 3.
		            long downloadId = data.getLong("did");
		            DownloadManager.Query query = new DownloadManager.Query();
		            query.setFilterById(new long[]{downloadId});
		            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		            Cursor c = manager.query(query);
		            // When the query returns no row, nothing is changed, and downloadingUrls keeps
		            // the URL.
		            if (c.getCount() != 0) {
		                c.moveToFirst();
		                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		                String downloadUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            File file = new File(Uri.parse("file://" + uriString).getPath());
                            String packageName = null;
                            String assetUrl = null;
                            // packageName and assetUrl stay null when the download was started
                            // without "pack".
                            if (downloadPairs.containsKey(downloadId)) {
                                NameValuePair nvp = downloadPairs.get(downloadId);
                                packageName = nvp.getName();
                                assetUrl = nvp.getValue();
                            }
                            if (!TextUtils.isEmpty(packageName)) {
                                JallaTixApkService.trackAction(packageName, "1");
                            }
                            JallaTixApkService.downloadingUrls.remove(downloadUrl);
                            // 安装APK 文件
                            if (isApkFile(file.getAbsolutePath()) == true) {
                                // Only a verified APK drops its pair here. On the branch below,
                                // the old id keeps its pair while a retry gets a new id and a new
                                // pair.
                                downloadPairs.remove(downloadId);
                                if (!TextUtils.isEmpty(packageName)) {
                                    JallaTixApkService.trackAction(packageName, "21");
                                }
                                Intent install = new Intent();
                                install.setAction(Intent.ACTION_VIEW);
                                install.setDataAndType(Uri.parse("file://" + uriString),
                                        "application/vnd.android.package-archive");
                                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.startActivity(install);
                            } else {
                                // 下载错误，删除文件，尝试二次下载任务
                                if (file.exists()) {
                                    file.delete();
                                }
                                // A retry needs the pair, which gives the URL and package.
                                // startDownload is called again with the saved file name, so
                                // DownloadManager writes to the same name under a new id.
                                if (downloadPairs.containsKey(downloadId)) {
                                    if (retryCounts.containsKey(assetUrl)) {
                                        int retryCount = retryCounts.get(assetUrl);
                                        if (retryCount < 2) {
                                            retryCounts.put(assetUrl, retryCount + 1);
                                            Bundle reData = new Bundle();
                                            reData.putString("lpg", assetUrl);
                                            reData.putString("name", file.getName());
                                            reData.putString("pack", packageName);
                                            this.startDownload(reData);
                                        } else {
                                            retryCounts.remove(assetUrl);
                                        }
                                    } else {
                                        retryCounts.put(assetUrl, 1);
                                        Bundle reData = new Bundle();
                                        reData.putString("lpg", assetUrl);
                                        reData.putString("name", file.getName());
                                        reData.putString("pack", packageName);
                                        this.startDownload(reData);
                                    }
                                }
                            }
                        } else {
                            // Any status other than successful, such as failed or paused, drops
                            // the URL and the pair without a retry.
                            downloadingUrls.remove(downloadUrl);
                            downloadPairs.remove(downloadId);
                        }
		            }
		            break;
		        }
		        case 5: {
                    // Direct download on a new thread with FileDownloader. The notification posted
                    // first uses the hash of the "lpg" URL as both its id and its request code,
                    // and tapping it sends action 6 with the local path.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationManager notificationManager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent = new Intent(JallaTixApkService.this, JallaTixApkService.class);
                            // Only the last path segment of "name" is kept. For example,
                            // "a/b/app.apk" becomes Downloads/app.apk.
                            File lpgTarget = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(data.getString("name")).getName());
                            lpgTarget.getParentFile().mkdirs();
                            Bundle taskData = new Bundle();
                            taskData.putString("did", ((Object)data.getString("lpg")).hashCode() + "");
                            taskData.putInt("action", 6);
                            taskData.putString("lpg", lpgTarget.getAbsolutePath());
                            intent.putExtra("ExtraData", taskData);
                            PendingIntent contentIntent = PendingIntent.getService(JallaTixApkService.this, ((Object)data.getString("lpg")).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new Notification();
                            notification.flags= Notification.FLAG_AUTO_CANCEL;
                            notification.tickerText = data.getString("name");
                            notification.icon = android.R.drawable.stat_sys_download;
                            notification.setLatestEventInfo(JallaTixApkService.this, data.getString("name"), "下载成功，点击安装", contentIntent);
                            notificationManager.notify(((Object)data.getString("lpg")).hashCode(), notification);

                            try {
                                // FileDownloader.download blocks this thread and returns null on
                                // failure. A null path makes new File throw, so control goes to
                                // the catch below, with no install and no dialog.
                                String localpath = FileDownloader.download(JallaTixApkService.this, data.getString("name"), lpgTarget, new URL(data.getString("lpg")));
                                File lpgFile = new File(localpath);
                                String packageName = readApkPackageName(lpgFile.getAbsolutePath());
                                if (isApkFile(lpgFile.getAbsolutePath()) == true) {
                                    trackAction(packageName, "21");
                                    Intent install = new Intent();
                                    install.setAction(Intent.ACTION_VIEW);
                                    install.setDataAndType(Uri.parse("file://" + lpgFile.getPath()),
                                            "application/vnd.android.package-archive");
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    JallaTixApkService.this.startActivity(install);
                                } else {
                                    // 下载错误，删除文件
                                    if (lpgFile.exists()) {
                                        lpgFile.delete();
                                    }
                                    notificationManager.cancel(((Object)data.getString("name")).hashCode());
                                    // The error dialog is only reached when the file was saved but
                                    // could not be parsed as an APK.
                                    JallaTixAdView.showErrorAlertDialog(JallaTixApkService.this, "下载失败，请稍后再试！");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
		        }
		        case 6: {
		            // Reached from the action-5 notification. It installs the file if it parses as
		            // an APK and deletes it otherwise.
		            File lpgFile = new File(data.getString("lpg"));
                    String packageName = readApkPackageName(lpgFile.getAbsolutePath());
                    if (isApkFile(lpgFile.getAbsolutePath()) == true) {
                        trackAction(packageName, "21");
                        Intent install = new Intent();
                        install.setAction(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.parse("file://" + lpgFile.getPath()),
                                "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(install);
                    } else {
                        // 下载错误，删除文件
                        if (lpgFile.exists()) {
                            lpgFile.delete();
                        }
                    }
                    break;
		        }
	    	}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Streams a URL to a file on the caller's thread and posts a progress notification. appContext
     * is static, so the context from the latest download call is used for the notifications of
     * every download.
     */
    static final class FileDownloader {
    	private FileDownloader(){}
        private static Hashtable<String,FileDownloader> downloaders = new Hashtable<String,FileDownloader>();
        private boolean busy = false;
        private static Context appContext;

        /**
         * Returns the absolute path of the written file, or null if the old file could not be
         * deleted, the stream was null, or an IOException occurred.
         */
        public static String download(final Context context, String title, File path, URL url){
        	appContext = context;
    		FileDownloader downloader = new FileDownloader();
    		FileDownloader.downloaders.put(title, downloader);
    		return downloader.fetchToFile(title, path, url);
        }

        /**
         * The first call builds a view intent for the file and returns it, and later calls reuse
         * it. The notification id is title.hashCode(), so each update replaces the previous one.
         * With no appContext, nothing is posted.
         */
        private static PendingIntent showProgress(PendingIntent contentIntent, String title, File path, int progress, String totalSize){
            if (appContext == null) {
                return contentIntent;
            }
        	NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        	// Any failure while building the view intent is ignored, and the notification is
        	// posted with a null content intent.
        	if(contentIntent == null) {
        		try{
            		Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(Uri.fromFile(path), JallaTixHtmlUtility.getMimeType(title));
                    contentIntent = PendingIntent.getActivity(appContext, 0, installIntent, 0);
        		}catch(Exception e){
        		}

        	}
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = title + "文件下载";
            notification.setLatestEventInfo(appContext, title + "文件下载", "文件大小: " + totalSize + " 下载进度: " + progress + "%", contentIntent);

            notificationManager.notify(title.hashCode(), notification);
            return contentIntent;
        }

    	private String fetchToFile(String title, File path, URL url){
    		// An existing file is deleted first. If the delete fails, the method returns null
    		// without connecting.
    		if (path.exists()) {
    			if (!path.delete()) { return null; }
    		}
    		try{
    		    URLConnection conn;
    		    conn = url.openConnection();
    			int length = conn.getContentLength();
    			InputStream is = conn.getInputStream();
    			StringBuilder sbTotalSize = new StringBuilder();
    			// Picks the unit from the content length. For example, 2,621,440 bytes gives "2.50
    			// MB". 512,000 bytes is below 1 MB, so it gives "500.00 KB". 800 bytes is below 1
    			// KB, so it gives "800.00 B".
    			double totalSize = length / 1024.0 / 1024.0;//MB
    			if (totalSize < 1) {
    				totalSize = length / 1024.0;//KB
    				sbTotalSize.append("%.2f KB");
    				if (totalSize < 1) {
    					totalSize = length;//B
    					sbTotalSize = new StringBuilder();
    					sbTotalSize.append("%.2f B");
    				}
    			} else {
    				sbTotalSize.append("%.2f MB");
    			}
    			sbTotalSize = new StringBuilder(String.format(sbTotalSize.toString(), totalSize));
    			int i = 0;

    	        if (null == is) {
    	            return null;
    	        }
    			byte[] buffer = new byte[4096];
    			int progress = 0;
    			PendingIntent contentIntent = showProgress(null, title, path, progress, sbTotalSize.toString());

    			int blockReadSize;
    			FileOutputStream fos = new FileOutputStream(path);
    			while((blockReadSize = is.read(buffer)) > 0) {
    				fos.write(buffer, 0, blockReadSize);
    				i = i + blockReadSize;
    				// Integer percent of bytes written. For example, 4,096 of 10,000 bytes gives
    				// 40. The notification is reposted only when this whole-number value changes.
    				int num = i*100/length;
    				if(progress != num) {
    					progress = num;
    					showProgress(contentIntent, title, path, progress, sbTotalSize.toString());
    				}
    			}
    			is.close();
    			fos.close();
    			return path.getAbsolutePath();
    		}catch(IOException e) {
    			return null;
    		}
    	}
    }

    /**
     * taskQueue holds tasks that are waiting. tasksById holds every known legacy task, including
     * running and failed ones, keyed by the UUID string. currentRunnable is the running task's
     * runner, or null when none is running.
     */
    private static LinkedBlockingQueue<DownloadTask> taskQueue = new LinkedBlockingQueue<DownloadTask>();
    private static ConcurrentHashMap<String, DownloadTask> tasksById = new ConcurrentHashMap<String, DownloadTask>();
    private static DownloadRunnable2 currentRunnable;

    private void startDownload(Bundle data) {
        File sdcardRootDir = Environment.getExternalStorageDirectory();
        File downloadDir;
        // NoSuchFieldError covers platforms that lack the DIRECTORY_DOWNLOADS constant; the
        // literal "Download" folder is used instead.
        try {
            downloadDir = new File(sdcardRootDir.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
        } catch (NoSuchFieldError e) {
            downloadDir = new File(sdcardRootDir.getPath() + "/Download/");
        }
        downloadDir.mkdirs();

        String fileName = data.getString("name");
        if (fileName != null) {
            // Keeps only the file name, so a name that contains directories cannot move the target
            // out of the Downloads folder.
            fileName = new File(fileName).getName();
        }
        String targetFileFullPath;
        try {
            targetFileFullPath = sdcardRootDir.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
        } catch (NoSuchFieldError e) {
            targetFileFullPath = sdcardRootDir.getPath() + "/Download/" + fileName;
        }
        File targetFile = new File(targetFileFullPath);

        String downloadUrl = data.getString("lpg");
        downloadingUrls.add(downloadUrl);
        Toast.makeText(this, "程序下载中...请稍候!", Toast.LENGTH_SHORT).show();
        // DownloadManager is used from API level 9. Older levels use the legacy queue below.
        if (Build.VERSION.SDK_INT >= 9) {
            DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, targetFile.getName());
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setMimeType("application/vnd.android.package-archive");
            // The returned id is the key that action 4 later receives as "did".
            long downloadId = dm.enqueue(request);
            if (data.containsKey("pack")) {
                String packageName = data.getString("pack");
                NameValuePair pair = new BasicNameValuePair(packageName, downloadUrl);
                downloadPairs.put(downloadId, pair);
                // Event "11" is sent when a download starts. "1" is sent when a download
                // completes, and "21" just before an install intent is launched.
                JallaTixApkService.trackAction(packageName, "11");
            }
        } else {
            DownloadTask task = new DownloadTask();
            task.downloadUrl = downloadUrl;
            task.title = data.getString("name");
            task.filePath = targetFile.getPath();
            // This is the temp file that action 1 deletes when a running task is cancelled.
            task.tempPath = targetFileFullPath + ".tp";
            JallaTixApkService.tasksById.put(task.messageUUID.toString(), task);
            JallaTixApkService.taskQueue.add(task);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, JallaTixApkService.class);
            Bundle taskData = new Bundle();
            taskData.putString("did", task.messageUUID.toString());
            taskData.putInt("action", 1);
            intent.putExtra("ExtraData", taskData);
            // Using the UUID hash as the request code keeps each task's pending intent separate.
            // Tapping the notification sends action 1, which cancels the task.
            PendingIntent contentIntent = PendingIntent.getService(this, task.messageUUID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = task.title;
            notification.icon = android.R.drawable.stat_sys_download;
            notification.setLatestEventInfo(this, task.title, "下载准备中，点击取消下载", contentIntent);
            notificationManager.notify(task.messageUUID.hashCode(), notification);
            if (data.containsKey("pack")) {
                String packageName = data.getString("pack");
                JallaTixApkService.trackAction(packageName, "11");
            }
            // Starts the task at once if nothing else is running; otherwise it waits in the queue.
            JallaTixApkService.runNextTask();
        }
    }

    /**
     * Runs at most one legacy task at a time and uses no locking. The cast requires
     * createMessageRunnable to return a DownloadRunnable2, or a ClassCastException is thrown,
     * which onStartCommand catches.
     */
    private static void runNextTask() {
    	if(JallaTixApkService.currentRunnable != null) {
    		return;
    	}
    	if(JallaTixApkService.taskQueue.size() == 0) {
    		return;
    	}
		DownloadTask task = JallaTixApkService.taskQueue.poll();
		JallaTixApkService.currentRunnable = (DownloadRunnable2)task.createMessageRunnable();
		Thread thread = new Thread(JallaTixApkService.currentRunnable);
		thread.start();
    }

    /**
     * A file counts as an APK when PackageManager can parse it into a PackageInfo. Null, or any
     * exception, means it does not; for example, an HTML page saved under an .apk name fails.
     */
    private boolean isApkFile(String path) {
        boolean bRet = false;
        try {
            PackageManager pManager = this.getPackageManager();
            PackageInfo pInfo = pManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

            if (pInfo != null) {
                bRet = true;
            }
        } catch (Exception e) {
            bRet = false;
        }

        return bRet;
    }

    /**
     * 获取某个apk文件的packageName
     */
    private String readApkPackageName(String path) {
        // Returns an empty string when the archive cannot be parsed.
        String packageName = "";
        try {
            PackageManager pManager = getPackageManager();
            PackageInfo pInfo = pManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

            if (pInfo != null) {
                packageName = pInfo.applicationInfo.packageName;
            }
        } catch (Exception e) { }
        return packageName;
    }

    /**
     * Sends an event only when AdInfoCache has an entry for the package. If any of the four fields
     * is missing, getString throws, the exception is printed, and nothing is sent.
     */
    private static void trackAction(String packageName, String eventType) {
        // track action
        JSONObject jobj = AdInfoCache.getAdInfo(packageName, false);
        if (jobj != null) {
            try {
                String adgroupid = jobj.getString("adgroupid");
                String adid = jobj.getString("adid");
                String token = jobj.getString("token");
                String pid = jobj.getString("pid");

                JallaTixAction trackAction = new JallaTixAction();
                trackAction.params.putString("event", eventType);
                trackAction.params.putString("adgroupid", adgroupid);
                trackAction.params.putString("adid", adid);
                trackAction.params.putString("token", token);
                trackAction.params.putString("pid", pid);
                JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_CPA_Action, trackAction);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
