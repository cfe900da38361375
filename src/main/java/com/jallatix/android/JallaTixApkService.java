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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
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

public class JallaTixApkService extends Service {
	/**
	 * 开始下载
	 */
	static final int Start_Apk_Download = 0;
	/**
	 * 取消下载
	 */
	static final int Cancel_Apk_Download = 1;
	/**
	 * 重新下载
	 */
	static final int Retry_Apk_Download = 2;
	/**
	 * 下载完成
	 */
	static final int Finsih_Apk_Download = 3;
	
	/**
	 * 系统下载完成
	 */
	static final int Finish_Sys_Download = 4;
	
	static final int Start_Download = 5;
	
	static final int Apk_Already_Download = 6;
	
	final static int MSG_DOWNLOADER_ERRO = 7;
	final static int MSG_APK_UNAVALIABLE_ERRO = 8;
	final static int MSG_NETWORK_UNAVALIABLE_ERRO = 9;
	final static int MSG_SD_NOSPACE_ERRO = 10;
	final static int MSG_NO_NETWORK = 11;
	final static int MSG_DOWNLOADDING = 12;
	
	/**
	 * downloadingSet holds source URLs currently being fetched. retryMap maps DownloadManager ids
	 * to (package, URL). retryTimesMap counts retries per URL. All three are static and outlive a
	 * single service instance.
	 */
	static Set<String> downloadingSet = new HashSet<String>();
	static Map<Long, NameValuePair> retryMap = new HashMap<Long, NameValuePair>();
	static Map<String, Integer> retryTimesMap = new HashMap<String, Integer>();
	
	private static int flag = 0;
	
	/**
	 * This Handler is built when the service instance is created, so worker threads can show
	 * toasts through sendErroMsg on the thread that created it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg == null){
				return;
			}
			switch(msg.what){
			case MSG_DOWNLOADER_ERRO:
				Toast.makeText(getApplicationContext(), "下载失败!", Toast.LENGTH_LONG).show();
				break;
			case MSG_APK_UNAVALIABLE_ERRO:
				Toast.makeText(getApplicationContext(), "文件损坏!", Toast.LENGTH_LONG).show();
				break;
			case MSG_NETWORK_UNAVALIABLE_ERRO:
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_LONG).show();
				break;
			case MSG_SD_NOSPACE_ERRO:
				Toast.makeText(getApplicationContext(), "SD空间不足,先清理SD卡!", Toast.LENGTH_LONG).show();
				break;
			case MSG_NO_NETWORK:
				Toast.makeText(getApplicationContext(), "无网络连接!", Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNLOADDING:
				Toast.makeText(getApplicationContext(), "程序下载中...请稍候!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 发送错误消息
	 * @param handler
	 * @param what
	 */
	public static void sendErroMsg(Handler handler, int what){
		// A null handler makes this a no-op.
		if(handler == null){
			return;
		}
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The static maps are cleared here because otherwise they would survive into the next instance
	 * of the service.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		retryMap.clear();
		retryTimesMap.clear();
		downloadingSet.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent, and nothing is dispatched in that case.
		if(intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		try{
			Bundle bundle = intent.getBundleExtra("ExtraData");
			int action = bundle.getInt("action");
			switch(action){
			case Start_Apk_Download:
				processStartApkDownload(bundle);
				break;
			case Cancel_Apk_Download:
				processCancelApkDownload(bundle);
				break;
			case Retry_Apk_Download:
				processRetryApkDownload(bundle);
				break;
			case Finsih_Apk_Download:
				processFinsihApkDownload(bundle);
				break;
			case Finish_Sys_Download:
				processDownloadSysFinish(bundle);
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
	 * 程序已下载
	 * @param bundle
	 */
	private void processDownloaded(Bundle bundle){
		// In this action, "lpg" is a local file path, not a URL.
		final String lpg = bundle.getString("lpg");
		final File temp  = new File(bundle.getString("lpg"));
		String packageName = readPackageFromApk(temp.getAbsolutePath());
		if(checkApk(temp.getAbsolutePath())){
			if(downloadingSet.contains(lpg)){
				downloadingSet.remove(lpg);
			}
			sendDownloadTrack(packageName, "21");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + temp.getPath()),"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			downloadingSet.remove(lpg);
			sendErroMsg(mHandler, MSG_APK_UNAVALIABLE_ERRO);
			if(temp.exists()){
				temp.delete();
			}
		}
	}
	
	/**
	 * 下载程序
	 * @param ctx
	 * @param params
	 */
	private void processDownload(final Context ctx, final Bundle params){
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url = null;
				try {
					url = new URL(params.getString("lpg"));
					if(isConnect(getApplicationContext())){
						String path = url.getPath();
						path.substring(path.lastIndexOf(".") + 1);
						File target = new File(url.getFile());
						String name = target.getName();
						File sdCard = Environment.getExternalStorageDirectory();
						File temp = null;
						// On platforms where Environment.DIRECTORY_DOWNLOADS does not exist,
						// accessing it throws NoSuchFieldError, and the literal "Download" folder
						// is used instead.
						try{
							temp = new File(sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
						}catch(NoSuchFieldError ee){
							temp = new File(sdCard.getPath() + "/Download/");
						}
						temp.mkdirs();
						String targetPath = null;
						try{
							targetPath = sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name;
						}catch(NoSuchFieldError e){
							targetPath = sdCard.getPath() + "/Download/" + name;
						}
						temp = new File(targetPath);
						// The URL is marked as in progress before the blocking download starts.
						// Each failure path below removes it again.
						downloadingSet.add(params.getString("lpg"));
						Downloader.download(ctx, name, temp, url);
					}else{
						sendErroMsg(mHandler, MSG_NO_NETWORK);
						if(downloadingSet.contains(params.getString("lpg"))){
							downloadingSet.remove(params.getString("lpg"));
						}
					}
				}catch(MalformedURLException urlE){
					sendErroMsg(mHandler, MSG_NETWORK_UNAVALIABLE_ERRO);
					if (downloadingSet.contains(params.getString("lpg"))) {
						downloadingSet.remove(params.getString("lpg"));
					}
					urlE.printStackTrace();
				}catch(IOException ioE){
					if (downloadingSet.contains(params.getString("lpg"))) {
						downloadingSet.remove(params.getString("lpg"));
					}
					sendErroMsg(mHandler, MSG_NETWORK_UNAVALIABLE_ERRO);
					ioE.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs a blocking download on the caller's thread and posts progress notifications. DL_MAP is
	 * keyed by file name, so a later download with the same name replaces the earlier entry.
	 */
	private static class Downloader {
		public static final Hashtable<String, Downloader> DL_MAP = new Hashtable<String, Downloader>();
		public boolean cancel = false;
		static Context context;

		public static void cancel(String name) {
			Downloader download = DL_MAP.get(name);
			if (download != null) {
				download.cancel = true;
				cancelDownloadNotification(name);
			}
		}

		public static String download(Context ctx, String name, File file,URL url) throws IOException {
			context = ctx;
			Downloader download = new Downloader();
			Downloader.DL_MAP.put(name, download);
			return download.start(name, file, url);
		}
		
		public static void cancelDownloadNotification(String name){
			if(context != null){
				NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				// Notifications are keyed by name.hashCode(), matching sendDownloadNotification.
				// Two downloads with the same name share one notification.
				nm.cancel(name.hashCode());
			}
		}

		public synchronized PendingIntent sendDownloadNotification(PendingIntent pendingIntent, String name, File file, int pos,String size) {
			if(context != null){
				NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				if (pendingIntent == null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);

						Uri uri = Uri.fromFile(file);

						intent.setDataAndType(uri, JallaTixHtmlUtility.getMIMEType(name));

						pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
					} catch (Exception e) {
					}
				}

				Notification notification = new Notification();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.icon = android.R.drawable.stat_sys_download;
				notification.tickerText = name + "文件下载";
				notification.setLatestEventInfo(context, name + "文件下载", "文件大小: " + size + " 下载进度: " + pos + "%", pendingIntent);
				nm.notify(name.hashCode(), notification);
			}
			return pendingIntent;
		}

		public String start(String name, File file, URL url) throws IOException {
			// A leftover file is deleted first. If it cannot be deleted, nothing is downloaded and
			// null is returned.
			if (file.exists() && !file.delete()) {
				return null;
			}

			URLConnection conn = url.openConnection();
			int size = conn.getContentLength();
			InputStream in = conn.getInputStream();
			String unit = "MB";
			// The length is shown in the largest unit that is at least 1. For example, 1,572,864
			// gives "1.50 MB" and 2,048 gives "2.00 KB". An unknown length of -1 falls through to
			// "-1.00 B".
			double sizeValue = size / 1024.0 / 1024.0;
			if (sizeValue < 1) {
				sizeValue = size / 1024.0;
				unit = "KB";
				if (sizeValue < 1) {
					sizeValue = size;
					unit = "B";
				}
			}
			String fsize = String.format("%.2f %s", sizeValue, unit);

			if (in == null) {
				return null;
			}

			int len, read = 0, pos = 0;
			byte[] buf = new byte[4096];
			PendingIntent pendingIntent = this.sendDownloadNotification(null, name, file, 0, fsize);
			FileOutputStream out = new FileOutputStream(file);
			// The cancel flag is checked before each 4096-byte read, so a cancel takes effect at
			// the next chunk. After a cancel the partial file is kept and null is returned.
			while (!cancel && (len = in.read(buf)) > 0) {
				out.write(buf, 0, len);

				read += len;
				// The multiplication is done in long because read * 100 overflows int once read
				// passes about 21.4 MB. For example, 25,000,000 * 100 = 2,500,000,000, divided by
				// a size of 50,000,000, gives 50. When the length is unknown (size is -1 or 0),
				// percent stays 0.
				int percent = size > 0 ? (int) ((long) read * 100 / size) : 0;
				// The notification is reposted only when the whole percentage changes, so one file
				// produces at most about 101 updates, not one per 4096-byte chunk.
				if (pos != percent) {
					pos = percent;
					this.sendDownloadNotification(pendingIntent, name, file,pos, fsize);
				}
			}
			in.close();
			out.close();

			if (cancel) {
				return null;
			}
			return file.getAbsolutePath();
		}
	}
	
	private static ConcurrentHashMap<String, JallaTixApkMessage> messageMap = new ConcurrentHashMap<String, JallaTixApkMessage>();
	private static LinkedBlockingQueue<JallaTixApkMessage> messageQueue = new LinkedBlockingQueue<JallaTixApkMessage>();
	private static JallaTixApkRunnable runnable;
	
	/**
	 * 开始下载
	 * @param params
	 */
	private void processStartApkDownload(final Bundle params){
		if(isConnect(getApplicationContext())){
			new Thread(){
				@Override
				public void run() {
					toStartDownLoaderTask(params);
				}
			}.start();
		}else{
			String lpg = params.getString("lpg");
			if(downloadingSet.contains(lpg)){
				downloadingSet.remove(lpg);
			}
			sendErroMsg(mHandler, MSG_NETWORK_UNAVALIABLE_ERRO);
		}
	}
	
	private void toStartDownLoaderTask(final Bundle params){
		File sdCard = Environment.getExternalStorageDirectory();
		File temp = null;
		try{
			temp = new File(sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
		}catch(NoSuchFieldError e){
			temp = new File(sdCard.getPath() + "/Download/");
		}
		temp.mkdirs();
		String fileName = params.getString("name");
		String targetPath = null;
		try{
			targetPath = sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
		}catch(NoSuchFieldError e){
			targetPath = sdCard.getPath() + "/Download/" + fileName;
		}
		temp = new File(targetPath);
		final String lpg = params.getString("lpg");
		downloadingSet.add(lpg);
		if(isConnect(getApplicationContext())){
			pushTaskToDownloader(params, temp, targetPath, lpg);
		}else{
			sendErroMsg(mHandler, MSG_NETWORK_UNAVALIABLE_ERRO);
			if(downloadingSet.contains(lpg)){
				downloadingSet.remove(lpg);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void pushTaskToDownloader(Bundle params, File temp, String targetPath, final String lpg){
		// Above SDK 9 the file goes to the system DownloadManager, and completion arrives later as
		// Finish_Sys_Download with the download id. Otherwise it goes into this service's own
		// queue and notification flow.
		if(Build.VERSION.SDK_INT > 9){
			try{
				if(isConnect(getApplicationContext())){
					// Both sizes can be -1. An unmounted card (-1) never passes, even against an
					// unknown remote length (-1 > -1 is false). A mounted card passes whenever the
					// server sends no length.
					if(getSdAvailableSize() > getRemoteApkSize(lpg)){
						sendErroMsg(mHandler, MSG_DOWNLOADDING);
						DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(lpg));
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,temp.getName());
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
						request.setAllowedOverRoaming(true);
						request.setMimeType("application/vnd.android.package-archive"); 
						long downloadid = -1;
						try{
							downloadid = downloadManager.enqueue(request);
						}catch(Exception ee){
							if(downloadingSet.contains(lpg)){
								downloadingSet.remove(lpg);
							}
							sendErroMsg(mHandler, MSG_DOWNLOADER_ERRO);
							// If enqueue fails, the URL is released and the method returns before
							// anything is recorded under the id -1.
							return;
						}
						if(params.containsKey("pack")){
							String packageName = params.getString("pack");
							BasicNameValuePair pair = new BasicNameValuePair(packageName, lpg);
							// The id-to-(package, URL) pair is what processDownloadSysFinish uses
							// for tracking and retries. Without a "pack" extra, nothing is
							// recorded.
							retryMap.put(downloadid, pair);
							sendDownloadTrack(packageName, "11");
						}
					}else{
						if(downloadingSet.contains(lpg)){
							downloadingSet.remove(lpg);
						}
						sendErroMsg(mHandler, MSG_SD_NOSPACE_ERRO);
					}
				}else{
					sendErroMsg(mHandler, MSG_NO_NETWORK);
					if(downloadingSet.contains(lpg)){
						downloadingSet.remove(lpg);
					}
				}
			}catch(IOException e){
				sendErroMsg(mHandler, MSG_NETWORK_UNAVALIABLE_ERRO);
				downloadingSet.remove(lpg);
				e.printStackTrace();
			}
		}else{
			try{
				if(isConnect(getApplicationContext())){
					if(getSdAvailableSize() > getRemoteApkSize(lpg)){
						sendErroMsg(mHandler, MSG_DOWNLOADDING);
						JallaTixApkMessage message = new JallaTixApkMessage();
						message.sourceURL = lpg;
						message.apkName = params.getString("name");
						message.targetURL = temp.getPath();
						message.tempURL   = targetPath + ".tp";
						messageMap.put(message.messageUUID.toString(), message);
						messageQueue.add(message);
						NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
						Intent intent = new Intent(this, JallaTixApkService.class);
						Bundle bundle = new Bundle();
						bundle.putString("did", message.messageUUID.toString());
						bundle.putInt("action", JallaTixApkService.Cancel_Apk_Download);
						intent.putExtra("ExtraData", bundle);
						// The per-message request code keeps each cancel PendingIntent distinct,
						// so FLAG_UPDATE_CURRENT does not overwrite another download's did extra.
						PendingIntent pendingIntent = PendingIntent.getService(this, message.messageUUID.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notification = new Notification();
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notification.tickerText = message.apkName;
						notification.icon = android.R.drawable.stat_sys_download;
						notification.setLatestEventInfo(this,message.apkName, "下载准备中，点击取消下载", pendingIntent);
						notificationManager.notify(message.messageUUID.hashCode(), notification);
						if(params.containsKey("pack")){
							String packageName = params.getString("pack");
							sendDownloadTrack(packageName, "11");
						}
						schedulerApkDownload();
					}else{
						if(downloadingSet.contains(lpg)){
							downloadingSet.remove(lpg);
						}
						sendErroMsg(mHandler, MSG_SD_NOSPACE_ERRO);
					}
				}else{
					sendErroMsg(mHandler, MSG_NO_NETWORK);
					if(downloadingSet.contains(lpg)){
						downloadingSet.remove(lpg);
					}
				}
			}catch(IOException e1){
				sendErroMsg(mHandler, MSG_NETWORK_UNAVALIABLE_ERRO);
				if(downloadingSet.contains(lpg)){
					downloadingSet.remove(lpg);
				}
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 恢复下载
	 * @param params
	 */
	private void processRetryApkDownload(Bundle params){
		if (false == messageMap.containsKey(params.getString("did"))) {
			return;
		}
		JallaTixApkMessage message = messageMap.get(params.getString("did"));
		message.result = new Bundle();
		messageQueue.add(message);
		schedulerApkDownload();
	}
	
	/**
	 * 取消下载
	 * @param params
	 */
	private void processCancelApkDownload(Bundle params){
		String did = params.getString("did");
		if (false == messageMap.containsKey(did)) {
			return;
		}
		JallaTixApkMessage message = messageMap.get(did);
		messageMap.remove(did);
		// A message still in the queue has not started, so removing it is enough. Otherwise it is
		// treated as the active download: its runnable is stopped and its partial ".tp" file is
		// deleted.
		if (messageQueue.contains(message)) {
			messageQueue.remove(message);
		} else {
			if (runnable != null) {
				runnable.destoryRunnable();
				runnable = null;
			}
			File temp = new File(message.tempURL);
			temp.delete();
		}
		Context context = getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(message.messageUUID.hashCode());
		schedulerApkDownload();
	}
	
	/**
	 * 完成下载
	 * @param params
	 */
	private void processFinsihApkDownload(Bundle params){
		// For an unknown did, the notification keyed by the did string's hash is still cancelled,
		// so a stale notification does not stay behind.
		if (false == messageMap.containsKey(params.getString("did"))) {
			Context context = getApplicationContext();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(params.getString("did").hashCode());
			return;
		}
		JallaTixApkMessage message = messageMap.get(params.getString("did"));
		// On failure the message stays in messageMap so that the retry notification can requeue it
		// by did. Only success removes it.
		if (params.containsKey("ErrorText") || params.getInt("StatusCode") >= 400) {
			Context context = JallaTixAppInfo.appContext;
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(context, JallaTixApkService.class);
			Bundle bundle = new Bundle();
			bundle.putString("did", message.messageUUID.toString());
			bundle.putInt("action", JallaTixApkService.Retry_Apk_Download);
			intent.putExtra("ExtraData", bundle);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = message.apkName;
			notification.icon = android.R.drawable.stat_notify_error;
			notification.setLatestEventInfo(context, message.apkName, "下载失败，点击重试", pendingIntent);
			notificationManager.notify(message.messageUUID.hashCode(), notification);
			Toast.makeText(context, "网络异常！", Toast.LENGTH_LONG).show();
			downloadingSet.clear();
		} else {
			Context context = getApplicationContext();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(message.messageUUID.hashCode());
			messageMap.remove(message.messageUUID.toString());
			String packageName = readPackageFromApk(message.targetURL);
			sendDownloadTrack(packageName, "1");
			File f = new File(message.targetURL);
			String filePath = f.getPath();
			// This keeps the text after the first ':'. For example,
			// "file:/mnt/sdcard/Download/a.apk" becomes "/mnt/sdcard/Download/a.apk". A path with
			// no colon is unchanged, because indexOf returns -1 and -1 + 1 = 0.
			String targetPath = filePath.substring(filePath.indexOf(":")+1,filePath.length());
			if(checkApk(targetPath)){
				sendDownloadTrack(packageName, "21");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + message.targetURL),"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else{
				params.getString("lpg");
				downloadingSet.clear();
				sendErroMsg(mHandler, JallaTixApkService.MSG_APK_UNAVALIABLE_ERRO);
			}
		}
		runnable = null;
		schedulerApkDownload();
	}
	
	/**
	 * Only one queued download runs at a time, and a non-null runnable marks it as active. Finish
	 * and cancel must clear runnable before calling this method, or the queue stalls.
	 */
	private void schedulerApkDownload() {
		if (runnable != null) {
			return;
		}
		
		if (messageQueue.size() == 0) {
			return;
		}
		
		// The queue is non-empty at this point, so poll returns a message.
		JallaTixApkMessage message = messageQueue.poll();
		runnable = (JallaTixApkRunnable) message.createMessageRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	private void processDownloadSysFinish(Bundle params){
		long downloadid = params.getLong("did");
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(new long []{downloadid});
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if(cursor.getCount() == 0){
        	return;
        }
        cursor.moveToFirst();
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        // Completions are ignored unless the URL is still in downloadingSet. The COLUMN_URI value
        // must therefore be the same string that was added as lpg before enqueue.
        if(!downloadingSet.contains(url)){
        	return;
        }
        if(status == DownloadManager.STATUS_SUCCESSFUL){
        	String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        	// COLUMN_LOCAL_URI holds a URI string, so it is parsed to get a file path.
        	File file = new File(Uri.parse("file://" + apkPath).getPath());
        	String packageName  = null;
        	String lpg          = null;
        	if(retryMap.containsKey(downloadid)){
        		NameValuePair nameValuePair = retryMap.get(downloadid);
        		packageName = nameValuePair.getName();
        		lpg         = nameValuePair.getValue();
        	}
    		if(!TextUtils.isEmpty(packageName)){
        		sendDownloadTrack(packageName, "1");
        	}
        	downloadingSet.remove(url);
    		if(checkApk(file.getAbsolutePath())){
    			retryMap.remove(downloadid);
    			if(!TextUtils.isEmpty(packageName)){
            		sendDownloadTrack(packageName, "21");
            	}
    			Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(apkPath),"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
        	}else{
        		Log.e("YCW", "downloadingSet.contains(lpg)--->" + (downloadingSet.contains(url)) + ";lines--->" + 737);
        		downloadingSet.remove(url);
        		if(downloadingSet.contains(url)){
        			Log.e("YCW", "downloadingSet.contains(lpg)--->" + (downloadingSet.contains(url)) + ";lines--->" + 748);
        			downloadingSet.remove(url);
        		}
        		sendErroMsg(mHandler, MSG_APK_UNAVALIABLE_ERRO);
        		if(file.exists()){
        			file.delete();
        		}
        		// Only downloads recorded in retryMap (those enqueued with a "pack" extra) are
        		// retried. The first bad archive sets the count to 1 and restarts. The second
        		// raises it to 2 and restarts. The third removes the count and stops. That allows
        		// two retries and three attempts in all, and the next request for the same URL
        		// starts counting afresh.
        		if(retryMap.containsKey(downloadid)){
        			if(!retryTimesMap.containsKey(lpg)){
        				retryTimesMap.put(lpg, 1);
        				Bundle bundle = new Bundle();
        				bundle.putString("lpg", lpg);
        				bundle.putString("name", file.getName());
        				bundle.putString("pack", packageName);
        				processStartApkDownload(bundle);
        				return;
        			}
        			int retryTimes = retryTimesMap.get(lpg);
        			if(retryTimes >= 2){
        				retryTimesMap.remove(lpg);
        				return;
        			}
        			retryTimesMap.put(lpg, (retryTimes + 1));
        			Bundle bundle = new Bundle();
    				bundle.putString("lpg", lpg);
    				bundle.putString("name", file.getName());
    				bundle.putString("pack", packageName);
    				processStartApkDownload(bundle);
        		}
        		
        	}
        }else{
        	downloadingSet.remove(url);
        	retryMap.remove(downloadid);
        	sendErroMsg(mHandler, MSG_DOWNLOADER_ERRO);
        }
	}
	
	/**
	 * An archive counts as valid only if the PackageManager can parse it. Any exception counts as
	 * invalid.
	 */
	private boolean checkApk(String filePath){
		boolean result = false;
		try{
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if(info != null){
				result = true;
			}
		}catch(Exception e){
			result = false;
		}
		return result;
	}
	
	/**
	 * 下载统计信息
	 * @param packageName
	 * @param eventType
	 */
	private void sendDownloadTrack(String packageName,String eventType){
		// Nothing is sent when there is no JSON for the package or a key is missing. The event
		// code is forwarded unchanged.
		JSONObject jsonObj = JallaTixAdModuleHelper.getJSON(packageName, false);
		if(jsonObj != null ){
			try {
				String adgroupid = jsonObj.getString("adgroupid");
				String adid      = jsonObj.getString("adid");
				String token     = jsonObj.getString("token");
				String pid       = jsonObj.getString("pid");
				JallaTixAction jallaTixAction = new JallaTixAction();
				jallaTixAction.params.putString("event", eventType);
				jallaTixAction.params.putString("adgroupid", adgroupid);
				jallaTixAction.params.putString("adid", adid);
				jallaTixAction.params.putString("token", token);
				jallaTixAction.params.putString("pid", pid);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2012, jallaTixAction);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns an empty string when the archive cannot be parsed. Callers pass that string on to
	 * tracking.
	 */
	private String readPackageFromApk(String apkPath){
		String packageName = "";
		try{
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if(packageInfo != null){
				packageName = packageInfo.applicationInfo.packageName;
			}
		}catch(Exception e){
		}
		return packageName;
	}
	
	/**
	 * Returns -1 for a null or empty URL. It opens a connection only to read the content length,
	 * which is also -1 when the server omits it.
	 */
	public static long getRemoteApkSize(String downLoadUrl) throws IOException{
		long fileSize = -1;
		if(downLoadUrl == null || "".equals(downLoadUrl)){
			return fileSize;
		}
		URL url = new URL(downLoadUrl);
		URLConnection conn = url.openConnection();
		conn.connect();
		fileSize = conn.getContentLength();
		return fileSize;
	}
	
	public static long getSdAvailableSize(){
		long sdAvaliableSize = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long avaliableBlocks = stat.getAvailableBlocks();
			sdAvaliableSize = blockSize * avaliableBlocks;
			// Free space is -1 only when external storage is not mounted. A mounted but full card
			// is reported as 1, not 0. For example, a 4,096-byte block size with 1,000 free blocks
			// gives 4,096,000.
			if(sdAvaliableSize == 0){
				sdAvaliableSize = 1;
			}
		}
		return sdAvaliableSize;
	}
	
	/**
	 * A network counts as available when it is CONNECTED or CONNECTING. The mobile info is
	 * null-checked because devices without a mobile radio return null for it.
	 */
	public static boolean isConnect(Context context) {  
        ConnectivityManager connectivity = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo.State wifi = connectivity.getNetworkInfo(  
                ConnectivityManager.TYPE_WIFI).getState();  
        if (wifi == NetworkInfo.State.CONNECTED  
                || wifi == NetworkInfo.State.CONNECTING) {  
            return true;  
        }  
        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = null;
        if(mobileInfo != null){
        	mobile = mobileInfo.getState();  
        }
        if (mobile != null && (mobile == NetworkInfo.State.CONNECTED  
                || mobile == NetworkInfo.State.CONNECTING)) {  
            return true;  
        }  
        return false;
    }
	
}
