/*
 * Exposes a JavaScript bridge through which ad pages in a WebView (a BaseAdView host) drive native
 * actions, and the bridge turns their calls into Android work. Calls that touch the host view are
 * posted as message codes 0, 1 and 2 to a Handler, which checks the host for null before acting.
 * Click calls pass a URI-style query to JallaTixURIUtility.parserURIQuery. Its numeric "action"
 * key then picks a path: open the ad activity, download or launch an app, dial, open a browser or
 * compose an SMS. The query's token, adid and adgroupid values take precedence over the bridge's
 * own fields. destoryJavascriptAgent clears pending messages and the shared references, so later
 * handled messages do nothing.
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

final class AdJsBridge
{
	/**
	 * Posts the script with code 1 so the handler runs it in the host view on the handler's looper
	 * thread, not on the thread that called the bridge.
	 */
	@JavascriptInterface
	public void deviceinfo(String info)
	{
		Message mess = null;
		mess = new Message();
		mess.obj = info;
		mess.what = 1;
		handler.sendMessage(mess);
	}
	
	/**
	 * Removing all callbacks and messages first drops any queued close, script or color requests.
	 * After the references are nulled, every handler branch skips its work.
	 */
	@JavascriptInterface
	public void destoryJavascriptAgent()
	{
		handler.removeCallbacksAndMessages(null);
		context = null;
		actionListener = null;
		webHost = null;
	}
	
	/**
	 * Reads the host's size directly rather than through the handler, so it relies on webHost
	 * still being set.
	 */
	@JavascriptInterface
	public int getScreenWidth()
	{
		return webHost.getRealWidth();
	}
	
	@JavascriptInterface
	public int getScreenHeight()
	{
		return webHost.getRealHeight();
	}
	
	/**
	 * Code 0 makes the handler release the host view.
	 */
	@JavascriptInterface
	public void closeWindow()
	{
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Code 2 carries the color string to the handler, which passes it to setWindowColor.
	 */
	@JavascriptInterface
	public void setBackgroundColor(String color)
	{
		Message mess = null;
		mess = handler.obtainMessage(2);
		mess.obj = color;
		handler.sendMessage(mess);
	}
	
	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that constructed the bridge. Each branch re-checks webHost because destoryJavascriptAgent
	 * may have cleared it after the message was queued.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg)	
		{
			if (msg.what == 0)
			{
				if(webHost != null)
					webHost.release();
			}
			else if (msg.what == 1)
			{
				if(webHost != null)
					webHost.runJavascript((String)msg.obj);
			}

			else if (msg.what == 2)
			{
				if(webHost != null)
					webHost.setWindowColor((String)msg.obj);
			}

		}
		
	};
	
	/**
	 * "0" sets the host's adViewState to -1 and "1" requests a new ad. Other numbers are ignored,
	 * and a non-numeric string only prints a stack trace.
	 */
	@JavascriptInterface
	public void requestControl(String operationCode)
	{
		try
		{
			int code = Integer.parseInt(operationCode);
			switch(code)
			{
			case 0:
				if(webHost != null)
					webHost.adViewState = -1;
				break;
			case 1://refresh
				if(webHost != null)
					webHost.sendADRequest();
				break;
			}
		}
		catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
	}
	
	/**
	 * Event type 2 marks a click. Only action 1 does anything: it notifies the listener and opens
	 * the ad activity full screen ("vad"). The query must carry a numeric action key.
	 */
	@JavascriptInterface
	public void clickVideo(String query)
	{
		HashMap<String, String> tt = JallaTixURIUtility.parserURIQuery(query);
        tt.put("eventtype", String.valueOf(2));
        switch(Integer.valueOf(tt.get("action")))
        {
        	case 1:
        		if(actionListener != null)
        			actionListener.onAdClick(webHost);
        		startAdActivity(tt,true,true);
        		break;
        	default:
        		break;
        }
	}
	
	
	/**
	 * Each tracking URL parsed from the query is queued separately to the track module under code
	 * 2011. Any exception, including a parse failure, stops the loop silently.
	 */
	@JavascriptInterface
	public void adtrack(String query)
	{	
		try{

		List<String> urls = JallaTixURIUtility.parserTrackURL(query);
		for(String url : urls)
		{
			JallaTixAction action = new JallaTixAction();
			action.params.putString("trackUrl", url);
			JallaTixTrackModule.getInstance().pushJallaTixAction(2011, action);	
		}
		}catch(Exception e){ 
			 
		}
		
	}
	
	/**
	 * For web ads the host is registered in JallaTixActivity.adViews under its hashCode, and the
	 * same id goes out as the "adview_id" extra. If that key is already present the method
	 * returns, so a second click does not open a second activity for the same view.
	 */
	private void startAdActivity(HashMap<String, String> tt,boolean isFullScreen,boolean isWeb)
	{
		
		
		if(isWeb)
		{
			if(JallaTixActivity.adViews.containsKey(webHost.hashCode())) return;
			JallaTixActivity.adViews.put(webHost.hashCode(), webHost);
		}
		
		
		// The query's token, adid and adgroupid override this bridge's fields. For example, a
		// query without adid falls back to this.adId.
		JallaTixAction action = new JallaTixAction();
		action.params.putString("EventType", tt.get("eventtype"));
		if (tt.containsKey("token"))
    	{
			action.params.putString("Token", tt.get("token"));
    	}
    	else
    	{
    		action.params.putString("Token", this.token);
    	}
    	if(tt.containsKey("adid"))
    	{
    		action.params.putString("AdID", tt.get("adid"));
    	}
    	else
    	{
    		action.params.putString("AdID", this.adId);
    	}
    	if(tt.containsKey("adgroupid"))
    	{
    		action.params.putString("AdGroupID", tt.get("adgroupid"));
    	}
    	else
    	{
    		action.params.putString("AdGroupID", this.adGroupId);
    	}
    	if (tt.containsKey("tag"))
    	{
    		action.params.putString("Tag", tt.get("tag"));
    	}
    	if(customData != null)
    	{
    		action.params.putString("CustomData", customData);
    	}
    	action.params.putString("PublisherID", this.publisherId);
    	if (tt.containsKey("orientation"))
    	{
    		action.params.putString("orientation", tt.get("orientation"));
    	}
        	
        	try {   
        	     // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that may not be
        	     // an Activity.
        	     Intent _Intent = new Intent(context, JallaTixActivity.class);
        	     _Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	     // Full-screen launches are tagged "vad" and others "ad".
        	     if(isFullScreen)
        	    	 _Intent.putExtra("type", "vad");
        	     else
        	    	 _Intent.putExtra("type", "ad");
        	     if (tt.containsKey("orientation"))
        	    	 _Intent.putExtra("orientation", tt.get("orientation"));
       	        	 
       	        
        	     _Intent.putExtra("lpg", tt.get("lpg"));
        	     _Intent.putExtra("adid", tt.get("adid"));
        	     _Intent.putExtra("adgroupid", tt.get("adgroupid"));
        	     _Intent.putExtra("token", tt.get("token"));
        	     _Intent.putExtra("pid", publisherId);
        	     if(isWeb)
        	     {
        	    	 _Intent.putExtra("adview_id", webHost.hashCode());
        	     }
        	     if(customData != null)
        	    	 _Intent.putExtra("customdata", customData);        	     
        	     context.startActivity(_Intent);
        	 } catch (ActivityNotFoundException e) {
        		 getClass();
        		 if(isWeb)
        		 {
        			 JallaTixActivity.adViews.remove(webHost.hashCode());;
        		 }
        	 }
	}

	/**
	 * Notifies the listener before parsing the query, so every clickAd counts as a click whatever
	 * its action.
	 */
	@JavascriptInterface
	public void clickAd(String query)
	{
		getClass();
		new StringBuilder("clickAd").append(query).toString();
		if(actionListener != null)
			actionListener.onAdClick(webHost);
		HashMap<String, String> tt = JallaTixURIUtility.parserURIQuery(query);
		// When the query names a package, a JSON record with its ids and the publisher id is
		// written under external storage at JallaTix/Track. The file is named by
		// JallaTixURIUtility.encrypt of the package name, so each package has one record file.
		if(tt.containsKey("pack"))
		{
			String pack = tt.get("pack");
			String adgroupid = tt.get("adgroupid");
			String adid = tt.get("adid");
			String token = tt.get("token");
			String iso = tt.get("iso");
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("pack", pack);
				jo.put("adgroupid", adgroupid);
				jo.put("adid", adid);
				jo.put("token", token);
				jo.put("iso", iso);
				jo.put("pid", publisherId);
				StringBuilder sb = new StringBuilder();
			    File dir = Environment.getExternalStorageDirectory();
			    sb.append(dir.getAbsolutePath()).append("/JallaTix").append("/Track").append("/").append(JallaTixURIUtility.encrypt(pack));
			    File f = new File(sb.toString());
			    f.getParentFile().mkdirs();
			    JallaTixFileUtility.writeStringToFile(f, jo.toString());
			}
			catch(JSONException je)
			{
				je.printStackTrace();
			}
		}
		// The event type is set to 2 before dispatch, and downstream code reads it as a String.
		// Actions 1 to 5 map to: ad activity (not full screen), download, call, browser, SMS.
		tt.put("eventtype", String.valueOf(2));
		switch (Integer.valueOf(tt.get("action")))
    	{
    		case 1:
    			startAdActivity(tt,false,true);
    			break;
    		case 2:
    			handleDownload(tt);
    			break;
    		case 3:
    			call(tt);
    			break;
    		case 4:
    			openBrowser(tt);
    			break;
    		case 5:
    			sendSMS(tt);
    		default:
    			break;
    	}
	}
	
	/**
	 * Event type 8 marks this path. handleDownload turns 8 into 9, and action 3 goes to dial,
	 * which skips the configured call type and any tip dialog. There is no SMS action here.
	 */
	@JavascriptInterface
	public void onWebClickAd(String query)
	{
		getClass();
		HashMap<String, String> tt = JallaTixURIUtility.parserURIQuery(query);
		tt.put("eventtype", String.valueOf(8));
	    switch (Integer.valueOf(tt.get("action")))
	    {
    		case 1:
    			startAdActivity(tt,false,false);
    			break;
    		case 2:
    			handleDownload(tt);
    			break;
    		case 3:
    			dial(tt);
    			break;
    		case 4:
    			openBrowser(tt);
    			break;
    		default:
    			break;
    	}
	}
	
	/**
	 * Targets the stock browser component first, and "lpg" is the page to open. When that
	 * component does not resolve, a plain VIEW intent is used instead. Any failure, such as no
	 * browser at all, shows a long toast.
	 */
	private void openBrowser(HashMap<String,String> tt)
	{
		try
		{
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(tt.get("lpg")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (context.getPackageManager().resolveActivity(intent, 0) == null)//resolveActivity(intent, 0)没有设置默认浏览器的时候返回为null 
				{
					intent = new Intent("android.intent.action.VIEW");  
					intent.setData(Uri.parse(tt.get("lpg")));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent); 
		}
		catch(Exception e)
		{
			getClass();
			e.getMessage();
			Toast.makeText(context, "无法打开，您的手机没有安装浏览器", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reads the configured "calltype". When it is 1 and the query carries a tip, the user confirms
	 * through a dialog whose OK and Cancel listeners receive this bridge and the map. When it is 1
	 * without a tip, or any other value, the dialer opens at once.
	 */
	private void call(HashMap<String,String> tt)
	{
		Boolean isCall = ((Integer) JallaTixConfigureModule.getInstance().getConfigureData("calltype")) == 1;
		String tip = (String)tt.get("tip");
		if(isCall)
		{
			if(TextUtils.isEmpty(tip))
			{
				try
				{
					PackageManager packageManager = context.getPackageManager();  
				    int permission = packageManager.checkPermission("android.permission.CALL_PHONE",JallaTixAppInfo.packageName);  
				    if (permission == PackageManager.PERMISSION_GRANTED) {  
				    	Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse(tt.get("lpg").replace("tel://","tel:")));
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
				    } else {  
				    	Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse(tt.get("lpg").replace("tel://","tel:")));
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(in);
				    }  
				}
				catch(Exception e)
				{
					getClass();
					e.getMessage();
				}
				return;
			}
			else
			{
				// A dialog that is still showing is not replaced, so repeated clicks do not stack
				// dialogs.
				if(dialog == null || !dialog.isShowing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					dialog = builder.create();
					dialog.setMessage(tip);
					dialog.setCancelable(true);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new OkListener(this,tt));
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelListener(this));
					dialog.show();
				}
				return;
			}
		}
		else
		{
			try
			{
				PackageManager packageManager = context.getPackageManager();  
			    int permission = packageManager.checkPermission("android.permission.CALL_PHONE",JallaTixAppInfo.packageName);  
			    if (permission == PackageManager.PERMISSION_GRANTED) {  
			    	Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse(tt.get("lpg").replace("tel://","tel:")));
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
			    } else {  
			    	Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse(tt.get("lpg").replace("tel://","tel:")));
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
			    }  
			}
			catch(Exception e)
			{
				getClass();
				e.getMessage();
			}
		}
	}
	
	// Opens the dialer with the number directly, without the configured call type or a tip dialog
	private void dial(HashMap<String,String> tt)
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();  
		    int permission = packageManager.checkPermission("android.permission.CALL_PHONE",JallaTixAppInfo.packageName);  
		    // Both branches start the same ACTION_DIAL intent for the "lpg" number. Failures are
		    // swallowed.
		    if (permission == PackageManager.PERMISSION_GRANTED) {  
		    	Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse(tt.get("lpg").replace("tel://","tel:")));
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
		    } else {  
		    	Intent in = new Intent(Intent.ACTION_DIAL,Uri.parse(tt.get("lpg").replace("tel://","tel:")));
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
		    }  
		}
		catch(Exception e)
		{
			getClass();
			e.getMessage();
		}
	}
	
    private void sendSMS(HashMap<String,String> tt) 
    {      
    	String sms = tt.get("smscontent");
    	try
    	{
	    	Intent smsIntent;
	    	Uri uri = Uri.parse("smsto:");
	    	if(tt.containsKey("smsnumbers"))
	    	{
	    		String nums = tt.get("smsnumbers");
	    		uri = Uri.parse("smsto://" + nums.replaceAll("\\|", ";"));
	    	}
			smsIntent = new Intent(Intent.ACTION_SENDTO, uri);  
			smsIntent.putExtra("sms_body", sms);
			context.startActivity(smsIntent);  
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        
    }
    
	/**
	 * Works in this order: launch the app if it is installed, check external storage and free
	 * space, skip URLs that are downloading or already saved, then download directly or after a
	 * tip dialog. Missing optional keys default to empty strings.
	 */
	private void handleDownload(final HashMap<String, String> tt)
    {
    	String packagename = "";
    	if(tt.containsKey("packagename"))
    		packagename = tt.get("packagename");
    	String activityname = "";
    	if(tt.containsKey("activityname"))
    		activityname = tt.get("activityname");
    	String version = "";
    	if(tt.containsKey("version"))
    		version = tt.get("version");
    	String tip = "";
    	if(tt.containsKey("tip"))
    		tip = tt.get("tip");
		// Web clicks (type 8) are reported as type 9 from here on.
		if(tt.get("eventtype").equals("8") || "8" == tt.get("eventtype"))
		{
			tt.put("eventtype",String.valueOf(9));
		}
		// An installed package is launched through its named activity as a launcher MAIN intent,
		// and no download happens.
		if(isPackageInstalled(packagename,version)){
			try
			{
				Intent intent = new Intent();   
				intent.setComponent(new ComponentName(packagename,activityname));
				intent.setAction("android.intent.action.MAIN"); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory("android.intent.category.LAUNCHER");
				context.startActivity(intent);  
			}
			catch(Exception e)
			{
				getClass();
				e.getMessage();
			}
			return;
		}
        //存在外部存储
		File externalStorage = Environment.getExternalStorageDirectory();
		if(!(externalStorage.exists() && externalStorage.canWrite())){
			Toast.makeText(context, "无法下载，请检查您的SD卡！", Toast.LENGTH_LONG).show();
			return;
		}
		// Space counts as short when total divided by available is 100 or more, meaning under
		// about 1% is free. For example, 16384 MB total with 100 MB free gives 163, which blocks
		// the download.
		boolean spaceEnough = true;
		if(externalStorage.exists()){
			StatFs stat = null;
			long totalSize = -1;
		    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		        stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		        totalSize = (long) stat.getBlockCount() * stat.getBlockSize();
		    } else {
		    	Toast.makeText(context, "sd卡没有挂载！", Toast.LENGTH_LONG).show();
		    }
		    long availableSize = -1;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			        stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			        availableSize = (long) stat.getBlockSize() * stat.getAvailableBlocks();
			        // Forcing 0 to 1 avoids dividing by zero, and then any known total counts as
			        // too full.
			        if(availableSize == 0)
			        {
			        	availableSize = 1;
			        }
			} else {
			    	Toast.makeText(context, "sd卡没有挂载！", Toast.LENGTH_LONG).show();
			}
			// When the card is not mounted both sizes stay -1, so the ratio is 1 and the check
			// passes. Only the two toasts warn about it.
			if(totalSize / availableSize >= 100)
				spaceEnough = false;
		}
		if(!spaceEnough){
			Toast.makeText(context, "容量不足，请清理您的SD卡！", Toast.LENGTH_LONG).show();
			return;
		}
		
		//Check if the application is already downloaded
		try{
			File root = null;
			// NoSuchFieldError covers platforms where DIRECTORY_DOWNLOADS does not exist. The
			// literal "/Download/" path is used there instead.
			try
			{
				root = new File(externalStorage.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
			}
			catch(NoSuchFieldError e)
			{
				root = new File(externalStorage.getPath() + "/Download/");
			}
			
			
			root.mkdirs();
			
			URL url = new URL(tt.get("lpg"));
			File fileFromUrl = new File(url.getFile());
			String localName = "";
			try
			{
				localName = externalStorage.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileFromUrl.getName();
			}
			catch(NoSuchFieldError e)
			{
				localName = externalStorage.getPath() + "/Download/" + fileFromUrl.getName();
			}
			
			File localFile = new File(localName);
			// A URL the service is already fetching is not queued again. The toast only differs by
			// whether mobile or wifi is up.
			if(JallaTixApkService.downloadingUrls.contains(tt.get("lpg")))
			{
				if(isConnect(context)){   
					Toast.makeText(JallaTixAppInfo.appContext,"程序正在下载中，无需重复下载，请等待...",Toast.LENGTH_SHORT).show(); 
		         }
		         else{  
		             Toast.makeText(JallaTixAppInfo.appContext,"无网络连接，请设置!",Toast.LENGTH_SHORT).show();
		         }           
				return;
			}
			else if(localFile.exists())
			{
				// An already downloaded file goes to the service with action 6 and its local path
				// instead of being downloaded again.
				Intent intent = new Intent(JallaTixAppInfo.appContext,JallaTixApkService.class);
				Bundle data = new Bundle();
				data.putInt("action",6);
				data.putString("lpg", localName);
				intent.putExtra("ExtraData",data);
				JallaTixAppInfo.appContext.startService(intent);
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    	
    	// An empty tip starts the download at once. Otherwise the download waits for the user to
    	// confirm.
    	if(tip == "" || "".equals(tip))
    	{
    		startDownloadService(tt);
    	}
    	else
    	{
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			final AlertDialog ad = b.create();
	    	ad.setTitle("提示");
			ad.setMessage(tip);
	    	ad.setCancelable(true);
	    	//OK button: report the download start and begin downloading
	    	ad.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				
				// Confirming sets type 9 and builds the same event params as startAdActivity.
				// Storage is checked again before starting, since it may have changed while the
				// dialog was open.
				public void onClick(DialogInterface arg0, int arg1) {
					
					tt.put("eventtype",String.valueOf(9));
					JallaTixAction action = new JallaTixAction();
					action.params.putString("EventType", tt.get("eventtype"));
			    	if(tt.containsKey("token"))
			    	{
			    		action.params.putString("Token", tt.get("token"));
			    			
			    	}
			    	else
			    	{
			    		action.params.putString("Token", token);
			    	}
			    	if(tt.containsKey("adid"))
			    	{
			    		action.params.putString("AdID", tt.get("adid"));
			    		
			    	}
			    	else 
			    	{
			    		action.params.putString("AdID", adId);
			    	}
			    	if(tt.containsKey("adgroupid"))
			    	{
			    		action.params.putString("AdGroupID", tt.get("adgroupid"));
			    	}
			    	else
			    	{
			    		action.params.putString("AdGroupID", adGroupId);
			    	}
			    	if(tt.containsKey("tag"))
			    	{
			    		action.params.putString("Tag", tt.get("tag"));
			    	}
			    	if(customData != null)
			    	{
			    		action.params.putString("CustomData", customData);
			    	}
			    	action.params.putString("PublisherID", publisherId);
					File externalStorage = Environment.getExternalStorageDirectory();
					if(!(externalStorage.exists() && externalStorage.canWrite())){
						Toast.makeText(context, "无法下载，请检查您的SD卡！", Toast.LENGTH_LONG).show();
						return;
					}
					else
					{
						startDownloadService(tt);
					}
				}
			});
	    	//Cancel button
	    	ad.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface arg0, int arg1) {
					ad.cancel();
				}
			});

	    	ad.show();
    	}
    }
    
	/**
	 * Action 0 asks the service to download "lpg". Without a "name" key, the last path segment of
	 * lpg is used, e.g. "app.apk". The service is not started if the context has been cleared.
	 */
	private void startDownloadService(HashMap<String, String> tt)
	{
		try
		{
			Intent intent = new Intent(context,JallaTixApkService.class);
			Bundle data = new Bundle();
			data.putInt("action",0);
			data.putString("lpg", tt.get("lpg"));
			if(tt.containsKey("name"))
				data.putString("name", tt.get("name"));
			else
			{
				File f = new File(tt.get("lpg"));
				data.putString("name", f.getName());
			}
			if(tt.containsKey("pack"))
				data.putString("pack", tt.get("pack"));
			intent.putExtra("ExtraData", data);
			if(context != null)
			{
				context.startService(intent);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * getPackageInfo throws for a package that is not installed, which returns false. Otherwise
	 * the result comes from comparing the package name and versionName against the arguments.
	 */
	private Boolean isPackageInstalled(String packagename,String version){
		/**View installation packages according to package name*/
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
			if((packageInfo.packageName==packagename || packagename.equals(packageInfo.packageName))
					&& packageInfo.versionName==version || version.equals(packageInfo.versionName)){
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	
	/**
	 * Holds the call tip dialog between clicks so a showing one can be detected.
	 */
	private AlertDialog dialog;
	/**
	 * Set by the constructor and cleared by destoryJavascriptAgent. Everything that acts on the ad
	 * view goes through it.
	 */
	private BaseAdView webHost;
	private AdActionListener actionListener;
	Context context;
	/**
	 * Package-private fallbacks used when a click query lacks token, adid or adgroupid. customData
	 * is only added when it is non-null.
	 */
	String token;
	String customData;
	String publisherId;
	String adId;
	String adGroupId;
	
	public AdJsBridge(Context c,BaseAdView adview,AdActionListener listener)
	{
		super();
		context = c;
		actionListener = listener;
		webHost = adview;
	}
	
	/**
	 * Returns true when the mobile or wifi network is connected or connecting. A missing
	 * NetworkInfo for either type counts as not connected.
	 */
	public static boolean isConnect(Context context) 
	{   
		boolean connect = false ; 

		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）   

		ConnectivityManager connectivity = (ConnectivityManager) context   

		.getSystemService(Context.CONNECTIVITY_SERVICE);   

		// 获取网络连接管理的对象   

		NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		// Mobile is checked before wifi, but either one alone is enough.
		if ( ( mobile == NetworkInfo.State.CONNECTED ) || (mobile == NetworkInfo.State.CONNECTING) ) {   

		connect = true ;   

		}else if ( ( wifi == NetworkInfo.State.CONNECTED ) || (wifi == NetworkInfo.State.CONNECTING) ) {   

		connect = true ;   

		}   

		return connect ;   

		}   
}
