/*
 * Downloads resources and APK files through the MobiDownloadManager library singleton, and reports
 * each stage of an APK's life (download start, finish, failure, notification click, install,
 * removal) as a tracking event. The constructor wires up two things: a download callback, and a
 * broadcast receiver for packages being added or removed. Every event goes through recordEvent. It
 * pushes an action to the track module only when AdInfoStore holds ad info for the package.
 * createInstance must run before getInstance returns anything but null. The static helpers read
 * JallaTixAppInfo.appContext, so that context must be set before toasts, installs or network
 * checks work.
 */
package com.jallatix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.adsage.sdk.dlplugin.DownLoadCallback;
import com.adsage.sdk.dlplugin.DownLoadConfig;
import com.adsage.sdk.dlplugin.DownloadTask;
import com.adsage.sdk.dlplugin.MobiDownloadManager;
import com.adsage.sdk.dlplugin.util.common.FileType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class JallaTixDownloadManager {

	public static final String SERVICE_NAME = "JallaTixDownloadManager";
	
	/**
	 * Shared instance, created lazily by createInstance; destroy does not clear it.
	 */
	private static JallaTixDownloadManager instance;

	private MobiDownloadManager downloadManager;
	private BroadcastReceiver receiver = null;
	private Context context = null;
	
	/**
	 * Only the first call uses its context; later calls ignore the argument and return the
	 * existing instance.
	 */
	public static JallaTixDownloadManager createInstance(Context context) {
		if (instance == null) {
			instance = new JallaTixDownloadManager(context);
		}
		return instance;
	}

	/**
	 * Returns null until createInstance has run.
	 */
	public static JallaTixDownloadManager getInstance() {
		return instance;
	}

	/**
	 * Bound to the main looper so showToast can be called from download callbacks running on other
	 * threads.
	 */
	private Handler handler ;

	/**
	 * Only the library manager gets the new context; the context field that destroy uses keeps its
	 * constructor value.
	 */
	public final void setContext(Context context) {
		this.downloadManager.setContext(context);
	}
	
	private JallaTixDownloadManager(Context context) {
		handler = new Handler(Looper.getMainLooper());
		
		// Kept so destroy can unregister the receiver and reach the library singleton again.
		this.context = context.getApplicationContext();
		downloadManager = MobiDownloadManager.getInstance(context);
		
		downloadManager.setClickAble(true);
		downloadManager.setShowToast(false);
		
		downloadManager.setDownLoadCallback(new DownLoadCallback() {

			@Override
			public void onFinish(long downloadid, String packagename) {
				// Only APK tasks produce events: "1" and then "21" are recorded before the system
				// installer is opened on the saved file.
				final DownloadTask task = downloadManager.getDownloadedTaskInfo(downloadid);
				
				if (task.getFileType() == FileType.APK) {
					String _packagename = task.getPackageName();
					recordEvent(_packagename, "1",false);
					File file = new File(task.getSavepath());
					recordEvent(_packagename, "21",false);
					installApk(file);
				}
			}

			@Override
			public void onFailure(long downloadid, String packagename, int erroCode) {
				final DownloadTask task = downloadManager.getDownloadedTaskInfo(downloadid);
				String eventString = null;
				// Error code 5 maps to "61", 6 to "63", 2 to "71", and any other code to "62".
				// eventString is therefore never empty, and the event is skipped only when the
				// task lookup fails.
				switch (erroCode) {
				case 5:
					eventString = "61";
					break;
				case 6:
					eventString = "63";
					break;
				case 2:
					eventString = "71";
					break;
				default:
					eventString = "62";
					break;
				}
				if (!TextUtils.isEmpty(eventString) && task != null) {
					recordEvent(task.getPackageName(), eventString, false);
				}
			}

			@Override
			public void onStartDownLoading(long downloadid, String packagename) {
				final DownloadTask task = downloadManager.getDownloadedTaskInfo(downloadid);
				// Tasks without a package name, such as plain resource downloads, get no event and
				// no toast.
				if (!TextUtils.isEmpty(task.getPackageName())) {
					recordEvent(task.getPackageName(), "11",false);
					showToast("应用开始下载...");
				}
			}

			@Override
			public void onClickNotifation(long downloadid, String url) {
				// A click on an APK notification installs the saved file if it is still valid, and
				// otherwise downloads it again. A click on any other file opens it in a viewer.
				DownloadTask task = downloadManager.getDownloadedTaskInfo(downloadid);
				if (task.getFileType() == FileType.APK) {
					String _packagename = task.getPackageName();
					recordEvent(_packagename, "20",false);
					
					// Set when there is no save path, or when the file at that path is missing or
					// cannot be parsed as an APK; the task is then re-posted from the same URL.
					boolean postTask = false;
					
					if (TextUtils.isEmpty(task.getSavepath())) {
						
						postTask = true;
						
					} else {
						File file = new File(task.getSavepath());
						if (file.exists() && isApkValid(file.getAbsolutePath())) {
							installApk(file);
						} else {
							// Removes a missing or unparseable file before the task is posted
							// again.
							file.delete();
							postTask = true;
						}
					}
					
					if (postTask) {
						// Matches downloadApk: no network records "52", and a failed postTask
						// records "51".
						if (isNetworkAvailable()) {
							try {
								downloadManager.postTask(url, task.getCnname(), task.getPackageName(), null);
							} catch (Exception ex) {
								Logger.logError(this.getClass(), "",ex);
								recordEvent(_packagename, "51",false);
							}
						} else {
							recordEvent(_packagename, "52",false);
						}
					}
					
				} else {
					
					downloadManager.removeNotification(downloadid);
					
					File file = new File(task.getSavepath());
					
					if (file.exists()) {
					
						String ext = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						String type = mime.getMimeTypeFromExtension(ext);

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), (TextUtils.isEmpty(type) ? "*/*" : type));
						// Reached only when the file exists; otherwise the URL is posted again
						// with no name or package.
						JallaTixAppInfo.appContext.startActivity(intent);
					} else {
						try {
							downloadManager.postTask(url, null, null, null);
						} catch (Exception e) {
							Logger.logError(this.getClass(), "", e);
						}
					}
					
				}
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An added package is handled only when checkAdApk confirms it matches, by MD5, an
				// APK this manager downloaded. Its pending notification is then removed.
				if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent
						.getAction())) {
					String packageName = intent.getData()
							.getSchemeSpecificPart();
					
					if (!checkAdApk(context, packageName)) {
						
						return;
						
					} else {						
						// 这里定义删除托管下载的中间通知栏
						downloadManager.removeNotification(packageName);
					}

					JSONObject jobj = AdInfoStore.getAdInfo(packageName, false);
					if (jobj != null) {
						try {
							boolean isSilentInstall = false;
							// Silent install needs both the ad info's "iso" equal to 1 and the
							// configured "iso" equal to 1. If the configured value is null,
							// unboxing throws and the catch below logs it.
							boolean isFromAdsage = jobj.optInt("iso") == 1;
							int wifiMode = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("iso");
							if (isFromAdsage && wifiMode == 1) {
								isSilentInstall = true;
							}
							
							// Set by the package-removed branch. It is stored there as the string
							// "true", which optBoolean reads as true. It selects "22" or "23" now,
							// and "32" or "33" after the launch.
							boolean removed = jobj.optBoolean("removed", false);
							
							recordEvent(packageName, (removed ? "22" : "23"), !isSilentInstall);
							
							if (isSilentInstall) {
								PackageManager pm = context.getPackageManager();
								Intent launchIntent = pm
										.getLaunchIntentForPackage(packageName);
								// Starts the installed app's launch activity right after
								// installation.
								context.startActivity(launchIntent);

								recordEvent(packageName, (removed ? "32" : "33"), true);
							}
						} catch (Exception ex) {
							Logger.logError(this.getClass(), "",ex);
						}
					}
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
					// Marks the stored ad info as removed so a later reinstall reports the
					// reinstall codes; a JSON failure is ignored.
					String pkgName = intent.getData().getSchemeSpecificPart();
					JSONObject jsonObject = AdInfoStore.getAdInfo(pkgName, false);
					if (jsonObject != null) {
						try {
							jsonObject.put("removed", "true");
							AdInfoStore.saveAdInfo(pkgName, jsonObject);
						} catch (JSONException e) {
						}
					}
				}
			}

		};
		
		// The "package" data scheme is required because package broadcasts carry package: URIs;
		// without it the filter matches nothing.
		IntentFilter filter = new IntentFilter();
		filter.addDataScheme("package");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * The relative path travels to the library as the "rootpath" property. There is no network
	 * check and no event, since the task has no package name.
	 */
	public final void downloadResource(String url, String relativePath) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("rootpath", relativePath);
		} catch (JSONException e) {
		}
		
		try {
			downloadManager.postTask(url, null, null, properties);
		} catch (Exception e) {
			Logger.logError(this.getClass(), "",e);
		}
	}
	
	/**
	 * Offline records "52" and a throwing postTask records "51". A returned task with status 1 or
	 * 2 shows a toast, status 6 records "53" and installs the existing file, and any other status
	 * does nothing.
	 */
	public final void downloadApk(String url,String packagename, String cnname) {
		if (isNetworkAvailable()) {
			DownloadTask task;
			try {
				task = downloadManager.postTask(url, cnname, packagename, null);
			} catch (Exception e) {
				Logger.logError(this.getClass(), "", e);
				recordEvent(packagename, "51",false);
				task = null;
			}
			if (task != null) {
				final int status = task.getStatus();
				switch (status) {
				case 1:
					showToast("应用正在下载...");
					break;
				case 2:
					showToast("应用正在下载...");
					break;
				case 6:
					recordEvent(packagename, "53",false);
					installApk(new File(task.getSavepath()));
					break;
				}
			}
		} else {
			recordEvent(packagename, "52",false);
		}
	}
	
	/**
	 * Posted to the main thread; dropped silently while JallaTixAppInfo.appContext is null.
	 */
	private void showToast(final CharSequence text) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (JallaTixAppInfo.appContext != null) {
					Toast.makeText(JallaTixAppInfo.appContext, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * False when the app context is unset or there is no active network; otherwise the active
	 * network's isAvailable.
	 */
	private static boolean isNetworkAvailable() {
		if (JallaTixAppInfo.appContext != null) {
			ConnectivityManager connectivity = (ConnectivityManager) JallaTixAppInfo.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
	 * context.
	 */
	private static void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		JallaTixAppInfo.appContext.startActivity(intent);
	}
	
	/**
	 * An APK counts as valid when the package manager can parse its archive info; any exception
	 * counts as invalid.
	 */
	private static boolean isApkValid(String apkPath) {
		try {
			PackageManager pm = JallaTixAppInfo.appContext.getPackageManager();
			if (pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES) != null) {
				return true;
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * Returns true only when the package is installed and an .apk in DownLoadConfig.FILE_ROOT with
	 * the same package name has the same MD5 as the installed source APK. The first archive whose
	 * package name matches decides the result: a mismatching MD5 returns false without checking
	 * the remaining files.
	 */
	private boolean checkAdApk(Context context, String adPackageName) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo adApkInfo;
		try {
			adApkInfo = pm.getApplicationInfo(adPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(this.getClass(), "checkAdApk", e);
			return false;
		}
		PackageInfo pi = null;
		File dir = new File(DownLoadConfig.FILE_ROOT);
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				String filename = file.getName();
				// "x.y.apk" yields "apk". A name without a dot yields the whole name, because
				// lastIndexOf returns -1 and the substring starts at 0.
				String suffix = filename.substring(
						filename.lastIndexOf(".") + 1, filename.length());
				if (suffix.equals("apk")) {
					pi = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
					if (pi != null) {
						if (pi.packageName.equals(adApkInfo.packageName)) {
							String md5 = JallaTixFileUtility.getFileMD5String(file);
							String adApkMd5 = JallaTixFileUtility.getFileMD5String(adApkInfo.sourceDir);
							if (md5 != null && md5.equals(adApkMd5)) {
								Logger.log(this.getClass(), "apk md5 ok");
								return true;
							} else {
								Logger.log(this.getClass(), "apk md5 error");
								return false;
							}
						}
					}
				}
			}
		}
		Logger.log(this.getClass(), "no apk");
		return false;
	}
	
	/**
	 * Does nothing for an empty package or status, or when no ad info is stored. getString throws
	 * if any of the four fields is missing; that is logged and no action is pushed.
	 */
	private void recordEvent(String packageName, String status, boolean removed) {
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(status)) {
			return;
		}
		JSONObject jobj = AdInfoStore.getAdInfo(packageName,removed);
		if (jobj != null) {
			Logger.d(this.getClass(), "packageName:"+packageName+",eventType:"+status);
			try {
				String adgroupid = jobj.getString("adgroupid");
				String adid = jobj.getString("adid");
				String token = jobj.getString("token");
				String pid = jobj.getString("pid");
				
				JallaTixAction JallaTixAction = new JallaTixAction();
				JallaTixAction.params.putString("event", status);
				JallaTixAction.params.putString("adgroupid", adgroupid);
				JallaTixAction.params.putString("adid", adid);
				JallaTixAction.params.putString("token", token);
				JallaTixAction.params.putString("pid", pid);
				JallaTixTrackModule.getInstance().pushJallaTixAction(
						2012, JallaTixAction);
			} catch (Exception e) {
				Logger.logError(this.getClass(), "", e);
			}
		}
	}
	/**
	 * Unregister errors, such as a receiver that is already unregistered, are ignored; the
	 * library's own receivers are released afterwards.
	 */
	public final void destroy() {
		if (context!=null&&receiver!=null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception ex) {

			}
		}
		MobiDownloadManager.getInstance(context).unRegisterAllBroadCastReceiver();
	}

}
