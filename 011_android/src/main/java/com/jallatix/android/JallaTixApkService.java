/*
 * Runs APK downloads as a start-only service: each start intent carries an "ExtraData" bundle
 * whose "action" int selects one handler. On API 9 and up, downloads are handed to the system
 * DownloadManager. Finish_Sys_Download later looks up the finished row by its long id, validates
 * the file and retries corrupt downloads. Below API 9, each download becomes a JallaTixApkMessage
 * held in the static messageMap and messageQueue. These run one at a time through the static
 * runnable slot, and cancel, retry and finish requests find them by UUID string. A third path,
 * Start_Download, streams a URL itself through the nested Downloader. Finished files that
 * PackageManager can parse open the system installer view, and tracking events are pushed along
 * the way.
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
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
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

public class JallaTixApkService extends Service{

	/**
	 * Action codes matched against the "action" int in onStartCommand, so every intent sent to
	 * this service must use one of these values.
	 */
	static final int Start_Apk_Download = 0;
	
	static final int Cancel_Apk_Download = 1;
	
	static final int Retry_Apk_Download = 2;

	static final int Finsih_Apk_Download = 3;
	
	static final int Finish_Sys_Download = 4;
	
	static final int Start_Download = 5;
	
	static final int Apk_Already_Download = 6;
		
	@Override
	public void onDestroy(){
		super.onDestroy();
		retryMap.clear();
		retryTimesMap.clear();
		downloadingSet.clear();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; nothing can bind to it.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// A null intent is handed to the superclass without any dispatch.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		// Any exception in a handler is printed and swallowed, including the NullPointerException
		// raised when the intent lacks an "ExtraData" bundle; an unknown action value matches no
		// case and does nothing.
		try{
			Bundle bundle = intent.getBundleExtra("ExtraData");
			switch(bundle.getInt("action")){
			case Start_Apk_Download:
				this.processStartApkDownload(bundle);
				break;
			case Cancel_Apk_Download:
				this.processCancelApkDownload(bundle);
				break;
			case Retry_Apk_Download:
				this.processRetryApkDownload(bundle);
				break;
			case Finsih_Apk_Download:
				this.processFinsihApkDownload(bundle);
				break;
			case Finish_Sys_Download:
				this.processDownloadSysFinish(bundle);
				break;
			case Start_Download:
				processDownload(this, bundle);
				break;
			case Apk_Already_Download:
				processDownloaded(bundle);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Handles a file already on disk at the path in "lpg": if PackageManager can parse it, event
	 * "21" is tracked and the installer view is opened, otherwise the file is deleted.
	 */
	private void processDownloaded(Bundle bundle){
		File temp = new File(bundle.getString("lpg"));
		// Read before validation; for an unparseable file this is an empty string.
		String packageName = this.readPackageFromApk(temp.getAbsolutePath());
		if(checkApk(temp.getAbsolutePath())){
			this.sendDownloadTrack(packageName, "21");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + temp.getPath()), "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}else{
			if(temp.exists()){
				temp.delete();
			}
		}
	}
	
	private void processDownload(final Context ctx, final Bundle params){
		new Thread(new Runnable(){
			public void run(){
				try {
					URL url = new URL(params.getString("lpg"));
					String path = url.getPath();
		            path.substring(path.lastIndexOf(".") + 1);
		            File Info = new File(url.getFile());
		            String filename = Info.getName();
		            File sdCard = Environment.getExternalStorageDirectory();
		        	File temp = null;
		        	// The NoSuchFieldError fallback hard-codes a "Download" folder for platforms
		        	// where Environment.DIRECTORY_DOWNLOADS does not exist.
		        	try {
		        		temp = new File(sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
		        	}catch(NoSuchFieldError e) {
		        		temp = new File(sdCard.getPath() + "/Download/");
		        	}
		    		temp.mkdirs();
		        	String targetPath = null;
		        	try {
		        		targetPath = sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + filename;
		        	}catch(NoSuchFieldError e) {
		        		targetPath = sdCard.getPath() + "/Download/" + filename;
		        	}
		    		temp = new File(targetPath);
		            downloadingSet.add(params.getString("lpg"));
		            // Runs synchronously on this background thread; the file name serves as the
		            // Downloader id, which keys DL_MAP and the notification id.
		            Downloader.download(ctx, filename, temp, url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				return;
			}
		}).start();
	}
	
	/**
	 * Streams one URL to a file while updating a progress notification; each instance has its own
	 * cancel flag, and the static DL_MAP lets cancel(id) reach a running instance by id.
	 */
	private static class Downloader {
        /**
         * A Hashtable gives synchronized access, because downloads run on background threads while
         * cancel can be called from elsewhere.
         */
        public static final Hashtable<String, Downloader> DL_MAP = new Hashtable<String, Downloader>();
        /**
         * Checked before each buffer read, so a cancel takes effect after the current chunk at
         * most.
         */
        public boolean cancel = false;
        /**
         * Shared by all instances; each download call overwrites it with the latest context, which
         * both notification helpers use.
         */
        static Context context;

        public static void cancel(String id) {
            Downloader download = DL_MAP.get(id);
            if (download != null) {
                download.cancel = true;
                cancelDownloadNotification(id);
            }
        }
        
        public static String download(Context ctx, String id, File file, URL url) {
        	context = ctx;
            Downloader download = new Downloader();
            // A second download with the same id replaces the map entry, so cancel then reaches
            // only the newer one.
            DL_MAP.put(id, download);
            return download.start(id, file, url);
        }

        public static void cancelDownloadNotification(String id) {
            if(context != null){
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the id string's hashCode, the same value
                // sendDownloadNotification posts under.
                nm.cancel(id.hashCode());
            }
        }

        /**
         * On the first call intent is null, so an ACTION_VIEW intent for the file is built, with a
         * MIME type taken from the id. The caller passes the returned PendingIntent back on later
         * progress updates, so it is built only once.
         */
        public PendingIntent sendDownloadNotification(PendingIntent intent, String id, File file, int pos, String size) {
            if(context != null){
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(intent == null){
                    try {
                        Intent inte = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(file);
                        inte.setDataAndType(uri, JallaTixHtmlUtility.getMIMEType(id));
                        intent = PendingIntent.getActivity(context, 0, inte, 0);
                    } catch (Exception e) {}
                }
            	Notification notification = new Notification();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.icon = android.R.drawable.stat_sys_download;
                notification.tickerText = id + "\u6587\u4ef6\u4e0b\u8f7d";
                notification.setLatestEventInfo(context, id + "\u6587\u4ef6\u4e0b\u8f7d", "\u6587\u4ef6\u5927\u5c0f: " + size + " \u4e0b\u8f7d\u8fdb\u5ea6: "+pos+"%", intent);
                nm.notify(id.hashCode(), notification);
            }
            return intent;
        }

        /**
         * Returns the written file's absolute path, or null when an existing file cannot be
         * deleted, the stream is null, the download is cancelled or an IOException occurs.
         */
        public String start(String id, File file, URL url) {
            if (file.exists() && !file.delete()) {
                return null;
            }
            try {
                URLConnection conn = url.openConnection();
                int size = conn.getContentLength();
                InputStream in = conn.getInputStream();
                String dw = "MB";
                // Picks the largest unit giving a value of at least 1: 3,145,728 bytes shows as
                // 3.00 MB, 2,048 as 2.00 KB and 500 as 500.00 B; an unknown length of -1 falls
                // through to -1.00 B.
                double fs = size/1024.0/1024.0;
                if(fs < 1){
                    fs = size/1024.0;
                    dw = "KB";
                    if(fs < 1){
                        fs = size;
                        dw = "B";
                    }
                }
                String fsize = String.format("%.2f %s", fs, dw);
                if (in == null) {
                    return null;
                }
                byte[] buf = new byte[4096];
                PendingIntent intent = sendDownloadNotification(null, id, file, 0, fsize);
                FileOutputStream out = new FileOutputStream(file);
                // total counts bytes written, real is the current whole percentage and o the last
                // percentage that was notified.
                int total = 0, len = -1, real = 0, o = 0;
                while (!cancel && (len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    total += len;
                    // content length may be unknown (-1); progress then stays at 0
                    real = size > 0 ? (int) (total * 100L / size) : 0;
                    // Notifies only when the whole percentage changes, which limits updates to
                    // about one hundred per file.
                    if (o != real) {
                        o = real;
                        sendDownloadNotification(intent, id, file, o, fsize);
                    }
                }
                in.close();
                out.close();
                // A cancelled download leaves the partial file in place and reports null.
                if(cancel){
                    return null;
                }
                return file.getAbsolutePath();

            } catch (IOException e) {

            }
            return null;
        }
    }
	 
	
	/**
	 * Starts a download of "lpg" into the public Downloads directory under the base name of
	 * "name", so "x/y.apk" is saved as y.apk. On API 9 and up the request goes to DownloadManager;
	 * older devices queue a message for the in-process runner.
	 */
	private void processStartApkDownload(Bundle params){
		File sdCard = Environment.getExternalStorageDirectory();
    	File temp = null;
    	try {
    		temp = new File(sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
    	}catch(NoSuchFieldError e) {
    		temp = new File(sdCard.getPath() + "/Download/");
    	}
		temp.mkdirs();
    	String fileName = params.getString("name");
    	if (fileName != null) {
    		fileName = new File(fileName).getName();
    	}
    	String targetPath = null;
    	try {
    		targetPath = sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
    	}catch(NoSuchFieldError e) {
    		targetPath = sdCard.getPath() + "/Download/" + fileName;
    	}
		temp = new File(targetPath);
		String lpg = params.getString("lpg");
		
		downloadingSet.add(lpg);
		Toast.makeText(this, "\u7a0b\u5e8f\u4e0b\u8f7d\u4e2d...\u8bf7\u7a0d\u5019!", Toast.LENGTH_SHORT).show();
		// DownloadManager is only available from API 9.
		if (Build.VERSION.SDK_INT >= 9) {
			DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);  
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(lpg));  
			
            		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, temp.getName());  
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);  
			request.setAllowedOverRoaming(true);  
			  
			request.setMimeType("application/vnd.android.package-archive");  
			// retryMap is keyed by this id, so processDownloadSysFinish can recover the package
			// name and source URL from the long it receives.
			long downloadid = downloadManager.enqueue(request); 
			// Without "pack" no retryMap entry is made, so a corrupt result of this download is
			// deleted but never retried.
			if(params.containsKey("pack")){
				String packageName = params.getString("pack");
				BasicNameValuePair pair = new BasicNameValuePair(packageName, lpg);
				retryMap.put(downloadid, pair);
				this.sendDownloadTrack(packageName, "11");
			}
		}
		else
		{
			// Pre-API-9 path: the message is registered under its UUID string, so cancel, retry
			// and finish requests can find it. It is then queued and announced with a notification
			// whose tap sends Cancel_Apk_Download for that UUID.
			JallaTixApkMessage message = new JallaTixApkMessage();
			message.sourceURL = lpg;
			message.apkName = params.getString("name");
			message.targetURL = temp.getPath();
			// This ".tp" file next to the target is the one processCancelApkDownload deletes when
			// the message is already running.
			message.tempURL = targetPath + ".tp";
			messageMap.put(message.messageUUID.toString(), message);
			messageQueue.add(message);
			NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    		Intent intent= new Intent(this, JallaTixApkService.class);
			Bundle bundle = new Bundle();
    		bundle.putString("did", message.messageUUID.toString());
    		bundle.putInt("action", Cancel_Apk_Download);
    		intent.putExtra("ExtraData", bundle);
    		// The UUID hashCode serves as both the request code and the notification id, so each
    		// queued download keeps its own cancel intent under FLAG_UPDATE_CURRENT.
    		PendingIntent pendingIntent = PendingIntent.getService(this, message.messageUUID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		Notification notification = new Notification ();
    		notification.flags = Notification.FLAG_AUTO_CANCEL;
    		notification.tickerText = message.apkName;
    	    notification.icon = android.R.drawable.stat_sys_download;
    	    notification.setLatestEventInfo(this, message.apkName, "\u4e0b\u8f7d\u51c6\u5907\u4e2d\uff0c\u70b9\u51fb\u53d6\u6d88\u4e0b\u8f7d", pendingIntent);
    	    notificationManager.notify(message.messageUUID.hashCode(), notification);
    	    if(params.containsKey("pack")){
    	    	String packageName = params.getString("pack");
    	    	this.sendDownloadTrack(packageName, "11");
    	    }
    	    // Starts this message right away only when no other in-process download holds the
    	    // slot.
    	    this.schedulerApkDownload();
		}
	}
	
	/**
	 * Re-queues a known message with a fresh, empty result bundle, dropping its previous outcome;
	 * ids that are not in messageMap are ignored.
	 */
	private void processRetryApkDownload(Bundle params){
		if(!messageMap.containsKey(params.getString("did"))){
			return;
		}
		JallaTixApkMessage message = messageMap.get(params.getString("did"));
		message.result = new Bundle();
		messageQueue.add(message);
		this.schedulerApkDownload();
	}
	
	/**
	 * Removes a message by UUID. If it is still queued it is only dropped from the queue.
	 * Otherwise it is treated as the running one: its runnable is stopped, the slot is freed and
	 * its ".tp" file is deleted.
	 */
	private void processCancelApkDownload(Bundle params){
		String did = params.getString("did");
		if(!messageMap.containsKey(did)){
			return;
		}
		JallaTixApkMessage message = messageMap.get(did);
		messageMap.remove(did);
		if(messageQueue.contains(message)){
			messageQueue.remove(message);
		}
		else{
			if(runnable != null){
				runnable.destoryRunnable();
				runnable = null;
			}
			File temp = new File(message.tempURL);
    		temp.delete();
		}
		Context context = this.getApplicationContext();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(message.messageUUID.hashCode());
		// Scheduling afterwards lets the next queued message start once the slot is free.
		this.schedulerApkDownload();
	}
	
	/**
	 * Handles a runner result for message "did"; it counts as a success when there is no
	 * "ErrorText" and "StatusCode" is below 400, so 200 succeeds and 404 fails.
	 */
	private void processFinsihApkDownload(Bundle params){
		// For an id no longer in messageMap, only the notification keyed by the id's hash is
		// removed; this early return leaves runnable untouched.
		if(!messageMap.containsKey(params.getString("did"))){
			Context context = this.getApplicationContext();
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(params.getString("did").hashCode());
			return;
		}
		JallaTixApkMessage message = messageMap.get(params.getString("did"));
		// Bundle.getInt returns 0 for a missing key, so an absent "StatusCode" counts as success.
		if(!params.containsKey("ErrorText") && params.getInt("StatusCode") < 400){
			Context context = this.getApplicationContext();
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(message.messageUUID.hashCode());
			// Removed only on success, so a failed message stays in messageMap and can still be
			// retried by UUID.
			messageMap.remove(message.messageUUID.toString());
			String packageName = this.readPackageFromApk(message.targetURL);
			this.sendDownloadTrack(packageName, "1");
			File f = new File(message.targetURL);
			String filePath = f.getPath();
			// Keeps everything after the first colon, so "file:/sdcard/x.apk" becomes
			// "/sdcard/x.apk"; a path with no colon is unchanged, because indexOf returns -1.
			String targetPath = filePath.substring(filePath.indexOf(":") + 1, filePath.length());
			if(checkApk(targetPath)){
				this.sendDownloadTrack(packageName, "21");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + message.targetURL), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			}
		}else{
			// On failure the notification is replaced by one whose tap sends Retry_Apk_Download;
			// this uses the context stored by JallaTixAppInfo.initJallaTixInfo, so that call must
			// already have run.
			Context context = JallaTixAppInfo.appContext;
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notifyintent = new Intent(context, JallaTixApkService.class);
			Bundle bundle = new Bundle();
			bundle.putString("did", message.messageUUID.toString());
			bundle.putInt("action", Retry_Apk_Download);
			notifyintent.putExtra("ExtraData", bundle);
			PendingIntent pendingIntent = PendingIntent.getService(context,0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = message.apkName;
			notification.icon = android.R.drawable.stat_sys_warning;
			notification.setLatestEventInfo(context, message.apkName, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5", pendingIntent);
			notificationManager.notify(message.messageUUID.hashCode(), notification);
		}
		// Frees the running slot after either outcome, so the next queued message can start.
		runnable = null;
		this.schedulerApkDownload();
	}
	
	/**
	 * Keeps at most one in-process download running: it returns while runnable is set or the queue
	 * is empty, otherwise it polls the head of the queue and starts its runnable on a new thread.
	 */
	private void schedulerApkDownload(){
		if(runnable != null){
			return ;
		}
		if(messageQueue.size() == 0){
			return ;
		}
		JallaTixApkMessage message = messageQueue.poll();
		runnable = (JallaTixApkRunnable)message.createMessageRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Completes the DownloadManager download whose id is the long "did"; unknown ids and rows
	 * whose status is not successful are ignored.
	 */
	private void processDownloadSysFinish(Bundle extra){
		long downloadid = extra.getLong("did");
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(new long[] {downloadid});  
		DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);  
		Cursor cursor = manager.query(query);
		if(cursor.getCount() == 0){
			return ;
		}
		cursor.moveToFirst();
		
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));  
		if (status == DownloadManager.STATUS_SUCCESSFUL) {  
			String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
			File file = new File(Uri.parse("file://" + apkPath).getPath());
			NameValuePair nameValuePair = retryMap.get(downloadid);
			// The retryMap entry made at enqueue time takes precedence; without one, the package
			// name comes from the archive itself and the URL from the download row.
			String pack = nameValuePair != null ? nameValuePair.getName() : this.readPackageFromApk(file.getAbsolutePath());
			String lpg = nameValuePair != null ? nameValuePair.getValue() : url;
			this.sendDownloadTrack(pack, "1");
			// Removes the row's URI from downloadingSet, which matches the "lpg" added at start
			// only when both strings are identical.
			downloadingSet.remove(url);
			if(checkApk(file.getAbsolutePath())){
				retryMap.remove(downloadid);
				this.sendDownloadTrack(pack, "21");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			}else{
				if(file.exists()){
					file.delete();
				}
				// Retries a corrupt file only when it was enqueued with a package. The first
				// failure sets the count to 1 and restarts, and a count of 1 becomes 2 and
				// restarts. At 2 the count is cleared and retrying stops, so each URL gets at most
				// two retries.
				if(retryMap.containsKey(downloadid)){
					if(!retryTimesMap.containsKey(lpg)){
						retryTimesMap.put(lpg, 1);
						Bundle bundle = new Bundle();
						bundle.putString("lpg", lpg);
						bundle.putString("name", file.getName());
						bundle.putString("pack", pack);
						processStartApkDownload(bundle);
						return ;
					}
					int retryTimes = retryTimesMap.get(lpg);
					if(retryTimes >= 2){
						retryTimesMap.remove(lpg);
						return ;
					}
					retryTimesMap.put(lpg, retryTimes + 1);
					Bundle bundle = new Bundle();
					bundle.putString("lpg", lpg);
					bundle.putString("name", file.getName());
					bundle.putString("pack", pack);
					processStartApkDownload(bundle);
				}
			}
			
		}
		
	}
	
	/**
	 * Treats the file as a valid APK when PackageManager can parse its archive info; any exception
	 * counts as invalid.
	 */
	private boolean checkApk(String filePath){
		boolean result = false;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(filePath,  PackageManager.GET_ACTIVITIES);
			if (info != null) {
				result = true;
			}
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	/**
	 * Looks up ad metadata for the package and, if any is found, pushes action type 2012 carrying
	 * the event code with adgroupid, adid, token and pid. The codes used here are "11" on enqueue,
	 * "1" on a finished download and "21" when the installer opens. A missing key throws
	 * JSONException, and then no event is sent.
	 */
	private void sendDownloadTrack(String packageName, String event){
		JSONObject jsonObj = JallaTixAdModuleHelper.getJSON(packageName, false);
		if(jsonObj != null){
			try {
				String adgroupid = jsonObj.getString("adgroupid");
				String adid = jsonObj.getString("adid");
				String token = jsonObj.getString("token");
				String pid = jsonObj.getString("pid");
				JallaTixAction jallaTixAction = new JallaTixAction();
				jallaTixAction.params.putString("event", event);
				jallaTixAction.params.putString("adgroupid", adgroupid);
				jallaTixAction.params.putString("adid", adid);
				jallaTixAction.params.putString("token", token);
				jallaTixAction.params.putString("pid", pid);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2012,
						jallaTixAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the package name parsed from the archive, or an empty string when it cannot be read.
	 */
	private String readPackageFromApk(String apkPath){
		String packageName = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,  PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				packageName = packageInfo.applicationInfo.packageName;
			}
		} catch (Exception e) {}
		return packageName;
	}
	
	/**
	 * Pre-API-9 messages by UUID string; static, so entries outlive a single service instance.
	 */
	private static ConcurrentHashMap<String, JallaTixApkMessage> messageMap = new ConcurrentHashMap<String, JallaTixApkMessage>();
	
	/**
	 * FIFO queue of waiting messages; the running message is no longer in it, which
	 * processCancelApkDownload relies on to tell the two cases apart.
	 */
	private static LinkedBlockingQueue<JallaTixApkMessage> messageQueue = new LinkedBlockingQueue<JallaTixApkMessage>();
	
	/**
	 * The single running in-process download; null means the slot is free.
	 */
	private static JallaTixApkRunnable runnable = null;
	
	/**
	 * Source URLs added when a download starts on either path.
	 */
	static Set<String> downloadingSet = new HashSet<String>();
	
	/**
	 * Maps a DownloadManager id to a pair of package name and source URL, recorded only when a
	 * package was given.
	 */
	static Map<Long, NameValuePair> retryMap = new HashMap<Long, NameValuePair>();
	
	/**
	 * Retry count per source URL for corrupt system downloads.
	 */
	static Map<String, Integer> retryTimesMap = new HashMap<String, Integer>();
	
	private static int flag = 0;

}
