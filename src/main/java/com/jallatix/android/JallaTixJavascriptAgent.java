/*
 * Bridges JavaScript in the ad WebView to native Android actions through its @JavascriptInterface
 * methods. Calls that change the view (close, background colour, running script) are posted to
 * closeHanler, which applies them to adView on the thread that built the agent. Click handlers
 * turn the click URL's query into a map, stamp an event type and dispatch on its action number to
 * in-app pages, APK download or launch, phone calls, the browser or SMS. The publisherID, adID,
 * adGroupID, token and customData fields fill in values the click URL leaves out.
 * destoryJavascriptAgent clears queued messages and nulls context, listener and adView, after
 * which handler messages and processAPKDownloadAction do nothing.
 */
package com.jallatix.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class JallaTixJavascriptAgent {

	private Context context;
	/**
	 * Kept so that a click-to-call tip dialog is not stacked on one that is already showing; see
	 * processActionClickToCall.
	 */
	private AlertDialog mCallDialog;
	private JallaTixAdView adView;
	private IJallaTixAdViewListener listener;
	
	/**
	 * Defaults used when the click URL's query lacks token, adid or adgroupid; publisherID is
	 * always used as it is, and customData is added only when non-null.
	 */
	String publisherID;
	String adID;
	String adGroupID;
	String token;
	String customData;
	
	public JallaTixJavascriptAgent(Context context, JallaTixAdView ad, IJallaTixAdViewListener listener) {
		this.context = context;
		this.listener = listener;
		this.adView = ad;
	}
	
	
	/**
	 * Hands the script string to closeHanler as message 1, so adView.runJavascript runs on the
	 * handler's thread rather than on the JavaScript bridge thread.
	 */
	@JavascriptInterface
	public void deviceinfo(String objct){
		
		Message msg = new Message();
		msg.obj = objct;
		msg.what = 1;
		closeHanler.sendMessage(msg);
	}
	
	/**
	 * Drops every queued message before nulling the references, so no queued close, script or
	 * colour call reaches a detached view; after this the handler ignores new messages because
	 * adView is null.
	 */
	@JavascriptInterface
	public void destoryJavascriptAgent() {
		closeHanler.removeCallbacksAndMessages(null);
		context = null;
		listener = null;
		adView = null;
	}
	
	/**
	 * Reads adView directly on the calling thread instead of going through the handler.
	 */
	@JavascriptInterface
	public int getScreenWidth()
	{
		return adView.getRealWidth();
	}

	
	@JavascriptInterface
	public int getScreenHeight()
	{
		return adView.getRealHeight();
	}
	
	
	/**
	 * Posts message 2 carrying the colour string, which the handler passes unchanged to
	 * adView.setWindowColor.
	 */
	@JavascriptInterface
	public void setBackgroundColor(String color)
	{
		Message message = closeHanler.obtainMessage(2);
		message.obj = color;
		closeHanler.sendMessage(message);
	}
	
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
	 * agent. It applies 0 (close), 1 (run script) and 2 (window colour) only while adView is
	 * non-null and ignores other codes.
	 */
	private final Handler closeHanler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0 && adView != null) {
				adView.onDestroy();
			} else if(msg.what == 1 && adView != null) { // deviceinfo
				adView.runJavascript((String)msg.obj);
			} else if(msg.what == 2&& adView != null){
				adView.setWindowColor((String) msg.obj);
			}
		};
	};
	
	/**
	 * Posts message 0 so that adView.onDestroy runs on the handler's thread.
	 */
	@JavascriptInterface
	public void closeWindow() {
		closeHanler.sendEmptyMessage(0);
	}

	/**
	 * Parses flag as an integer: 0 sets adView.adViewState to -1, 1 calls adView.sendADRequest,
	 * other numbers do nothing, and a non-numeric flag only prints a stack trace. Unlike
	 * closeWindow, this acts on adView on the calling thread.
	 */
	@JavascriptInterface
	public void requestControl(String flag){
		try {
			int resultFlag = Integer.parseInt(flag);
			if(resultFlag == 0) {
				if(adView != null) {
					adView.adViewState = -1;
				}
			}else if(resultFlag == 1) {
				if(adView != null) {
					adView.sendADRequest();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a click inside a video ad: lpgUrl's query becomes the map with eventtype 2. Only
	 * action 1 is handled; it notifies the listener and opens the page as a template with the
	 * one-page guard on. A missing or non-numeric action makes Integer.valueOf throw
	 * NumberFormatException, which is not caught here.
	 */
	@JavascriptInterface
	public void clickVideo(String lpgUrl) {
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(lpgUrl);
		params.put("eventtype", String.valueOf(2));
		int action = Integer.valueOf(params.get("action"));
		switch (action) {
			case 1:
				if(listener != null) {
					listener.onJallaTixAdViewClick(adView);
				}
				processWebpageActivity(params, true,true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Splits trackURLsString with parserTrackURL and queues one action with code 2011 per URL,
	 * carrying that URL under trackUrl. Any exception silently ends the loop, so URLs after a
	 * failing one are not queued.
	 */
	@JavascriptInterface
	public void adtrack(String trackURLsString) {
		try{
			List<String> trackURLs = JallaTixURIUtility.parserTrackURL(trackURLsString);
			for(String url:trackURLs){
				JallaTixAction action = new JallaTixAction();
				action.params.putString("trackUrl", url);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2011 ,action);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Opens JallaTixActivity for a landing page, and template selects type vad or ad. When onlyOne
	 * is set, sAdViewMap is keyed by adView.hashCode(), so a second click while that view is
	 * registered returns at once; the entry is removed again if the activity cannot be found.
	 */
	private void processWebpageActivity(HashMap<String, String> params, boolean template,boolean onlyOne) {
		if(onlyOne)
		{
			if(JallaTixActivity.sAdViewMap.containsKey(adView.hashCode())) {
				return;
			} else {
				JallaTixActivity.sAdViewMap.put(adView.hashCode(), adView);
			}
		}
		// Query values win over the agent's fields: a URL with token=abc yields Token abc even
		// when this.token is set, and a URL without token falls back to the field.
		JallaTixAction action = new JallaTixAction();
		action.params.putString("EventType", params.get("eventtype"));
		if(params.containsKey("token")) {
			action.params.putString("Token", params.get("token"));
		} else {
			action.params.putString("Token", this.token);
		}
		if(params.containsKey("adid")) {
			action.params.putString("AdID", params.get("adid"));
		} else {
			action.params.putString("AdID", this.adID);
		}
		if(params.containsKey("adgroupid")) {
			action.params.putString("AdGroupID", params.get("adgroupid"));
		} else {
			action.params.putString("AdGroupID", this.adGroupID);
		}
		if(params.containsKey("tag")) {
			action.params.putString("Tag", params.get("tag"));
		}
		if(customData != null) {
			action.params.putString("CustomData", customData);
		}
		action.params.putString("PublisherID", this.publisherID);
		if(params.containsKey("orientation")) {
			action.params.putString("orientation", params.get("orientation"));
		}
		
		try {
			Intent intent = new Intent(context,com.jallatix.android.JallaTixActivity.class);
			// NEW_TASK lets the start succeed when context is not an Activity, such as an
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(template) {
				intent.putExtra("type", "vad");
			} else {
				intent.putExtra("type", "ad");
			}
			if(params.containsKey("orientation")) {
				intent.putExtra("orientation", params.get("orientation"));
			}
			// Unlike the action above, these extras come only from the query and are null when the
			// query leaves them out.
			intent.putExtra("lpg", params.get("lpg"));
			intent.putExtra("adid", params.get("adid"));
			intent.putExtra("adgroupid", params.get("adgroupid"));
			intent.putExtra("token", params.get("token"));
			intent.putExtra("pid", this.publisherID);
			if(onlyOne)
			{
				intent.putExtra("adview_id", adView.hashCode());
			}
			if(this.customData != null) {
				 intent.putExtra("customdata", customData);
			}
			context.startActivity(intent);
		}  catch (ActivityNotFoundException e) {
			JallaTixLog.e(getClass(), "com.jallatix.android.JallaTixActivity not found");
			if(onlyOne)
			{
				JallaTixActivity.sAdViewMap.remove(adView.hashCode());
			}
		}
	}
	
	/**
	 * Main click path for page ads: it notifies the listener, saves a record when the query has
	 * pack, and stamps eventtype 2. It then dispatches action 1 to the in-app page, 2 to APK, 3 to
	 * a call with optional tip, 4 to the browser and 5 to SMS; other values do nothing.
	 */
	@JavascriptInterface
	public void clickAd(String lpgUrl) {
		JallaTixLog.i(getClass(), "clickAd"+lpgUrl);
		if(listener != null) {
			listener.onJallaTixAdViewClick(adView);
		}
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(lpgUrl);
		if(params.containsKey("pack")) {
			String pack = params.get("pack");
			String adgroupid = params.get("adgroupid");
			String adid = params.get("adid");
			String token = params.get("token");
			String iso = params.get("iso");
			// Stores the ad identifiers and publisher under the package name through
			// JallaTixAdModuleHelper.saveJSON; a JSONException only prints a trace and the click
			// still goes ahead.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("pack", pack);
				jsonObj.put("adgroupid", adgroupid);
				jsonObj.put("adid", adid);
				jsonObj.put("token", token);
				jsonObj.put("iso", iso);
				jsonObj.put("pid", this.publisherID);
				JallaTixAdModuleHelper.saveJSON(pack, jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("eventtype", String.valueOf(2));
		int action = Integer.valueOf(params.get("action"));
		switch (action) {
			case 1:
				processWebpageActivity(params, false,true);
				break;
			case 2:
				processAPKDownloadActionAlert(params);
				break;
			case 3:
				processActionClickToCall(params);
				break;
			case 4:
				processActionWebbrowser(params);
				break;
			case 5:
				processSendSMS(params);
			default:
				break;
		}
	}
	
	private void processSendSMS(HashMap<String, String> params){
		String smsBody = params.get("smscontent");
		try{
			Uri smsUri = Uri.parse("smsto:");
			if(params.containsKey("smsnumbers"))
			{
				String smsNumber = params.get("smsnumbers");
				smsNumber = smsNumber.replaceAll("\\|", ";");
				smsUri = Uri.parse("smsto://" + smsNumber);
			}
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
			intent.putExtra("sms_body", smsBody);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Click path for links in ordinary web pages: it stamps eventtype 8 and opens pages without
	 * the one-page guard, so several may open. Action 3 calls at once with no tip dialog, and
	 * there is no SMS case.
	 */
	@JavascriptInterface
	public void onWebClickAd(String lpgUrl) {
		JallaTixLog.i(getClass(), "onWebClickAd");
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(lpgUrl);
		params.put("eventtype", String.valueOf(8));
		int action = Integer.valueOf(params.get("action"));
		switch (action) {
			case 1:
				processWebpageActivity(params, false,false);
				break;
			case 2:
				processAPKDownloadActionAlert(params);
				break;
			case 3:
				processActionCallInWeb(params);
				break;
			case 4:
				processActionWebbrowser(params);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Tries the stock browser component first; when resolveActivity finds nothing for it, a plain
	 * ACTION_VIEW intent lets the system choose. Any failure, including no handler at all, is
	 * logged and shown as a long toast.
	 */
	private void processActionWebbrowser(HashMap<String, String> params){
		try{
			Intent intent=new Intent();
			ComponentName localComponentName=new ComponentName("com.android.browser",
					"com.android.browser.BrowserActivity");
			intent.setComponent(localComponentName);
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(params.get("lpg")));		
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(context.getPackageManager().resolveActivity(intent, 0)==null){
			    intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(params.get("lpg")));		
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		    context.startActivity(intent);
		} catch(Exception e){
			JallaTixLog.e(getClass(), e.getMessage());
			Toast.makeText(context, "无法打开，您的手机没有安装浏览器", Toast.LENGTH_LONG).show();
		}
	}
	
	private void processActionCallInWeb(HashMap<String, String> params){
		try{
			PackageManager pm = context.getPackageManager();
			int permission = pm.checkPermission( 
					"android.permission.CALL_PHONE", 
					JallaTixAppInfo.packageName );
			if(permission==pm.PERMISSION_GRANTED)
			{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(params.get("lpg").replace("tel://", "tel:")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);	
			} else {
		    	Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(params.get("lpg").replace("tel://", "tel:")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(intent);
			}
		} catch(Exception e){
			JallaTixLog.e(getClass(), e.getMessage());
		}
	}
	
	/**
	 * The configured calltype decides: 1 with an empty tip calls at once, 1 with a tip asks first
	 * in a dialog, and any other value calls at once and ignores the tip. Each call path uses the
	 * same permission test as processActionCallInWeb.
	 */
	private void processActionClickToCall(final HashMap<String, String> params) {
		int calltype = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("calltype");
		String tip = params.get("tip");
		if (calltype == 1) {
			if (TextUtils.isEmpty(tip)) {
				try{
					PackageManager pm = context.getPackageManager();
					int permission = pm.checkPermission( 
							"android.permission.CALL_PHONE", 
							JallaTixAppInfo.packageName );
					if(permission==pm.PERMISSION_GRANTED)
					{
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(params.get("lpg").replace("tel://", "tel:")));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);	
					} else {
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(params.get("lpg").replace("tel://", "tel:")));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	context.startActivity(intent);
					}
				} catch(Exception e){
					JallaTixLog.e(getClass(), e.getMessage());
				}
			} else if (mCallDialog == null || !mCallDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				mCallDialog = builder.create();
				mCallDialog.setMessage(tip);
				mCallDialog.setCancelable(true);

				mCallDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try{
								PackageManager pm = context.getPackageManager();
								int permission = pm.checkPermission( 
										"android.permission.CALL_PHONE", 
										JallaTixAppInfo.packageName );
								if(permission==pm.PERMISSION_GRANTED)
								{
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(params.get("lpg").replace("tel://", "tel:")));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);	
								} else {
									Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(params.get("lpg").replace("tel://", "tel:")));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    	context.startActivity(intent);
								}
							} catch(Exception e){
								JallaTixLog.e(getClass(), e.getMessage());
							}
						}
					});

				// Cancel does nothing itself; pressing a button dismisses the dialog.
				mCallDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
				mCallDialog.show();
			}
		} else {
			try{
				PackageManager pm = context.getPackageManager();
				int permission = pm.checkPermission( 
						"android.permission.CALL_PHONE", 
						JallaTixAppInfo.packageName );
				if(permission==pm.PERMISSION_GRANTED)
				{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(params.get("lpg").replace("tel://", "tel:")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);	
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(params.get("lpg").replace("tel://", "tel:")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	context.startActivity(intent);
				}
			} catch(Exception e){
				JallaTixLog.e(getClass(), e.getMessage());
			}
		}
	}
	
	/**
	 * If judgeIntail reports the package present, launches packageName/activityName as a launcher
	 * activity. Otherwise it checks storage, reuses an ongoing or finished download, and starts a
	 * download directly or after a tip dialog. Missing query keys become empty strings.
	 */
	private void processAPKDownloadActionAlert(final HashMap<String, String> params) {
		
		String packageName = "";
		if(params.containsKey("packagename")){
			packageName = params.get("packagename");	
		}
		
		String activityName = "";
        if(params.containsKey("activityname")){
        	activityName = params.get("activityname");	
		}
		
		String versionName = "";
        if(params.containsKey("version")){
        	versionName = params.get("version");
		}
		String downloadTip = "";
        if(params.containsKey("tip")){
        	downloadTip = params.get("tip");	
		}
	
		// A web-page click (8) is reported as 9 for downloads.
		if(params.get("eventtype").equals("8") || "8" == params.get("eventtype")){
			params.put("eventtype", String.valueOf(9));
		}
		
        if(!judgeIntail(packageName,versionName)){
        	
            File sdCardDir = Environment.getExternalStorageDirectory();
		       // Refuses when external storage is missing or read-only, and when total divided by
		       // available is 100 or more, that is, 1% or less free: 8000 MB total with 80 MB free
		       // gives 100 and is refused.
		       if(!sdCardDir.exists()||!sdCardDir.canWrite()){
		    	  Toast toast = Toast.makeText(context, "无法下载，请检查您的SD卡！", Toast.LENGTH_LONG);	
		    	  toast.show();
		    	  return;
		       }else if(sdCardDir.exists()&& getSdTotoalSize()/getSdAvailableSize()>=100){
			       Toast toast = Toast.makeText(context, "容量不足，请清理您的SD卡！", Toast.LENGTH_LONG);	
					toast.show();
					return;
		       }
			  
		       try{
			    	
		    	   File clearPath=null;
		    	   // If Environment.DIRECTORY_DOWNLOADS is absent at run time, NoSuchFieldError is
		    	   // caught and the literal Download folder is used.
		    	   try{
		    		   clearPath=new File(sdCardDir.getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/");
		    		} catch (NoSuchFieldError nsferror){
		    			clearPath = new File(sdCardDir.getPath()+"/Download/");
		    		}
		    	   clearPath.mkdirs();
		    	   URL url = new URL((params.get("lpg")));
			       File apkFile = new File(url.getFile());
			       
				   String strPath = null;
				   File myDownload = null;
			       try{
			    	    strPath =sdCardDir.getPath()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+apkFile.getName();
			    	    myDownload = new File(strPath);
		    		} catch (NoSuchFieldError nsferror){
		    			strPath =sdCardDir.getPath()+"/Download/"+apkFile.getName();
		    			myDownload = new File(strPath);
		    		}
			       
			       
			       // downloadingSet is keyed by the remote URL; a repeat click during a download
			       // only shows a toast, whose text depends on isConnect.
			       if ( JallaTixApkService.downloadingSet.contains(params.get("lpg")) )// 是否正在下载
	    	        {
	    	        	if(isConnect(context)){
	    				 Toast.makeText(JallaTixAppInfo.appContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();
	    				 return;
	    				}else{
	    					Toast.makeText(JallaTixAppInfo.appContext, "无网络连接，请设置!", Toast.LENGTH_SHORT).show();
	    					return;
	    				}
				       
	    	        }else{
					    // A file that is already downloaded goes to JallaTixApkService with action
					    // 6 and its local path instead of being fetched again.
					    if(myDownload.exists()){
					        Intent intent = new Intent(JallaTixAppInfo.appContext,JallaTixApkService.class);
			        		Bundle b = new Bundle(); 
			        		b.putInt("action", 6);
			        		b.putString("lpg", strPath);
			        		intent.putExtra("ExtraData", b);
			        		JallaTixAppInfo.appContext.startService(intent);
			        		return;
	    	            }    
	                }
			       
			    } catch (Exception e) {
			    	e.printStackTrace();
		    }
	       // No tip means the download starts at once; a tip is shown first, and only the positive
	       // button goes ahead.
	       if(downloadTip==""||"".equals(downloadTip)){
	            processAPKDownloadAction(params);
	         }else{
		     AlertDialog.Builder builder = new AlertDialog.Builder(context);
		     final AlertDialog downdialog = builder.create();
		     downdialog.setTitle("提示");
		     downdialog.setMessage(downloadTip);
		     downdialog.setCancelable(true);
		     downdialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
		 			new DialogInterface.OnClickListener() {
		 				@Override
		 				public void onClick(DialogInterface arg0, int arg1) {
		 					// The confirm path always reports eventtype 9 and builds the action
		 					// with the same query-over-field fallbacks as processWebpageActivity.
		 					params.put("eventtype", String.valueOf(9));

		 					JallaTixAction action = new JallaTixAction();
		 					action.params.putString("EventType", params.get("eventtype"));
		 					if(params.containsKey("token")) {
		 						action.params.putString("Token", params.get("token"));
		 					} else {
		 						action.params.putString("Token", token);
		 					}
		 					if(params.containsKey("adid")) {
		 						action.params.putString("AdID", params.get("adid"));
		 					} else {
		 						action.params.putString("AdID", adID);
		 					}
		 					if(params.containsKey("adgroupid")) {
		 						action.params.putString("AdGroupID", params.get("adgroupid"));
		 					} else {
		 						action.params.putString("AdGroupID", adGroupID);
		 					}
		 					if(params.containsKey("tag")) {
		 						action.params.putString("Tag", params.get("tag"));
		 					}
		 					if(customData != null) {
		 						action.params.putString("CustomData", customData);
		 					}
		 					action.params.putString("PublisherID", publisherID);
		 					
		 					// Storage is checked again at confirm time, since it may have changed
		 					// while the dialog was open.
		 					File sdCardDir = Environment.getExternalStorageDirectory();
		 				    if(!sdCardDir.exists()||
		 				    		!sdCardDir.canWrite()
		 				    		){
		 				    	  	Toast toast = Toast.makeText(context, "无法下载，请检查您的SD卡！", Toast.LENGTH_LONG);	
		 				    	  	toast.show();
		 				    }else{
		 				    	processAPKDownloadAction(params);
		 				    }
		 				}
		 			});
		     downdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
			 			new DialogInterface.OnClickListener() {
			 				@Override
			 				public void onClick(DialogInterface arg0, int arg1) {
			 					downdialog.cancel();
			 				}
			 			});
		     downdialog.show();
	  }
       }else {   
    	   
    	   // Any launch failure, such as an unknown activity name, is only logged.
    	   try{
		        Intent mIntent = new Intent(); 
		        ComponentName comp = new ComponentName(packageName,activityName); 
		        mIntent.setComponent(comp); 
		        mIntent.setAction("android.intent.action.MAIN"); 
		        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        mIntent.addCategory("android.intent.category.LAUNCHER"); 
		        context.startActivity(mIntent); 
	    	} catch(Exception e){
				JallaTixLog.e(getClass(), e.getMessage());
	    	}
 	   }
    	
	}	
	/**
	 * Total bytes as block count times block size, or -1 with a toast when storage is not mounted.
	 */
	private long getSdTotoalSize()
	{
	     long sdTotalSize = -1;
	     String status = Environment.getExternalStorageState();  
	     if (Environment.MEDIA_MOUNTED.equals(status)) {  
	         File sdcardDir = Environment.getExternalStorageDirectory();  
	         StatFs sf = new StatFs(sdcardDir.getPath());  
	         long blockSize = sf.getBlockCount();  
	         long availCount = sf.getBlockSize();  
	         sdTotalSize = blockSize * availCount;  
	     }
	     else{Toast sdCardMount = Toast.makeText(context, "sd卡没有挂载！", Toast.LENGTH_LONG);sdCardMount.show();}
	     return sdTotalSize; 
	    }
	    
	/**
	 * Free bytes as available blocks times block size, raised from 0 to 1 so that the ratio in
	 * processAPKDownloadActionAlert never divides by zero. It returns -1 with a toast when storage
	 * is unmounted; with both sizes -1, that ratio is 1 and passes.
	 */
	private long getSdAvailableSize()
	{
        long sdAvaliableSize = -1; 
        String status = Environment.getExternalStorageState();  
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File sdcardDir = Environment.getExternalStorageDirectory();  
            StatFs sf = new StatFs(sdcardDir.getPath());  
            long blockSize = sf.getBlockSize();  
            long availCount = sf.getAvailableBlocks();  
            sdAvaliableSize = availCount * blockSize;  
            sdAvaliableSize = sdAvaliableSize == 0 ? 1 : sdAvaliableSize;
        }          
        else{Toast sdCardMount = Toast.makeText(context, "sd卡没有挂载！", Toast.LENGTH_LONG);
        sdCardMount.show();
        }
		return sdAvaliableSize;
       
	}	 

	
	private void processAPKDownloadAction(HashMap<String, String> params) {
		try {
			Intent intent = new Intent(context,JallaTixApkService.class);
			Bundle b = new Bundle(); 
			b.putInt("action", 0);
			b.putString("lpg", params.get("lpg"));
			if(params.containsKey("name")) {
				b.putString("name", params.get("name"));
			} else {
				File file = new File(params.get("lpg"));
				b.putString("name", file.getName());
			}
			if(params.containsKey("pack")) {
				b.putString("pack", params.get("pack"));
			}
			intent.putExtra("ExtraData", b);
			if (context != null) {
				context.startService(intent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
 
	/**
	 * True only when getPackageInfo finds packname and the name and version comparison below
	 * holds; any exception, including a package that is not installed, gives false.
	 */
	private Boolean judgeIntail(String packname,String versionname) {
		boolean isInstall = false;
		try {

			PackageManager packageManager = context.getPackageManager();
			PackageInfo localPackageInfo = packageManager.getPackageInfo(packname, 0);
			String packName = localPackageInfo.packageName;
			String versionName = localPackageInfo.versionName;
			if ((packName == packname || packname.equals(packName))
					&& versionName == versionname || versionname.equals(versionName)) {
				isInstall = true;
			}else{
				isInstall = false;
			}
		} catch (Exception e) {
			isInstall = false;
		}
		return isInstall;
	}
	
	  /**
	   * Connected or connecting on either mobile or Wi-Fi counts. The mobile info may be null on
	   * devices without that network type, and the check then falls through to Wi-Fi.
	   */
	  public static boolean isConnect(Context context) {
	    	boolean isConnected = false;
	    	ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
			NetworkInfo.State wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
	        	isConnected = true;
	        } else if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){ 
	        	isConnected = true;
	        }
	    	return isConnected;
   }

}
