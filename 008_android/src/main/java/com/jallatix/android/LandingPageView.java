/*
 * A WebView that shows an ad landing page. It enables zoom, cookies, storage and geolocation,
 * copies the pid, adid, adgroupid, token and optional customdata extras from the intent, and loads
 * the "lpg" URL. LandingPageClient intercepts navigation: http(s) links to .apk files go to the
 * download manager, media files open in a viewer, tel: links dial or call, and mailto: links open
 * a send intent. Anything else gets the default handling.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URL;

final class LandingPageView extends AdBrowserView {

	/**
	 * Used by the client for the package manager, the confirmation dialog and starting call
	 * intents.
	 */
	Activity activity;
	
	LandingPageView(Activity context, Intent intent) {
		super(context, null);
		this.getSettings().setSupportZoom(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.setHorizontalScrollBarEnabled(true);
		this.setVerticalScrollBarEnabled(true);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		this.getSettings().setLoadsImagesAutomatically(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(false);		
        this.getSettings().setSaveFormData(true);
        this.getSettings().setSavePassword(true);
        CookieManager.getInstance().setAcceptCookie(true);
        this.getSettings().setGeolocationEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setDatabaseEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		setPid(intent.getStringExtra("pid"));
		setAdId(intent.getStringExtra("adid"));
		setAdGroupId(intent.getStringExtra("adgroupid"));
		setToken(intent.getStringExtra("token"));
		// customdata is only set when the extra exists; otherwise the inherited value is left
		// alone.
		if(intent.hasExtra("customdata")) {
			setCustomData(intent.getStringExtra("customdata"));
		}
		// The client is installed before loading, so redirects from the first page already pass
		// through it.
		setWebViewClient(new LandingPageClient());
		activity = context;
	    loadUrl(intent.getStringExtra("lpg"));
	}
	
	private final class LandingPageClient extends WebViewClient {		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {				
			try {
				Uri uri = Uri.parse(url);				
				String schema = uri.getScheme();
				if(schema.equalsIgnoreCase("http") || schema.equalsIgnoreCase("https")) {
					URL o = new URL(url);
					String filepath = o.getPath();
					// The extension is the text after the last dot of the path, matched
					// case-sensitively. For example, "/files/game.apk" gives "apk". With no dot,
					// lastIndexOf gives -1 + 1 = 0, so the whole path is compared.
					String fileend = filepath.substring((filepath.lastIndexOf(".") + 1));
					if(fileend.equals("apk")) {
						boolean externalStorageExist = true;
						// Without an external storage dir, only a toast is shown. Either way true
						// is returned, so the page never navigates to the file.
						if(false == Environment.getExternalStorageDirectory().exists()) {
							externalStorageExist = false;
						}
						if(false == externalStorageExist) {
							Toast.makeText(JallaTixAppInfo.appContext, "无法下载，请检查您的SD卡！", Toast.LENGTH_LONG).show();
						}
						else {
							JallaTixDownloadManager.getInstance().downloadApk(url, null, null);
						}
						return true;
					}
					else if(fileend.equals("3gp") || fileend.equals("mp3") || fileend.equals("mp4") ||
							fileend.equals("mpeg") || fileend.equals("wav")) {
						// There is no return in this branch, so after starting the viewer the
						// method still ends with the default result.
						String mimeType = JallaTixHtmlUtility.getMimeType(url);
						Intent intent = new Intent("android.intent.action.VIEW");
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.setDataAndType(Uri.parse(url), mimeType);
				        try {
				        	if(JallaTixAppInfo.appContext != null) {
					            JallaTixAppInfo.appContext.startActivity(intent);
				        	}
				        }
				        catch(ActivityNotFoundException exception) {
				        }
					}
				}
				else if (schema.equalsIgnoreCase("tel")) {
					// With calltype 1, an empty URL goes straight to calling and a non-empty one
					// first shows a confirmation dialog with the URL. Any other calltype calls
					// straight away. A missing config value would throw when unboxed, which the
					// outer catch absorbs.
					Integer calltype = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("calltype");
    				final String telUrl = url;
    				if (calltype.intValue() == 1) {
    					if (TextUtils.isEmpty(telUrl)) {
	    					try {
	    						PackageManager pm = activity.getPackageManager();
	    						int permission = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
	    						if (permission == PackageManager.PERMISSION_GRANTED) {
	    							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUrl.replace("tel://", "tel:")));
	    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    							activity.startActivity(intent);
	    						}
	    						else {
	    							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl.replace("tel://", "tel:")));
	    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    							activity.startActivity(intent);
	    						}
	                		} 
	    		    		catch (Exception e) {
	    		    			Logger.log(getClass(), e.getMessage());
	    		    		}
    					}
    					else { 
	    					// The call runs only from the OK button; Cancel or back dismisses the
	    					// dialog without calling.
	    					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    					final AlertDialog dialog = builder.create();  
	    					dialog.setMessage(telUrl);
	    					dialog.setCancelable(true);
	    					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int which) {
	    							try {
	    								PackageManager pm = activity.getPackageManager();
	    								int permission = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
	    								if (permission == PackageManager.PERMISSION_GRANTED) {
	    									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUrl.replace("tel://", "tel:")));
	    									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    									activity.startActivity(intent);
	    								}
	    								else {
	    									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl.replace("tel://", "tel:")));
	    									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    									activity.startActivity(intent);
	    								}
	    		            		} 
	    			        		catch (Exception e) {
	    			        			Logger.log(getClass(), e.getMessage());
	    			        		}
	    						}
	    					});
	    					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.cancel(); 
	    						}
	    					});
	    					dialog.show();
    					}
    				}
    				else {
    					try {
    						PackageManager pm = activity.getPackageManager();
    						int permission = pm.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
    						if (permission == PackageManager.PERMISSION_GRANTED) {
    							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUrl.replace("tel://", "tel:")));
    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							activity.startActivity(intent);
    						}
    						else {
    							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl.replace("tel://", "tel:")));
    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							activity.startActivity(intent);
    						}
                		} 
    		    		catch (Exception e) {
    		    			Logger.log(getClass(), e.getMessage());
    		    		}
    				}
    				// tel links are always consumed, whichever path was taken.
    				return true;
				}
				else if(schema.equalsIgnoreCase("mailto")) {
					Intent intent = new Intent(Intent.ACTION_SEND, uri);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setType("message/rfc822");
	                // Recipients are the part before any '?', split on commas. For example,
	                // "mailto:a,b?subject=Hi" gives ["a","b"], and the query is not copied into
	                // extras.
	                String to = uri.getSchemeSpecificPart();
	                if(to != null && to.indexOf('?') >= 0) {
	                	to = to.substring(0, to.indexOf('?'));
	                }
	                if(!TextUtils.isEmpty(to)) {
	                	intent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
	                }
	                try {
	                	if(JallaTixAppInfo.appContext != null) {
	                		JallaTixAppInfo.appContext.startActivity(intent);
	                	}
	                }
		            catch(ActivityNotFoundException exception) {
		            	exception.printStackTrace();
		            }
					return true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			} 			
			// Reached by schemes not handled above, by http(s) links that are neither apk nor
			// media, after the media branch, and after any caught exception.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}	
}
