/*
 * Serves as the object that ad page scripts call. clickAd, onWebClickAd and clickVideo parse a
 * URL's query into a map and stamp an event type, 2 or 8 for web clicks. They then dispatch on the
 * numeric action to open the ad activity, launch or download an app, place a phone call or open a
 * browser. adtrack queues tracking URLs to the track module. The id, token, custom data and
 * publisher fields are set from outside and fill in whatever the URL leaves out, and every outward
 * step goes through context, which destoryJavascriptAgent clears.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

final class JallaTixJsAgent {
	public JallaTixJsAgent(Context context,IJallaTixAdViewListener listener) {
		this.context = context;
		this.listener = listener;
	}
	public final void destoryJavascriptAgent(){
		this.context = null;
	}
	
	/**
	 * Told of each click; it may be null, so every call site checks it first.
	 */
	private final IJallaTixAdViewListener listener;
	
	/**
	 * Fallback identifiers copied into actions when the click URL's query lacks the matching key;
	 * they are package-private so the web view sets them directly.
	 */
	String adId;
	String adGroupId;
	
	String token;
	String customData;
	
	String publisherId;
	
	Context context;
	
	public final void clickVideo(String url){
		HashMap<String, String> paramsHash = JallaTixURIUtility.parserURIQuery(url);
		paramsHash.put("eventtype", String.valueOf(2));
		// A missing or non-numeric action value makes Integer.valueOf throw NumberFormatException
		// out of this method; only action 1 is handled here, and only then is the listener
		// notified, unlike clickAd.
		switch (Integer.valueOf(paramsHash.get("action")).intValue()) {
		case 1:
			if(this.listener != null){
				this.listener.onJallaTixAdViewClick(this);
			}
			startAdActivity(paramsHash,true);
			return;

		default:
			break;
		}
	}
	
	public final void adtrack(String urls){
		try{
			// Each tracking URL becomes its own action queued under category 2010; an exception
			// ends the loop silently, leaving earlier URLs already queued.
			List<String> list = JallaTixURIUtility.parserTrackURL(urls);
			for(String str : list){
				JallaTixAction action = new JallaTixAction();
				action.params.putString("trackUrl", str);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2010, action);
			}
		}catch(Exception e){
			
		}
	}
	
	private void startAdActivity(HashMap<String, String> paramHash,boolean isVideo){
		JallaTixAction action = new JallaTixAction();
		// Query values win over the stored fields, e.g. a URL with adid=7 sends AdID 7 even when
		// adId is set; Tag is only added when the query has it.
		action.params.putString("EventType", paramHash.get("eventtype"));
		if(paramHash.containsKey("token"))
			action.params.putString("Token", paramHash.get("token"));
		else
			action.params.putString("Token", this.token);
		if(paramHash.containsKey("adid"))
			action.params.putString("AdID", paramHash.get("adid"));
		else
			action.params.putString("AdID", this.adId);
		
		if(paramHash.containsKey("adgroupid"))
			action.params.putString("AdGroupID", paramHash.get("adgroupid"));
		else
			action.params.putString("AdGroupID", this.adGroupId);
		
		if(paramHash.containsKey("tag"))
			action.params.putString("Tag", paramHash.get("tag"));
		if(this.customData != null)
			action.params.putString("CustomData", this.customData);
		action.params.putString("PublisherID", this.publisherId);
		
		try {
			Intent intent = new Intent(
					context,
					JallaTixActivity.class);
			// NEW_TASK is needed because startActivity is called on a Context that need not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(isVideo)
				intent.putExtra("type", "vad");
			else
				intent.putExtra("type", "ad");
			// Unlike the action above, these extras come straight from the query with no fallback,
			// so a missing key gives a null extra.
			intent.putExtra("lpg", paramHash.get("lpg"));
			intent.putExtra("adid", paramHash.get("adid"));
			intent.putExtra("adgroupid", paramHash.get("adgroupid"));
			intent.putExtra("token", paramHash.get("token"));
			intent.putExtra("pid", this.publisherId);
			if(this.customData != null)
				intent.putExtra("customdata", this.customData);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	public final void clickAd(String url){
		// The listener is notified before the URL is parsed, so it hears about every click, even
		// one whose action is unhandled.
		if(this.listener != null){
			this.listener.onJallaTixAdViewClick(this);
		}
		HashMap<String, String> paramsHash = JallaTixURIUtility.parserURIQuery(url);
		paramsHash.put("eventtype", String.valueOf(2));
		switch (Integer.valueOf(paramsHash.get("action")).intValue()) {
		case 1:
			startAdActivity(paramsHash,false);
			return;
		case 2:
			launchApp(paramsHash);
			return;
		case 3:
			callPhone(paramsHash);
			return;
		case 4:
			openInBrowser(paramsHash);
			return;
		default:
			break;
		}
	}
	
	public final void onWebClickAd(String url){
		if(this.listener != null){
			this.listener.onJallaTixAdViewClick(this);
		}
		HashMap<String, String> paramsHash = JallaTixURIUtility.parserURIQuery(url);
		paramsHash.put("eventtype", String.valueOf(8));
		// Same dispatch as clickAd but with event type 8, and action 3 goes through
		// startPhoneCall, which has no confirmation dialog, instead of callPhone.
		switch (Integer.valueOf(paramsHash.get("action")).intValue()) {
		case 1:
			startAdActivity(paramsHash,false);
			return;
		case 2:
			launchApp(paramsHash);
			return;
		case 3:
			startPhoneCall(paramsHash);
			return;
		case 4:
			openInBrowser(paramsHash);
			return;
		default:
			break;
		}
	}
	
	private void openInBrowser(HashMap<String, String> paramHash){
		try{
			// The landing page URL is rebuilt with customData before it is opened.
			String url = JallaTixUtil.buildRequestUrl(paramHash.get("lpg"), null, null, null, this.customData);
			Intent browserIntent=new Intent();
			// The stock browser is targeted first; if no activity resolves for that component, the
			// component is cleared so any app handling VIEW for the URL opens it.
			ComponentName com = new ComponentName( "com.android.browser", "com.android.browser.BrowserActivity" );
			browserIntent.setComponent( com );
			browserIntent.setAction( "android.intent.action.VIEW" );
            browserIntent.setData( Uri.parse( url ) );
			browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (browserIntent.resolveActivity(context.getPackageManager()) == null)
				browserIntent.setComponent(null);
            context.startActivity( browserIntent );
		}catch(Exception e){
		}
	}
	
	// Calls directly when CALL_PHONE is granted, otherwise opens the dialer
	private void startPhoneCall(HashMap<String, String> paramsHash){
		try {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(android.Manifest.permission.CALL_PHONE, JallaTixUtil.packageName) != PackageManager.PERMISSION_GRANTED ) {
				Intent phoneIntent=new Intent("android.intent.action.DIAL", Uri.parse(paramsHash.get("lpg").replace("tel://","tel:")));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
			}
			else{
				Intent phoneIntent=new Intent("android.intent.action.CALL", Uri.parse(paramsHash.get("lpg").replace("tel://","tel:")));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
			}
		} catch (Exception e) {
		}
	}
	
	private void callPhone(HashMap<String, String> paramsHash){
		final HashMap<String, String> dialogParams = paramsHash;
		AlertDialog.Builder builder;
		// The dialog shows the query's tip text; showing a dialog needs a context that can hold a
		// window, such as an Activity.
		builder = new AlertDialog.Builder(context);
		AlertDialog alert = builder.create();
		alert.setMessage(paramsHash.get("tip"));
		alert.setCancelable(true);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface arg0, int arg1) {
			try {
				PackageManager pm = context.getPackageManager();
				// Permission is checked when OK is pressed, not when the dialog opens.
				if (pm.checkPermission(android.Manifest.permission.CALL_PHONE, JallaTixUtil.packageName) == PackageManager.PERMISSION_GRANTED ) {  
					Intent phoneIntent=new Intent("android.intent.action.CALL", Uri.parse(dialogParams.get("lpg").replace("tel://","tel:")));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(phoneIntent);
				}  
				else{
					Intent phoneIntent=new Intent("android.intent.action.DIAL", Uri.parse(dialogParams.get("lpg").replace("tel://","tel:")));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(phoneIntent);
				}
			} catch (Exception e) {
			}
		}});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alert.cancel();
			}
		});
		alert.show();
	}
	
	private void launchApp(HashMap<String, String> paramsHash){
		// Missing keys default to empty strings, so the later equals calls on them never see null.
		String packageName = "";
		if(paramsHash.containsKey("packagename"))
			packageName = paramsHash.get("packagename");
		String activityName = "";
		if(paramsHash.containsKey("activityname"))
			activityName = paramsHash.get("activityname");
		String versionName = "";
		if(paramsHash.containsKey("version"))
			versionName = paramsHash.get("version");
		String tip = "";
		if(paramsHash.containsKey("tip"))
			tip = paramsHash.get("tip");
		// Web clicks (event 8) are reported as app downloads (event 9)
		if(paramsHash.get("eventtype").equals("8") || "8" == paramsHash.get("eventtype")){
			paramsHash.put("eventtype", String.valueOf(9));
		}
		
		// An installed matching version is launched by explicit component with MAIN and LAUNCHER;
		// otherwise the app is downloaded, after a confirmation dialog when a tip is given.
		if(isAppInstalled(packageName,versionName)){
			try{
				Intent launchIntent = new Intent();
				launchIntent.setComponent(new ComponentName(packageName, activityName));
				launchIntent.setAction(Intent.ACTION_MAIN);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				context.startActivity(launchIntent);
			}catch(Exception e){
			}
		}else{
			if(tip!="" && !("".equals(tip))){
				final HashMap<String, String> map = paramsHash;
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(context);
				AlertDialog alert = builder.create();
				alert.setTitle("\u63d0\u793a");
				alert.setMessage(tip);
				alert.setCancelable(true);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming marks the click as event 9 before the download starts.
						map.put("eventtype", String.valueOf(9));
						JallaTixAction action = new JallaTixAction();
						action.params.putString("EventType", map.get("eventtype"));
						if(map.containsKey("token"))
							action.params.putString("Token", map.get("token"));
						else
							action.params.putString("Token", token);
						if(map.containsKey("adid"))
							action.params.putString("AdID", map.get("adid"));
						else
							action.params.putString("AdID", adId);
						
						if(map.containsKey("adgroupid"))
							action.params.putString("AdGroupID", map.get("adgroupid"));
						else
							action.params.putString("AdGroupID", adGroupId);
						
						if(map.containsKey("tag"))
							action.params.putString("Tag", map.get("tag"));
						if(customData != null)
							action.params.putString("CustomData", customData);
						action.params.putString("PublisherID", publisherId);
						
						File sdcardFile = Environment.getExternalStorageDirectory();
						// Without an existing, writable external storage directory a toast is
						// shown and nothing is downloaded; the no-tip path below skips this check.
						if(false == sdcardFile.exists()||false == sdcardFile.canWrite()){
							Toast toast = Toast.makeText(context, "Can't find sdcard!", 5);
							toast.show();
						}else{
							downloadApk(map);
						}
					}
				});
				alert.setButton(DialogInterface.BUTTON_NEGATIVE, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.cancel();
					}
				});
				alert.show();
			}else{
				downloadApk(paramsHash);
			}
		}
	}
	
	private void downloadApk(HashMap<String, String> paramsHash){
		try{
			// The service receives its arguments in one bundle under ExtraData, with action 0 and
			// the lpg value.
			Intent in =new Intent(context,JallaTixApkService.class);
			Bundle bundle=new Bundle();
			bundle.putInt("action", 0);
			bundle.putString("lpg", paramsHash.get("lpg"));
			if(paramsHash.containsKey("name"))
				bundle.putString("name", paramsHash.get("name"));
			else{
				// Without a name, the file name is the last path segment of lpg, e.g. a/b/game.apk
				// gives game.apk.
				String apkfileurl = paramsHash.get("lpg");
				File tmpfile = new File(apkfileurl);
				bundle.putString("name", tmpfile.getName());
			}
			in.putExtra("ExtraData", bundle);
			// After destoryJavascriptAgent has cleared context, no service is started.
			if(context!=null)
				context.startService(in);
		}catch(Exception e){
		}
		
	}
	
	private Boolean isAppInstalled(String packageName, String versionName){
		boolean installed = false;
		try{
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which gives false; since the lookup is by packageName, a found package counts as
			// installed only when its versionName equals the requested one.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if(((packageInfo.packageName == packageName || packageName.equals(packageInfo.packageName)) && packageInfo.versionName == versionName)
					|| versionName.equals(packageInfo.versionName)){
				installed = true;
			}
		}catch(PackageManager.NameNotFoundException e){
			installed = false;
		}
		return installed;
	}
}
