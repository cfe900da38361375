/*
 * Bridges ad-page JavaScript to native actions. Most click entry points take a query string, parse
 * it into a map with JallaTixURIUtility, tag it with an "eventtype", and dispatch on its "action"
 * value to open the ad activity, download or launch an app, dial, browse or compose an SMS. Calls
 * that touch the ad view go through a Handler, so they run on the thread that built the agent
 * rather than the JavaScript bridge thread. The identifier fields are set from outside and fill in
 * values the query leaves out. destoryJavascriptAgent nulls the context, so it must be the last
 * call.
 */
package com.jallatix.android;

import android.Manifest;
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
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class JavascriptAgent
{

	public JavascriptAgent(Context paramContext, JallaTixBaseAdView adView, IJallaTixAdViewListener paramAdClientInterface)
	{
		this.context = paramContext;
		listener = paramAdClientInterface;
		this.adView = adView;
	}

	@android.webkit.JavascriptInterface
	public final void closeWindow()
	{
		// Message 0 makes the handler destroy the ad view when one is attached.
		handler.sendEmptyMessage(0);
	}

	@android.webkit.JavascriptInterface
	public final void clickAd(String str)
	{
		// The listener is told of the click before the query is parsed, so it fires even if
		// parsing or dispatch later throws.
		if(listener!=null)
		{
			listener.onJallaTixAdViewClick(this);
		}
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(str);
		
		// When a "pack" key is present, a JSON record of the click is written under JallaTix/Track
		// on external storage, with one path per package value derived through
		// JallaTixURIUtility.encrypt.
		if(params.containsKey("pack"))//单向触发统计
		{
			String pack = params.get("pack");
			String adGroupId = params.get("adgroupid");
			String adId = params.get("adid");
			String token = params.get("token");
			String iso = params.get("iso");
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("pack", pack);
				jsonObject.put("adgroupid", adGroupId);
				jsonObject.put("adid", adId);
				jsonObject.put("token", token);
				jsonObject.put("iso", iso);
				jsonObject.put("pid", publisherId);
				
				StringBuilder tPackBuilder = new StringBuilder();
				File sdcard = Environment.getExternalStorageDirectory();
				tPackBuilder.append(sdcard.getAbsolutePath());
				tPackBuilder.append("/JallaTix");
				tPackBuilder.append("/Track");
				tPackBuilder.append("/").append(JallaTixURIUtility.encrypt(pack));
				File tPackCacheFile = new File(tPackBuilder.toString());
				// Creates the Track directory first so the write has a parent folder.
				tPackCacheFile.getParentFile().mkdirs();
				
				JallaTixFileUtility.writeStringToFile(tPackCacheFile, jsonObject.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Event type 2 marks this entry point; onWebClickAd uses 8, and handleDownload turns 8
		// into 9.
		params.put("eventtype", String.valueOf(2));
		
		// A missing or non-numeric "action" throws NumberFormatException out to the caller.
		// Unknown values match no case and do nothing; for example "action=3" reaches
		// makePhoneCall.
		int action = Integer.valueOf(params.get("action"));
		switch (action)
		{
			case 1:
				startAdActivity(params, false);
				break;
			case 2:
				handleDownload(params);
				break;
			case 3:
				makePhoneCall(params);
				break;
			case 4:
				openBrowser(params);
				break;
			case 5:
				sendSMS(params);
				break;
		}
	}
	
	@JavascriptInterface
	public final void deviceinfo(String userAgent)
	{
		// Message 1 carries the script string to the handler, which runs it on the ad view's
		// thread.
		Message message = new Message();
		message.obj = userAgent;
		message.what = 1;
		handler.sendMessage(message);
	}

	@JavascriptInterface
	public final void destoryJavascriptAgent()
	{
		// After this, every method that reaches context (screen size, dialogs, intents) would
		// dereference null.
		context = null;
	}

	@JavascriptInterface
	public final void onWebClickAd(String str)
	{
		// Unlike clickAd, this path writes no tracking file, uses startPhoneCall without the
		// configured tip dialog for action 3, and has no SMS case.
		if(listener!=null)
		{
			listener.onJallaTixAdViewClick(this);
		}
		
		HashMap<String, String> params = JallaTixURIUtility.parserURIQuery(str);
	
		params.put("eventtype", String.valueOf(8));
		
		int action = Integer.valueOf(params.get("action"));
		switch (action)
		{
			case 1:
				startAdActivity(params, false);
				break;
			case 2:
				handleDownload(params);
				break;
			case 3:
				startPhoneCall(params);
				break;
			case 4:
				openBrowser(params);
				break;
		}
	}
	@android.webkit.JavascriptInterface
	public final void clickVideo(String string)
	{
		String params = string;
		HashMap<String, String> hashMap = JallaTixURIUtility
				.parserURIQuery(params);
		hashMap.put("eventtype", String.valueOf(2));
		// Only action 1 continues, so for any other value the listener is not notified.
		int action = Integer.valueOf(hashMap.get("action"));
		if (action != 1)
		{
			return;
		}
		if (listener != null)
		{
			listener.onJallaTixAdViewClick(this);
		}
		// true selects the "vad" type extra for JallaTixActivity.
		startAdActivity(hashMap, true);
	}

	@android.webkit.JavascriptInterface
	public final void adtrack(String string)
	{
		try
		{
			String trackurl = string;
			List<String> trackUrlLst = JallaTixURIUtility
					.parserTrackURL(trackurl);
			// Each track URL is queued separately as a 2011 action on the track module; an
			// exception stops the loop but keeps URLs already queued.
			for (String tmpTrackUrl : trackUrlLst)
			{
				JallaTixAction tJallaTixAction = new JallaTixAction();
				tJallaTixAction.params.putString("trackUrl", tmpTrackUrl);
				JallaTixTrackModule.getInstance().pushJallaTixAction(
						2011, tJallaTixAction);
			}
		}
		catch (Exception Error)
		{

		}
	}

	@android.webkit.JavascriptInterface
	public final void setBackgroundColor(String color)
	{
		// Message 2 makes the handler set the window color on the ad view's thread.
		Message msg = handler.obtainMessage(2);
		msg.obj = color;
		handler.sendMessage(msg);

	}

	@android.webkit.JavascriptInterface
	public final void requestControl(String paramString)
	{
		try
		{
			// "0" marks the ad view state as -1 and "1" asks it for a new ad; other numbers do
			// nothing and non-numbers are only logged.
			int valstate = Integer.parseInt(paramString);
			switch (valstate)
			{
			case 0:
				// 暂停广告
				if (adView == null)
				{
					return;
				}
				adView.adViewState = -1;
				break;
			case 1:
				// 恢复广告
				if (adView != null)
				{
					adView.sendADRequest();
				}
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		
	}

	@android.webkit.JavascriptInterface
	public final int getScreenWidth()
	{
		// Width and height are the raw pixel sizes from the context's display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@android.webkit.JavascriptInterface
	public final int getScreenHeight()
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * May be null, as it is when built by AdWebView; handler messages are then dropped.
	 */
	private final JallaTixBaseAdView adView;
	/**
	 * Package-visible so AdWebView can write these fields directly; they act as fallbacks when a
	 * click query lacks the matching key.
	 */
	Context context;
	String customData;
	String adId;
	String adGroupId;
	String publisherId;
	String token;
	private final IJallaTixAdViewListener listener;

	private void startAdActivity(HashMap<String, String> params,
			boolean isVideo)
	{
		// Query values take priority over the agent's fields for Token, AdID and AdGroupID; for
		// example, a query without "adid" takes the adId field.
		JallaTixAction tJallaTixAction = new JallaTixAction();
		tJallaTixAction.params.putString("EventType", params.get("eventtype"));
		if (params.containsKey("token"))
		{
			tJallaTixAction.params.putString("Token", params.get("token"));
		}
		else
		{
			tJallaTixAction.params.putString("Token", token);
		}
		if (params.containsKey("adid"))
		{
			tJallaTixAction.params.putString("AdID", params.get("adid"));
		}
		else
		{
			tJallaTixAction.params.putString("AdID", adId);
		}
		if (params.containsKey("adgroupid"))
		{
			tJallaTixAction.params.putString("AdGroupID",	params.get("adgroupid"));
		}
		else
		{
			tJallaTixAction.params.putString("AdGroupID", adGroupId);
		}
		if (params.containsKey("tag"))
		{
			tJallaTixAction.params.putString("Tag", params.get("tag"));
		}
		if (customData != null)
		{
			tJallaTixAction.params.putString("CustomData", customData);
		}
		
		tJallaTixAction.params.putString("PublisherID", publisherId);
		
		if (params.containsKey("orientation"))
		{
			tJallaTixAction.params.putString("orientation", params.get("orientation"));
		}
		
		try
		{
			// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
			Intent intent = new Intent(context, JallaTixActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(isVideo)
			{
				intent.putExtra("type", "vad");
			}else
			{
				intent.putExtra("type", "ad");
			}
			if (params.containsKey("orientation"))
			{
				
				intent.putExtra("orientation", params.get("orientation"));
			}
			// The extras come straight from the query, so missing keys arrive as null here, unlike
			// the fallbacks used above.
			intent.putExtra("lpg", params.get("lpg"));
			intent.putExtra("adid", params.get("adid"));
			intent.putExtra("adgroupid", params.get("adgroupid"));
			intent.putExtra("token", params.get("token"));
			intent.putExtra("pid", publisherId);
			if(customData!=null)
			{
				intent.putExtra("customdata", customData);
			}
			
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// no activity to show the ad; ignored
		}
	}

	/**
	 * A Handler built with no looper binds to the looper of the thread that creates the agent.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0 && adView!=null)
			{
				adView.destoryAdView();
			}
			else if (msg.what == 1 && adView!=null)
			{
				String str = (String) msg.obj;
				adView.runJavascript(str);
			}
			else if (msg.what == 2 && adView!=null)
			{
				adView.setWindowColor((String) msg.obj);
			}
		}
	};
	private void handleDownload(HashMap<String, String> params)
	{
		// Missing keys default to "", so isAppInstalled and ComponentName always receive non-null
		// strings.
		String pack = "";
		if (params.containsKey("packagename"))
		{
			pack = params.get("packagename");
		}
		
		String activityName = "";
		if (params.containsKey("activityname"))
		{
			activityName = params.get("activityname");
		}
		
		String version = "";
		if (params.containsKey("version"))
		{
			version = params.get("version");
		}
		
		String tip = "";
		if (params.containsKey("tip"))
		{
			tip = params.get("tip");
		}
		
		
		// A web click (8) is reported as 9 once it becomes a download.
		if(params.get("eventtype").equals("8") || "8" == params.get("eventtype"))
		{
			params.put("eventtype", String.valueOf(9));
		}
		// If the package is installed with a matching version, its launcher activity is opened
		// instead of downloading; a launch failure returns without downloading.
		if (isAppInstalled(pack, version))
		{
			try
			{
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(pack, activityName));
				intent.setAction("android.intent.action.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory("android.intent.category.LAUNCHER");
				
				context.startActivity(intent);
				return;
			}
			catch (Exception e)
			{
				return;
			}
		}
		
		
		try
		{
			File dateiDir;
			File dateiSave;
			String savePath;	
        	String finalPath = Environment.getExternalStorageDirectory().getPath();
        	try
        	{
        		// NoSuchFieldError covers platforms without DIRECTORY_DOWNLOADS, which fall back
        		// to a literal "Download" folder.
        		dateiDir = new File(finalPath + "/" + Environment.DIRECTORY_DOWNLOADS +"/");
        	} catch(java.lang.NoSuchFieldError e)
        	{
        		dateiDir = new File(finalPath + "/Download/");
        	}

 			dateiDir.mkdirs();
			URL url = new URL(params.get("lpg"));
        	// The saved file is named after the last path segment of the "lpg" URL, e.g.
        	// ".../a/app.apk" gives "app.apk".
        	File fl = new File(url.getFile());
			try
			{
                savePath = finalPath + "/" + Environment.DIRECTORY_DOWNLOADS +"/" +fl.getName();
			} 
			catch(java.lang.NoSuchFieldError e)
			{
				savePath = finalPath + "/Download/"+fl.getName();
			}
			
        	dateiSave = new File(savePath);

			// A URL the APK service is already downloading only shows a toast.
			if(JallaTixApkService.downloadingUrls.contains(params.get("lpg")))
			{
				Toast.makeText(JallaTixAppInfo.appContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();
				return;
			}
			// An already-downloaded file triggers an install prompt; "yes" sends action 6 with the
			// local path to JallaTixApkService.
			if (dateiSave.exists())
			{
				AlertDialog.Builder builder;
				// Dialogs prefer the live poster activity registered for this ad view's hash code,
				// and fall back to the agent's context.
				JallaTixAdPosterActivity.ActivityHolder holder = JallaTixAdPosterActivity.activityHolders.get(adView.hashCode());
				if (holder != null && holder.activity != null && !holder.activity.isFinishing())
				{
					builder = new AlertDialog.Builder(holder.activity);
				}
				else
				{
					builder = new AlertDialog.Builder(this.context);
				}
				final String installPath = savePath;
				final AlertDialog dialog = builder.create();
				dialog.setTitle("提示");
				dialog.setMessage("软件已经下载，是否安装？");
		        dialog.setCancelable(true); 
		        
		        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"是", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) {
		            	Intent intent5 = new Intent(JallaTixAppInfo.appContext, JallaTixApkService.class);
		      			Bundle extras5 = new Bundle();
		      			extras5.putInt("action", 6);
		      			extras5.putString("lpg", installPath);
		      			intent5.putExtra("ExtraData", extras5);
		      			JallaTixAppInfo.appContext.startService(intent5);     			
		      			return;
		            } 
		          }); 
		        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,"否", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.cancel();
		            } 
		          });
		        dialog.show();
		        return;
			}
		} 
		catch (Exception e)
		{
			// Failures here, such as a malformed "lpg" URL, are logged and control falls through
			// to the tip or download step.
			e.printStackTrace();
		}
		
		// A non-empty tip is confirmed in a dialog before downloading; with no tip the download
		// starts at once.
		if(tip!="" && !"".equals(tip))
		{
			AlertDialog.Builder builder;
			JallaTixAdPosterActivity.ActivityHolder holder = JallaTixAdPosterActivity.activityHolders.get(adView.hashCode());
			if (holder != null && holder.activity != null && !holder.activity.isFinishing())
			{
				builder = new AlertDialog.Builder(holder.activity);
			}
			else
			{
				builder = new AlertDialog.Builder(this.context);
			}
			final AlertDialog dialog = builder.create();
			dialog.setTitle("提示");
			dialog.setMessage(tip);
	        dialog.setCancelable(true); 
	        
	        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int which) {
	    			// Confirming marks the event as 9 and builds the action with the same
	    			// query-over-field fallbacks as startAdActivity.
	    			params.put("eventtype", String.valueOf(9));
	    			
	            	JallaTixAction tJallaTixAction = new JallaTixAction();
	    			tJallaTixAction.params.putString("EventType", params.get("eventtype"));
	    			
	    			if (params.containsKey("token"))
	    			{
	    				tJallaTixAction.params.putString("Token", params.get("token"));
	    			}
	    			else
	    			{
	    				tJallaTixAction.params.putString("Token", token);
	    			}
	    			if (params.containsKey("adid"))
	    			{
	    				tJallaTixAction.params.putString("AdID", params.get("adid"));
	    			}
	    			else
	    			{
	    				tJallaTixAction.params.putString("AdID", adId);
	    			}
	    			if (params.containsKey("adgroupid"))
	    			{
	    				tJallaTixAction.params.putString("AdGroupID", params.get("adgroupid"));
	    			}
	    			else
	    			{
	    				tJallaTixAction.params.putString("AdGroupID", adGroupId);
	    			}
	    			if (params.containsKey("tag"))
	    			{
	    				tJallaTixAction.params.putString("Tag", params.get("tag"));
	    			}
	    			if (customData != null)
	    			{
	    				tJallaTixAction.params.putString("CustomData", customData);
	    			}
	    			
	    			tJallaTixAction.params.putString("PublisherID", publisherId);
	    			
	    			File sdcard = Environment.getExternalStorageDirectory();
	    			// Only proceeds when external storage both exists and is writable; otherwise
	    			// it shows a toast and returns.
	    			if (!(false != sdcard.exists() && false != sdcard.canWrite()))
	    			{
	    				Toast toast = Toast.makeText(
	    						context,
	    						"Can't find sdcard!",
	    						5);
	    				toast.show();
	    				
	    				return;
	    			}
	    			
	    			startDownloadService(params);
	            } 
	          }); 
	        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            } 
	          });
	        dialog.show();
	        return;
		}
		else
		{
			startDownloadService(params);
		}
	}
	
	private void startDownloadService(HashMap<String, String> params)
	{
		try
		{
			Intent intent = new Intent(context, JallaTixApkService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("action", 0);
			bundle.putString("lpg", params.get("lpg"));
			if (params.containsKey("name"))
			{
				bundle.putString("name", params.get("name"));
			}
			else
			{
				bundle.putString("name", new File(params.get("lpg")).getName());
			}
			if(params.containsKey("pack"))
			{
				bundle.putString("pack",params.get("pack"));
			}
			
			intent.putExtra("ExtraData", bundle);
			// Nothing starts once the context is cleared, and exceptions are only logged.
			if (context != null)
			{
				context.startService(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void openBrowser(HashMap<String, String> params)
	{
		try
		{
			Intent intent = new Intent();
			// Tries the stock browser component first; on ActivityNotFoundException a generic
			// ACTION_VIEW intent lets the system choose a handler.
			intent.setComponent(new ComponentName("com.android.browser",	"com.android.browser.BrowserActivity"));
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(params.get("lpg")));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			try
			{
				Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.get("lpg")));
				fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(fallbackIntent);
			}
			catch (Exception ex)
			{
				// no browser available; ignored
			}
		}
		catch (Exception e)
		{
			// browser not available; ignored
		}
	}

	private void makePhoneCall(HashMap<String, String> params)
	{
		// with call type 1 and a tip, the tip is confirmed before dialing
		int callType = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("calltype");
		String tips = params.get("tip");
		if(callType == 1)
		{
			if(!TextUtils.isEmpty(tips))
			{
				AlertDialog.Builder builder;
				JallaTixAdPosterActivity.ActivityHolder holder = JallaTixAdPosterActivity.activityHolders.get(adView.hashCode());
				if (holder != null && holder.activity != null && !holder.activity.isFinishing())
				{
					builder = new AlertDialog.Builder(holder.activity);
				}
				else
				{
					builder = new AlertDialog.Builder(this.context);
				}
				final AlertDialog dialog = builder.create();
				dialog.setMessage(tips);
				dialog.setCancelable(true); 
				
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						try
						{
							PackageManager pm = context.getPackageManager();
							int permission = pm.checkPermission(Manifest.permission.CALL_PHONE,JallaTixAppInfo.packageName);
							if(permission == PackageManager.PERMISSION_GRANTED )
							{
								Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
								phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(phoneIntent);
							}
							else
							{//拨号界面
								Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
								phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(phoneIntent);
							}
						}
						catch (Exception e)
						{
							// call could not be started; ignored
						}
					}
				});
				
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) {
					    dialog.cancel();
					} 
				});
				
				dialog.show();
			}else
			{
				try
				{
					PackageManager pm = context.getPackageManager();
					int permission = pm.checkPermission(Manifest.permission.CALL_PHONE,JallaTixAppInfo.packageName);
					if(permission == PackageManager.PERMISSION_GRANTED )
					{
						Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
						phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(phoneIntent);
					}
					else
					{//拨号界面
						Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
						phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(phoneIntent);
					}
				}
				catch (Exception e)
				{
					// call could not be started; ignored
				}
			}
		}else
		{
			try
			{
				PackageManager pm = context.getPackageManager();
				int permission = pm.checkPermission(Manifest.permission.CALL_PHONE,JallaTixAppInfo.packageName);
				if(permission == PackageManager.PERMISSION_GRANTED )
				{
					Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(phoneIntent);
				}
				else
				{//拨号界面
					Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(phoneIntent);
				}
			}
			catch (Exception e)
			{
				// call could not be started; ignored
			}
		}
	}

	/**
	 * Dials at once with the same CALL-or-DIAL choice as makePhoneCall, without consulting the
	 * call type or tip.
	 */
	private void startPhoneCall(HashMap<String, String> params)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			int permission = pm.checkPermission(Manifest.permission.CALL_PHONE,JallaTixAppInfo.packageName);
			if(permission == PackageManager.PERMISSION_GRANTED )
			{
				Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
			}
			else
			{//拨号界面
				Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse(params.get("lpg").replace("tel://", "tel:")));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
			}
		}
		catch (Exception e)
		{
			// call could not be started; ignored
		}
	}

	private void sendSMS(HashMap<String, String> params)
	{
		
		String smsContent = params.get("smscontent");
		
		Uri smsToUri;
		
		try
		{
			// With no "smsnumbers" key the URI stays "smsto:" with no recipient.
			smsToUri  = Uri.parse("smsto:");
			if (params.containsKey("smsnumbers"))
			{
				String smsNumbers = params.get("smsnumbers");
				smsToUri = Uri.parse("smsto://" + smsNumbers.replaceAll("\\|", ";"));
			}
		
		
			Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri );    
			intent.putExtra( "sms_body", smsContent );  
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Boolean isAppInstalled(String packname, String version)
	{
		boolean bool = false;
		try
		{
			// getPackageInfo throws for an absent package, which the catch turns into false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packname, 0);	
			// The || binds loosest, so the result is true whenever the installed versionName
			// equals the given version; an empty version against "1.2" gives false and leads to a
			// download.
			bool = ((packageInfo.packageName == packname ||packname.equals(packageInfo.packageName))
				   &&
				   packageInfo.versionName == version) || version.equals(packageInfo.versionName);

		}
		catch (Exception e)
		{
			bool = false;
		}

		return bool;
	}
}
