/*
 * Turns calls from ad JavaScript into native actions. Click handlers parse a query string into a
 * map, set an event type in it (2 for ad and video clicks, 8 for web clicks), and then use its
 * "action" number to pick a step: open the landing-page activity, download or launch an APK, call
 * a number, open a browser, or write an SMS. Calls that change the ad view go through a Handler,
 * so the view is only touched on the thread that built this agent. Tracking URLs are queued on the
 * track module as separate actions.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class JallaTixJavascriptAgent {
	/**
	 * Not final so destoryJavascriptAgent can drop the reference; of the helpers below, only
	 * processAPKDownloadAction checks it for null before use.
	 */
	private Context context = null;
	private final IJallaTixAdViewListener listener;
	private final JallaTixAdView adView;

	public JallaTixJavascriptAgent(final Context context, JallaTixAdView adView, IJallaTixAdViewListener listener) {
		this.context = context;
		this.listener = listener;
		this.adView = adView;
	}

	/**
	 * Sends the script as message code 1, so the ad view runs it on the handler's thread rather
	 * than on the caller's.
	 */
	public void deviceinfo(String msg) {
		Message ms = new Message();
		ms.obj = msg;
		ms.what = 1;
		this.closeHanler.sendMessage(ms);
	}

	public void destoryJavascriptAgent() {
		this.context = null;
	}

	/**
	 * Built with no looper argument, so it uses the looper of the thread that builds this agent.
	 * Code 0 destroys the ad view, code 1 runs msg.obj as script, and any other code is ignored.
	 */
	private final Handler closeHanler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0 && adView != null) {
				adView.destoryAdView();
			}else if (msg.what == 1 && adView != null) {
				String js = (String) msg.obj;
				adView.runJavascript(js);
			}
		}
	};

	public void closeWindow() {
		this.closeHanler.sendEmptyMessage(0);
	}

	/**
	 * "0" sets adViewState to -1 and "1" asks the ad view for a new ad. Other numbers do nothing,
	 * and non-numeric text only prints a stack trace.
	 */
	public void requestControl(String controlCode) {
		try {
			int flag = Integer.parseInt(controlCode);
			if (flag == 0) {
				if (adView != null) {
					adView.adViewState = -1;
				}
			} else if (flag == 1) {
				if (adView != null) {
					adView.sendADRequest();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only action 1 does anything: it notifies the listener, then opens the landing page in video
	 * mode. A missing or non-numeric "action" value makes Integer.valueOf throw, and this method
	 * does not catch it.
	 */
	public void clickVideo(String track) {
		HashMap<String, String> dic = JallaTixURIUtility.parserURIQuery(track);
		dic.put("eventtype", String.valueOf(2));
		int actionType = Integer.valueOf(dic.get("action")).intValue();
		switch (actionType) {
		case 1:
			if (listener != null) {
				listener.onJallaTixAdViewClick(this);
			}
			processWebpageActivity(dic, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Each URL parsed from track becomes its own action, queued under code 2011. Any exception is
	 * swallowed, so URLs pushed before a failure stay queued and the rest are dropped.
	 */
	public void adtrack(String track) {
		try {
			List<String> urls;
			urls = JallaTixURIUtility.parserTrackURL(track);
			for (String trackUrl : urls) {
				JallaTixAction action = new JallaTixAction();
				action.params.putString("trackUrl", trackUrl);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2011, action);
			}
		} catch (Exception e) {

		}
	}
	
	private void processWebpageActivity(HashMap<String, String> dic, boolean isVideo) {
		JallaTixAction action = new JallaTixAction();
		action.params.putString("EventType", dic.get("eventtype"));
        if (dic.containsKey("token")) {
        	action.params.putString("Token", dic.get("token"));
        }else{
        	action.params.putString("Token", token);
        }
        if (dic.containsKey("adid")) {
        	action.params.putString("AdID", dic.get("adid"));
        }else{
        	action.params.putString("AdID", adID);
        }
        if (dic.containsKey("adgroupid")) {
        	action.params.putString("AdGroupID", dic.get("adgroupid"));
        }else{
        	action.params.putString("AdGroupID", adGroupID);
        }
        if (dic.containsKey("tag")) {
            action.params.putString("Tag", dic.get("tag"));
        }
        if(customData!=null){
            action.params.putString("CustomData", customData);
        }
        action.params.putString("PublisherID", publisherID);
        
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; without it
        // startActivity throws.
        try {
        	Intent intent = new Intent(context, com.jallatix.android.JallaTixActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	// The "type" extra is "vad" for video clicks and "ad" for everything else.
        	if (isVideo) {
        		intent.putExtra("type", "vad");
        	}else {
        		intent.putExtra("type", "ad");
        	}
    		// These values come straight from the map with no fallback to the fields, so a missing
    		// key gives a null extra.
    		intent.putExtra("lpg", dic.get("lpg"));
    		intent.putExtra("adid", dic.get("adid"));
    		intent.putExtra("adgroupid", dic.get("adgroupid"));
    		intent.putExtra("token", dic.get("token"));
            intent.putExtra("pid", publisherID);
            
            if(customData!=null){
                intent.putExtra("customdata", customData);
            }
    		
    		context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			JallaTixLog.e(getClass(), "com.jallatix.android.JallaTixActivity not found");
		}
	}

	/**
	 * Used as fallbacks for the token, ad and group ids, and as the publisher id on every launch.
	 * This class reads them but never assigns them.
	 */
	String publisherID = null;
	String adID = null;
	String adGroupID = null;
	String token = null;
    String customData = null;
	/**
	 * The listener is told before the data is parsed, so it fires even when the action number
	 * turns out to be unknown.
	 */
	public void clickAd(String data) {
		JallaTixLog.i(getClass(), "clickAd" + data);
		if (listener != null) {
			listener.onJallaTixAdViewClick(this);
		}
		HashMap<String, String> dic = JallaTixURIUtility.parserURIQuery(data);
		// When a "pack" key is present, the ad's ids, token, iso and the publisher id are saved as
		// JSON under that package name before any action runs.
		if (dic.containsKey("pack")) {
        	String packageName = dic.get("pack");
        	String adgroupid =  dic.get("adgroupid");
        	String adcreativeid = dic.get("adid");
        	String token = dic.get("token");
        	String iso = dic.get("iso");
        	JSONObject object = new JSONObject();	
        	try {
				object.put("pack", packageName);
				object.put("adgroupid", adgroupid);
				object.put("adid", adcreativeid);
				object.put("token", token);
				object.put("iso", iso);
				object.put("pid", publisherID);
				JallaTixAdModuleHelper.saveJSON(packageName, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dic.put("eventtype", String.valueOf(2));
		int actionType = Integer.valueOf(dic.get("action")).intValue();
		// 1 opens the landing page, 2 downloads or launches an app, 3 calls the number after the
		// configured confirmation, 4 opens a browser and 5 writes an SMS. Any other value is
		// ignored.
		switch (actionType) {
		case 1:
			processWebpageActivity(dic, false);
			break;
		case 2:
			processAPKDownloadActionAlert(dic);
			break;
		case 3:
			processActionClickToCall(dic);
			break;
		case 4:
			processActionWebbrowser(dic);
			break;
		case 5:
			processSendSMS(dic);
			break;
		default:
			break;
		}
	}

	private void processSendSMS(HashMap<String, String> dic) {
		String bodyContent = dic.get("smscontent");
		Intent poppingGoIntent;
		try {
			Uri smsToUri = Uri.parse("smsto:");
			if (dic.containsKey("smsnumbers")) {
				String numbers = dic.get("smsnumbers");
				numbers = numbers.replaceAll("\\|", ";");
				smsToUri = Uri.parse("smsto://"+numbers);
			}
			poppingGoIntent = new Intent( Intent.ACTION_SENDTO, smsToUri);
			poppingGoIntent.putExtra("sms_body", bodyContent);
			context.startActivity(poppingGoIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like clickAd, with three differences: the event type is 8, action 3 calls right away
	 * without the configured confirmation, and action 5 and package saving are not handled.
	 */
	public void onWebClickAd(String data) {
		JallaTixLog.i(getClass(), "onWebClickAd");
		if (listener != null) {
			listener.onJallaTixAdViewClick(this);
		}
		HashMap<String, String> dic = JallaTixURIUtility.parserURIQuery(data);
		dic.put("eventtype", String.valueOf(8));
		int actionType = Integer.valueOf(dic.get("action")).intValue();
		switch (actionType) {
		case 1:
			processWebpageActivity(dic, false);
			break;
		case 2:
			processAPKDownloadActionAlert(dic);
			break;
		case 3:
			processActionCallInWeb(dic);
			break;
		case 4:
			processActionWebbrowser(dic);
			break;
		default:
			break;
		}
	}

	/**
	 * Tries the stock browser component first. If that activity does not exist, the component is
	 * cleared and the system resolves any VIEW handler for the lpg URI. Other failures are logged
	 * by message.
	 */
	private void processActionWebbrowser(HashMap<String, String> dic) {
        String adid = null;
        String adgroupid = null;
        String token = null;
		try {
			Intent intent = new Intent();             
			ComponentName localComponentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");             
			intent.setComponent(localComponentName);             
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(dic.get("lpg")));  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setComponent(null);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			JallaTixLog.e(getClass(), e.getMessage());
		}
	}

	private void processActionCallInWeb(HashMap<String, String> dic) {
		try {
			PackageManager pm = context.getPackageManager();
			int res = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName );
			if (res == PackageManager.PERMISSION_GRANTED) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
			}else {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(callIntent);
			}
			
		} catch (Exception e) {
			JallaTixLog.e(getClass(), e.getMessage());
		}
	}


	private void processActionClickToCall(HashMap<String, String> dic) {
		// Config "calltype" equal to 1 means confirmation mode: an empty "tip" still calls at
		// once, and a non-empty tip is shown in an OK/Cancel dialog first. Any other value calls
		// at once.
		int clicktocallConfirm = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("calltype");
		String popTip = dic.get("tip");
		if (clicktocallConfirm == 1) {
			if (TextUtils.isEmpty(popTip)) {
				try {
					PackageManager pm = context.getPackageManager();
					int res = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName );
					if (res == PackageManager.PERMISSION_GRANTED) {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
					}else {
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
					}
				} catch (Exception e) {
					JallaTixLog.e(getClass(), e.getMessage());
				}
			}else {
				// An AlertDialog needs an activity window, so the last entry of
				// JallaTixEnviroment.list is used as owner while it is not finishing. Otherwise
				// the dialog falls back to context.
				Activity acitivity = null;
				if (JallaTixEnviroment.list.size()!=0) {
					Object o = JallaTixEnviroment.list.get(JallaTixEnviroment.list.size()-1);
					acitivity = (Activity)o;
				}
				AlertDialog.Builder buider = new AlertDialog.Builder(context);
				if (acitivity!=null && !acitivity.isFinishing()) {
					buider = new AlertDialog.Builder(acitivity);
				}
				final AlertDialog dialog = buider.create();  
				dialog.setMessage(popTip);  
				dialog.setCancelable(true);  
				// OK runs the same permission check and call-or-dial step as the direct path.
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						try {
							PackageManager pm = context.getPackageManager();
							int res = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName );
							if (res == PackageManager.PERMISSION_GRANTED) {
								Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
								callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(callIntent);
							}else {
								Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
								callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(callIntent);
							}
						} catch (Exception e) {
							JallaTixLog.e(getClass(), e.getMessage());
						}
					}  
				});  
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						dialog.cancel();  
					}  
				});  
				dialog.show();
			}
		}else {
			try {
				PackageManager pm = context.getPackageManager();
				int res = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName );
				if (res == PackageManager.PERMISSION_GRANTED) {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(callIntent);
				}else {
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(dic.get("lpg").replace("tel://", "tel:")));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(callIntent);
				}
			} catch (Exception e) {
				JallaTixLog.e(getClass(), e.getMessage());
			}
		}
	}

	private void processAPKDownloadActionAlert(HashMap<String, String> dic) {
		
		// Missing keys default to "" so that later calls like judgeIntail and ComponentName get
		// non-null strings.
		String pack = "";
		if (dic.containsKey("packagename")) {
			pack = dic.get("packagename");
		}
		String activity = "";
		if(dic.containsKey("activityname")){
			activity = dic.get("activityname");
		}
		String version = "";
		if(dic.containsKey("version")){
			version = dic.get("version");
		}
		String downloadtip = "";
		if(dic.containsKey("tip")){
			downloadtip = dic.get("tip");
		}
		// Web clicks arrive with event type 8; the map is switched to 9 for the download path.
		if(dic.get("eventtype").equals("8") || "8" == dic.get("eventtype")){
			dic.put("eventtype", String.valueOf(9));
		}
		// If the app is already installed, its named activity is launched as a MAIN/LAUNCHER entry
		// and nothing is downloaded.
		if (judgeIntail(pack,version).booleanValue()) {
			try {
				Intent mIntent = new Intent();   
				ComponentName comp = new ComponentName(pack,activity);   
				mIntent.setComponent(comp);   
				mIntent.setAction("android.intent.action.MAIN");   
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				mIntent.addCategory("android.intent.category.LAUNCHER");   
				context.startActivity(mIntent); 
			} catch (Exception e) {
				JallaTixLog.e(getClass(), e.getMessage());
			}
			return;
		}else {
			String apkPath = null;
			try {
				// The target path is the external storage root, then the downloads folder, then
				// the last segment of the URL path. For example the path "/x/app.apk" gives
				// ".../Download/app.apk". NoSuchFieldError falls back to the literal "Download"
				// when the DIRECTORY_DOWNLOADS field does not exist.
				final File sdCardDir = Environment.getExternalStorageDirectory();
				File sdcard = null;
				try {
					sdcard = new File(sdCardDir.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
				} catch (NoSuchFieldError e) {
					sdcard = new File(sdCardDir.getPath() + "/" + "Download" + "/");
				}
				sdcard.mkdirs();
				URL url = new URL(dic.get("lpg"));
				File apk = new File(url.getFile());
				try {
					apkPath = sdCardDir.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + apk.getName();
				} catch (NoSuchFieldError e) {
					apkPath = sdCardDir.getPath() + "/" + "Download" + "/" + apk.getName();
				}
				sdcard = new File(apkPath);
				// A URL already in the service's downloadingSet only shows a toast. A file already
				// on disk instead offers an install through service action 6 with the local path.
				// Both cases return early.
				if (JallaTixApkService.downloadingSet.contains(dic.get("lpg"))) {
					Toast.makeText(JallaTixAppInfo.appContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();	
					return;
				}else if (sdcard.exists()) {
					Activity acitivity = null;
					if (JallaTixEnviroment.list.size()!=0) {
						Object o = JallaTixEnviroment.list.get(JallaTixEnviroment.list.size()-1);
						acitivity = (Activity)o;
					}
					AlertDialog.Builder buider = new AlertDialog.Builder(context);
					if (acitivity!=null && !acitivity.isFinishing()) {
						buider = new AlertDialog.Builder(acitivity);
					}
					final String apkPath2 = apkPath;
					final AlertDialog downdialog = buider.create();
					downdialog.setTitle("提示");  
					downdialog.setMessage("软件已经下载，是否安装？");  
					downdialog.setCancelable(true);  
					downdialog.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {  
							// install the file that is already on the sdcard
							Intent intent = new Intent(JallaTixAppInfo.appContext, JallaTixApkService.class);
					    	Bundle bundle = new Bundle();
					    	bundle.putInt("action", 6);
					    	bundle.putString("lpg", apkPath2);
					    	intent.putExtra("ExtraData", bundle);
					    	JallaTixAppInfo.appContext.startService(intent);
						}  
					});  
					downdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "否", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {  
							downdialog.cancel();  
						}  
					});  
					downdialog.show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-empty tip asks the user first. OK starts the download only if external storage
			// exists and is writable. With no tip the download starts at once.
			if (downloadtip != "" && !"".equals(downloadtip)) {
				Activity acitivity = null;
				if (JallaTixEnviroment.list.size()!=0) {
					Object o = JallaTixEnviroment.list.get(JallaTixEnviroment.list.size()-1);
					acitivity = (Activity)o;
				}
				AlertDialog.Builder buider = new AlertDialog.Builder(context);
				if (acitivity!=null && !acitivity.isFinishing()) {
					buider = new AlertDialog.Builder(acitivity);
				}
				final AlertDialog downdialog = buider.create();
				downdialog.setTitle("提示");
				downdialog.setMessage(downloadtip);
				downdialog.setCancelable(true);
				downdialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						dic.put("eventtype", String.valueOf(9));
						JallaTixAction action = new JallaTixAction();
						action.params.putString("EventType", dic.get("eventtype"));
				        if (dic.containsKey("token")) {
				        	action.params.putString("Token", dic.get("token"));
				        }else{
				        	action.params.putString("Token", token);
				        }
				        if (dic.containsKey("adid")) {
				        	action.params.putString("AdID", dic.get("adid"));
				        }else{
				        	action.params.putString("AdID", adID);
				        }
				        if (dic.containsKey("adgroupid")) {
				        	action.params.putString("AdGroupID", dic.get("adgroupid"));
				        }else{
				        	action.params.putString("AdGroupID", adGroupID);
				        }
				        if (dic.containsKey("tag")) {
				            action.params.putString("Tag", dic.get("tag"));
				        }
				        if(customData!=null){
				            action.params.putString("CustomData", customData);
				        }
				        action.params.putString("PublisherID", publisherID);

						final File sdCardDir = Environment.getExternalStorageDirectory();
						if (sdCardDir.exists() && sdCardDir.canWrite()) {
							processAPKDownloadAction(dic);
						}else {
							Toast toast = Toast.makeText(context, "Can't find sdcard!", 5);
							toast.show();
						}

					}
				});
				downdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						downdialog.cancel();
					}
				});
				downdialog.show();
			}else {
				processAPKDownloadAction(dic);
			}
		}
	}
	
	/**
	 * Sends the APK service action 0 with the URL. The display name is the "name" key or the last
	 * path segment of lpg, and "pack" is passed on only when it is present.
	 */
	private void processAPKDownloadAction(HashMap<String, String> dic) {
		try {
			Intent intent = new Intent(context, JallaTixApkService.class);
			Bundle bundle = new Bundle();
			// start a new download
			bundle.putInt("action", 0);
			bundle.putString("lpg", dic.get("lpg"));
			if (dic.containsKey("name")) {
				bundle.putString("name", dic.get("name"));
			}else {
				File f = new File(dic.get("lpg"));
				bundle.putString("name", f.getName());
			}
			if (dic.containsKey("pack")) {
				bundle.putString("pack", dic.get("pack"));
			}
			intent.putExtra("ExtraData", bundle);
			if (context!=null) {
				context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A lookup failure, such as a package that is not installed, counts as not installed.
	 * Otherwise the installed package name and version name are compared with the arguments.
	 */
	private Boolean judgeIntail(String pack, String version) {
		boolean isinstail = false;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(pack, 0);
			if (((pi.packageName == pack || pack.equals(pi.packageName))&& pi.versionName == version) || version.equals(pi.versionName)) {
				isinstail = true;
			}
		} catch (Exception e) {
			isinstail = false;
		}
		return isinstail;
	}
}
