package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixApkService extends Service { 
	private static final int ACTION_DOWNLOAD = 0; 
	private static final int ACTION_DELETE = 1; 
	private static final int ACTION_REDOWNLOAD = 2; 
	private static final int ACTION_DOWNLOAD_BACK = 3;
	private static final int ACTION_DOWNLOAD_MANAGER_BACK = 4;
	private static final int ACTION_PACKAGE_DOWNLOAD = 5; 

	private static ConcurrentHashMap<String, DownloadTask> downloadTasks = new ConcurrentHashMap<String, DownloadTask>(); 

	private static DownloadRunnable currentRunnable = null; 
	private static LinkedBlockingQueue<DownloadTask> pendingTasks = new LinkedBlockingQueue<DownloadTask>(); 

	@Override 
	public IBinder onBind(Intent intent) { 
		return null; 
	} 

	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) { 
		if(intent == null) { 
			return super.onStartCommand(intent, flags, startId); 
		} 

		try { 
			Bundle b = intent.getBundleExtra("ExtraData"); 
			int action = b.getInt("action"); 

			switch(action) { 
			case ACTION_DOWNLOAD: { 
				File downloadDirInPublicDirectory = null;
				File externalStorage = Environment.getExternalStorageDirectory();
				try {
					downloadDirInPublicDirectory = new File(externalStorage.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
				} catch (NoSuchFieldError e) {
					downloadDirInPublicDirectory = new File(externalStorage.getPath() + "/Download/");
				}

				downloadDirInPublicDirectory.mkdirs();
				String targetFileName = new File(b.getString("name")).getName();
				String targetFilePathName = null;
				try {
					targetFilePathName = externalStorage.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + targetFileName;
				} catch (NoSuchFieldError e) {
					targetFilePathName = externalStorage.getPath() + "/Download/" + targetFileName;
				}
				String extensionName = targetFileName.substring(targetFileName.lastIndexOf("."));

				File targetFile = new File(targetFilePathName);
				Integer count = 1;
				while (targetFile.exists()) {
					targetFile = new File(targetFilePathName.replace(extensionName, "(" + count.toString() + ")" + extensionName));
					count++;
				}

				//此处判断和给出提示信息
				Toast.makeText(this, "\u7a0b\u5e8f\u4e0b\u8f7d\u4e2d...\u8bf7\u7a0d\u5019!", Toast.LENGTH_SHORT).show();

				// 系统下载管理器可用时交给它下载到下载目录中
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					DownloadManager dm = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(b.getString("lpg")));
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, targetFile.getName());
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
					request.setAllowedOverRoaming(true);
					request.setMimeType("application/vnd.android.package-archive");
					dm.enqueue(request);
					break;
				}
				
				DownloadTask task = new DownloadTask();
				task.url = b.getString("lpg");
				task.name = b.getString("name");
				task.targetPath = targetFile.getPath();
				task.tempPath = targetFilePathName + ".tp";
				downloadTasks.put(task.messageUUID.toString(), task);
				pendingTasks.add(task);

				Context mContext = JallaTixAppInfo.appContext;
				NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notiIntent = new Intent(mContext, JallaTixApkService.class);
				Bundle bb = new Bundle();
				bb.putString("did", task.messageUUID.toString());
				bb.putInt("action", ACTION_DELETE);
				notiIntent.putExtra("ExtraData", bb);

				PendingIntent pendingIntent = PendingIntent.getService(
						mContext,
						task.messageUUID.hashCode(),
						notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Notification no = new Notification(); 
				no.flags = Notification.FLAG_AUTO_CANCEL; 
				no.tickerText = task.name;
				no.icon = 17301633;
				no.setLatestEventInfo(mContext, task.name, "\u4e0b\u8f7d\u51c6\u5907\u4e2d\uff0c\u70b9\u51fb\u53d6\u6d88\u4e0b\u8f7d", pendingIntent); 

				mNotificationManager.notify(task.messageUUID.hashCode(), no); 

				startNextTask(); 
			} 
			break; 

			case ACTION_DELETE: { 
				String did = b.getString("did"); 
				if(downloadTasks.containsKey(did) == false) {
					break;
				}

				DownloadTask dt = downloadTasks.get(did); 
				downloadTasks.remove(did); 

				if(pendingTasks.contains(dt)) { 
					pendingTasks.remove(dt); 
				} 
				else { 
					if(currentRunnable != null) { 
						currentRunnable.destoryRunnable(); 
						currentRunnable = null; 
					} 

					File f = new File(dt.tempPath); 
					f.delete(); 
				} 

				NotificationManager mNotificationManager = 
						(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
				mNotificationManager.cancel(dt.messageUUID.hashCode()); 

				startNextTask(); 
			} 
			break; 

			case ACTION_REDOWNLOAD: { 
				String did = b.getString("did"); 
				if(downloadTasks.containsKey(did) == false) { 
					//Missing task 
					break; 
				} 

				DownloadTask task = downloadTasks.get(did); 
				task.result = new Bundle(); 

				pendingTasks.add(task); 
				startNextTask(); 
			} 
			break; 

			case ACTION_DOWNLOAD_BACK: { 
				String did = b.getString("did"); 
				if(downloadTasks.containsKey(did) == false) { 
					NotificationManager mNotificationManager = 
							(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
					mNotificationManager.cancel(b.getString("did").hashCode()); 
					break; 
				} 
				DownloadTask task = downloadTasks.get(b.getString("did")); 

				if(b.containsKey("ErrorText") == false && b.getInt("StatusCode") < 400) {
					// 完成了缓冲下载 
					NotificationManager mNotificationManager = 
							(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
					mNotificationManager.cancel(task.messageUUID.hashCode()); 
					downloadTasks.remove(task.messageUUID.toString());
					Intent intent1 = new Intent();
					intent1.setAction(android.content.Intent.ACTION_VIEW);
					intent1.setDataAndType(
							Uri.parse("file://" + task.targetPath),
							"application/vnd.android.package-archive");
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intent1);
					//接下来是判断数据上报
					String packageNameFromApk = this.getPackageNameFromApk(task.targetPath);
					reportDownloadEvent(packageNameFromApk);
				} 
				else { 
					//Download failed 
					Context mContext = JallaTixAppInfo.appContext;
					NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE); 

					Intent notiIntent = new Intent(mContext, JallaTixApkService.class);
					Bundle bb = new Bundle();
					bb.putString("did", task.messageUUID.toString());
					bb.putInt("action", ACTION_REDOWNLOAD);
					notiIntent.putExtra("ExtraData", bb);

					PendingIntent pendingIntent = PendingIntent.getService(
							mContext, 
							0,
							notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					Notification no = new Notification(); 
					no.flags = Notification.FLAG_AUTO_CANCEL; 
					no.tickerText = task.name;
					no.icon = 17301624;
					no.setLatestEventInfo(mContext, task.name, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5", pendingIntent); 
					mNotificationManager.notify(task.messageUUID.hashCode(), no); 
				} 
				currentRunnable = null; 
				startNextTask(); 
			} 
			break;

			case (ACTION_DOWNLOAD_MANAGER_BACK): { 
				DownloadManager dm = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(b.getLong("did"));
				Cursor c = dm.query(query);
				if(c.getCount() == 0) {
					break;
				}

				c.moveToFirst();
				int state = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if(state == DownloadManager.STATUS_SUCCESSFUL) {
					//成功了 
					String file_name = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Intent intent1 = new Intent();
					intent1.setAction(android.content.Intent.ACTION_VIEW);
					intent1.setDataAndType(
							Uri.parse(file_name),
							"application/vnd.android.package-archive");
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.startActivity(intent1);
					String path = Uri.parse(file_name).getPath();
					File file = new File(path);
					String packageNameFromApk = this.getPackageNameFromApk(file.getAbsolutePath());
					reportDownloadEvent(packageNameFromApk);
				}
			}
			break;
			case (ACTION_PACKAGE_DOWNLOAD): { 
				// 开线程下载到下载目录中，并且放在通知栏显示下载进度
				final Bundle bundleExtra = b;
				Thread downThread = new Thread(new Runnable() {
					public void run() {						
						try {
							URL url = new URL(bundleExtra.getString("lpg"));
							String urlPath = url.getPath();
							String extensionName = urlPath.substring(urlPath.lastIndexOf(".") + 1);
							File urlFile = new File(url.getFile());
							String targetFileName = urlFile.getName();
							File downloadDirInPublicDirectory = null;
							File externalStorage = Environment.getExternalStorageDirectory();
							try {
								downloadDirInPublicDirectory = new File(externalStorage.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
							} catch (NoSuchFieldError e) {
								downloadDirInPublicDirectory = new File(externalStorage.getPath() + "/Download/");
							}
							downloadDirInPublicDirectory.mkdirs();						

							String targetFilePathName = null;
							try {
								targetFilePathName = externalStorage.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + targetFileName;
							} catch (NoSuchFieldError e) {
								targetFilePathName = externalStorage.getPath() + "/Download/" + targetFileName;
							}
							File targetFile = new File(targetFilePathName);
							Integer count = 1;
							while (targetFile.exists()) {							
								targetFile = new File(targetFilePathName.replace(extensionName, "(" + count.toString() + ")" + extensionName));							
								count++;
							}
							ApkDownloader.startDownload(JallaTixApkService.this, targetFileName, targetFile, url);						

						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				});
				downThread.start();	
			}
			default: 
				break; 
			} 
		} 
		catch(Exception e) { 
			e.getMessage(); 
		} 

		return super.onStartCommand(intent, flags, startId);  
	} 

	private static void startNextTask() { 
		if(currentRunnable != null) { 
			return; 
		} 
		if(pendingTasks.size() == 0) { 
			return; 
		} 

		DownloadTask dt = pendingTasks.poll(); 
		currentRunnable = (DownloadRunnable) dt.createMessageRunnable(); 

		Thread t = new Thread(currentRunnable); 
		t.start(); 
	} 

	private static void reportDownloadEvent(String packageName) {
		JSONObject json = JallaTixAdHelper.getAdInfo(packageName, false);
		if(json != null) {
			try {
				String adgroupid = json.getString("adgroupid");
				String adid = json.getString("adid");
				String token = json.getString("token");
				String pid = json.getString("pid");
				// 正常下载
				JallaTixAction action = new JallaTixAction();
				action.params.putString("event", "1");
				action.params.putString("adgroupid", adgroupid);
				action.params.putString("adid", adid);
				action.params.putString("token", token);
				action.params.putString("pid", pid);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2012, action);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *获取Apk的包名
	 *@param ApkFilePath String
	 *@return String
	 */

	private String getPackageNameFromApk(String ApkFilePath) {
		PackageManager pm = getPackageManager();
		String packageName = "";
		
		PackageInfo info = pm.getPackageArchiveInfo(ApkFilePath, PackageManager.GET_ACTIVITIES);
		if(info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			packageName = appInfo.packageName;
		}

		return packageName;
	}
	
	static final class ApkDownloader {
	    private static Hashtable<String, ApkDownloader> downloaders = 
	      new Hashtable<String, ApkDownloader>();
	    private static Context appContext;
	    private boolean cancelled = false;
	 
	    private ApkDownloader() {
	    }
	 
	    public static String startDownload(Context appContext, String name, File targetFile, URL downUrl) {
	    	ApkDownloader.appContext = appContext;
	        ApkDownloader downloader = new ApkDownloader();
	        ApkDownloader.downloaders.put(name, downloader);
	        return downloader.downloadFile(name, targetFile, downUrl);
	    }
	 
	    private static PendingIntent updateProgressNotification(PendingIntent pendingIntent, String appName, File targetFile, int progress, String contentLength) {
	        if(appContext == null) return pendingIntent;
	        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        if(pendingIntent == null) {
	            try {
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                intent.setDataAndType(Uri.fromFile(targetFile),
	                        MimeTypeUtil.getMimeType(appName));
	                pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
	            } catch(Exception e){
	               //不做处理
	            }
	        }
	        Notification n = new Notification();
	        n.flags |= Notification.FLAG_AUTO_CANCEL;
	        n.icon = 17301633;
	        n.tickerText = appName + "\u6587\u4ef6\u4e0b\u8f7d";
	        n.setLatestEventInfo(appContext, appName + "\u6587\u4ef6\u4e0b\u8f7d",
	                "\u6587\u4ef6\u5927\u5c0f: " + contentLength + " \u4e0b\u8f7d\u8fdb\u5ea6: " + progress + "%", pendingIntent);
	        notificationManager.notify(appName.hashCode(), n);
	        return pendingIntent;
	    }
	 
	    private String downloadFile(String appName, File targetFile, URL downUrl) {
	        if (targetFile.exists()) {
	            if(!targetFile.delete()) return null;
	        }
	        URLConnection conn;
	        int currentCount = 0;
	        int totalCount = 0;
	        double dataLength = 0.0;
	        String dataUnit = "MB";
	        try {
	            conn = downUrl.openConnection();
	            totalCount = conn.getContentLength();
	            dataLength = (double)totalCount;
	            dataLength /= 1024.0;
	            dataLength /= 1024.0;
	            if(dataLength < 1) {
	                dataLength = (double)totalCount / 1024.0;
	                dataUnit = "KB";
	                if(dataLength < 1) {
	                    dataLength = (double)totalCount;
	                    dataUnit = "B";
	                }
	            }
	            InputStream in = conn.getInputStream();
	            if(in == null) {
	                return null;
	            }
	 
	            byte[] buffer = new byte[4096];
	            int c = 0;
	            int lastPer = 0;
	            PendingIntent pendingIntent = ApkDownloader.updateProgressNotification(null, appName, targetFile, 0, String.format("%.2f %s", dataLength, dataUnit));
	            FileOutputStream out = new FileOutputStream(targetFile);
	            while((c = in.read(buffer)) > 0) {
	                out.write(buffer, 0, c);
	                currentCount += c;
	                c = totalCount > 0 ? (int)((long)currentCount * 100 / totalCount) : 0;
	                if(lastPer != c) {
	                    lastPer = c;
	                    ApkDownloader.updateProgressNotification(pendingIntent, appName, targetFile, lastPer, String.format("%.2f %s", dataLength, dataUnit));
	                }
	            }
	            in.close();
	            out.close();
	        } catch (IOException e) {
	            return null;
	        }
	        return targetFile.getAbsolutePath();
	    }
	}
}
