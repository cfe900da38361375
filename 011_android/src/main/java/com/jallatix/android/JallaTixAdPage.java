/*
 * Shows an ad landing page in a web view and sends links tapped on it to downloads, media players,
 * the dialer or a mail app. The constructor sets zoom, storage, cookie and geolocation options. It
 * copies the publisher, ad, group, token and optional custom-data extras from the launching Intent
 * into the base view, installs the inner client and loads the "lpg" URL. The client's
 * shouldOverrideUrlLoading chooses a path by URL scheme and, for http(s), by the file extension of
 * the path. Apk links go to JallaTixApkService, media links to an ACTION_VIEW activity, tel links
 * to ACTION_CALL or ACTION_DIAL, and mailto links to ACTION_SEND.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.net.URL;

class JallaTixAdPage extends JallaTixLPGWebView {
	/**
	 * Context for the AlertDialogs and call intents in the client; it is assigned before loadUrl,
	 * so it is set before any link can reach the client.
	 */
	Activity activity;
	JallaTixAdPage(Activity context, Intent intentParam) {
		super(context, null);
		
		this.getSettings().setSupportZoom(true);

		this.getSettings().setBuiltInZoomControls(true);
		this.setHorizontalScrollBarEnabled(true);
		this.setVerticalScrollBarEnabled(true);
		this.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		this.getSettings().setLoadsImagesAutomatically(true);
		
		this.getSettings().setUseWideViewPort(true);
		
		// Wide viewport lets the page's viewport meta tag set the layout width; with overview mode
		// off, the page is not zoomed out to fit that width on first load.
		this.getSettings().setLoadWithOverviewMode(false);
		
		this.getSettings().setSaveFormData(true);
		this.getSettings().setSavePassword(true);
		CookieManager.getInstance().setAcceptCookie(true);
		
		this.getSettings().setGeolocationEnabled(true);//定位权限，js才能获取定位
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setDatabaseEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		
		// getStringExtra returns null for a missing key, so absent pid, adid, adgroupid or token
		// extras reach the setters as null.
		this.setPublisherID(intentParam.getStringExtra("pid"));
		String adid = intentParam.getStringExtra("adid");
		this.setAdID(adid);
		String adGroupId = intentParam.getStringExtra("adgroupid");
		this.setAdGroupID(adGroupId);
		String token = intentParam.getStringExtra("token");
		this.setToken(token);
		// The custom-data setter is called only when the extra exists, so it never receives a null
		// from a missing key.
		if (intentParam.hasExtra("customdata"))
		{
			this.setCustomData(intentParam.getStringExtra("customdata"));
		}
		// Installed before loadUrl so that redirects and links from the first page already go
		// through the client below.
		this.setWebViewClient(new JallaTixLPGClient());
		this.activity=context;
		this.loadUrl(intentParam.getStringExtra("lpg"));
	}


	private class JallaTixLPGClient extends WebViewClient {
		/**
		 * Returns true when the link has been handled here, so the web view does not navigate.
		 * Media links, other http(s) files, unhandled schemes and any exception fall through to
		 * the default handling at the end. A URL without a scheme makes equalsIgnoreCase throw,
		 * and the catch below handles it the same way.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try{
			    	Uri tempUri = Uri.parse(url);
			    	String scheme = tempUri.getScheme();
			    	// 如果是http scheme的连接，
			    	if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")){
			    		URL temp = new URL(url);
			    		String path = temp.getPath();
			    		// The extension is the text after the last dot of the path: for
			    		// /files/app.apk it is apk. A path with no dot yields the whole path,
			    		// because lastIndexOf returns -1 and substring starts at 0. The
			    		// comparisons below are case-sensitive, so APK does not match.
			    		String extName = path.substring(path.lastIndexOf(".") + 1);
			    		if(extName.equals("apk")) {
						// 如果后缀名为apk，做文件下载任务
			    			// 检测是否有sdcard,
			    			File sdCard = Environment.getExternalStorageDirectory();
			    			// If the external storage directory is missing, the user gets a toast
			    			// and the link is consumed without a download.
			    			if(!sdCard.exists()){
			    				Toast toast = Toast.makeText(JallaTixAppInfo.appContext, "Can't find sdcard!", 5);
			                    toast.show();
			                    return true;
			    			}
							
							File tempFile = null;		
							
							// Reading Environment.DIRECTORY_DOWNLOADS inside a try means a
							// NoSuchFieldError, thrown where the platform lacks that constant,
							// falls back to the literal Download folder.
							try {
								tempFile = new File(sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
							} catch (NoSuchFieldError e) {
								tempFile = new File(sdCard.getPath() + "/" + "Download/");
							}
							
			    			// Creates the folder and any missing parents; the boolean result is
			    			// not checked.
			    			tempFile.mkdirs();
							
							// Only the last segment of URL.getFile() becomes the local file name.
							// getFile keeps any query string, so /dl/app.apk?v=2 gives
							// app.apk?v=2.
							File target = new File(temp.getFile());
							
							String targetPath = null;
							
							try {
								targetPath = sdCard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + target.getName();
							} catch (NoSuchFieldError e) {
								targetPath = sdCard.getPath() + "/" + "Download/" + target.getName();
							}
						
			    			tempFile = new File(targetPath);
							// 第一：检测是不是正在下载
							if (JallaTixApkService.downloadingSet.contains(url)) {
								Toast.makeText(JallaTixAppInfo.appContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();
								return true;
							}
			    			// 第二：检测同名文件是否存在，如果存在，询问是否安装
			    			if(tempFile.exists()){
								// Final copy of the path, so the anonymous listener below can read
								// it.
								final String apkPath = targetPath;
			    				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    				final AlertDialog downdialog = builder.create();//创建一个Dialog对象
			    				downdialog.setTitle("提示");
			    				downdialog.setMessage("软件已经下载，是否安装？");
			    				downdialog.setCancelable(true);//对话框可取消
			    				downdialog.setButton(DialogInterface.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener(){
			    					public void onClick(DialogInterface dialog, int which) {
			        				//安装已下载的apk
			                            Intent intent = new Intent(JallaTixAppInfo.appContext, JallaTixApkService.class);
			                            Bundle bundle = new Bundle();
			                            // The service reads its arguments from a Bundle under
			                            // ExtraData. Here "lpg" carries the local file path, not
			                            // the remote URL used by the download request below.
			                            bundle.putInt("action", 6);
			                            bundle.putString("lpg", apkPath);
			                            intent.putExtra("ExtraData", bundle);
			                            JallaTixAppInfo.appContext.startService(intent);
			    					}
			    				});
				    			downdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener(){
				    				public void onClick(DialogInterface dialog, int which){
				    					downdialog.cancel();
				    				}
				    			});
				    			downdialog.show();
			    				return true;
			    			}
							//启动下载
							Intent intent = new Intent(JallaTixAppInfo.appContext, JallaTixApkService.class);
							Bundle bundle = new Bundle();
							bundle.putInt("action", 0);
							bundle.putString("lpg", url);
							bundle.putString("name", target.getName());
							intent.putExtra("ExtraData", bundle);
							JallaTixAppInfo.appContext.startService(intent);
							return true;
			    		}else if(extName.equals("3gp") || extName.equals("mp3") || extName.equals("mp4") || extName.equals("mpeg") || extName.equals("wav")) {
			    			String type = JallaTixHtmlUtility.getMIMEType(url);
			    			Intent intent = new Intent(Intent.ACTION_VIEW);
			    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			intent.setDataAndType(Uri.parse(url), type);
			    			// An ActivityNotFoundException, raised when no installed app handles
			    			// the MIME type, is swallowed. Nothing starts when appContext is null.
			    			try {
			    				if (JallaTixAppInfo.appContext != null) {
			    					JallaTixAppInfo.appContext.startActivity(intent);
			    				}
			    			}catch(ActivityNotFoundException e) {}
			    		}
			    	} else if (scheme.equalsIgnoreCase("tel")){
			    		// The configured calltype is unboxed to int. A value of 1 goes through the
			    		// tip check, and any other value calls or dials straight away in the else
			    		// branch.
			    		int callType = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("calltype");
			    		// tip holds the whole tel URL; in the dialog branch it is also shown as
			    		// the message.
			    		final String tip = url;
			    		if (callType == 1){
				    		if (TextUtils.isEmpty(tip)){
				    			// 没有弹出信息，直接打电话
				    			try {
				    		        PackageManager pManager=activity.getPackageManager();
				    		        // 检查
				    		        int flag=pManager.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
				    		        if (flag == PackageManager.PERMISSION_GRANTED){
				    		        	// 拨号方式
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tip.replace("tel://", "tel:")));
		    	        				// NEW_TASK lets the intent start even when the given
		    	        				// context is not showing an activity.
		    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	        				activity.startActivity(intent);
				    		        }else{
				    		        	// 拨服务方式
				    		        	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tip.replace("tel://", "tel:"))); 
		    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	        				activity.startActivity(intent);
				    		        }	
				    			}catch(Exception e){
				    				// Any failure to start the call is only logged; the link is
				    				// still consumed below.
				    				JallaTixLog.e(getClass(), e.getMessage());
				    			}
				    			return true;
				    		}else{
				    			// 有信息弹出框
				    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    				final AlertDialog dialog = builder.create();//创建一个Dialog对象
			    				dialog.setMessage(tip);
			    				dialog.setCancelable(true);//对话框可取消
			    				// 是
			    				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
			    					public void onClick(DialogInterface dialog, int which) {
			    						try {
						    		        PackageManager pManager=activity.getPackageManager();
						    		        // 检查
						    		        int flag=pManager.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
						    		        if (flag == PackageManager.PERMISSION_GRANTED){
						    		        	// 拨号方式
						    		        	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tip.replace("tel://", "tel:")));
				    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	        				activity.startActivity(intent);
						    		        }else{
						    		        	// 拨服务方式
						    		        	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tip.replace("tel://", "tel:"))); 
				    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	        				activity.startActivity(intent);
						    		        }
			    						}catch(Exception e){
			    							JallaTixLog.e(getClass(), e.getMessage());
			    						}
			    					}
			    				});
			    				// 否
				    			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
				    				public void onClick(DialogInterface dialog, int which){
				    					dialog.cancel();
				    				}
				    			});
				    			dialog.show();
				    			return true;
				    		}
			    		}else{
		    				// Same call or dial choice as the branches above, run without any
		    				// prompt.
		    				try {
			    		        PackageManager pManager=activity.getPackageManager();
			    		        // 检查
			    		        int flag=pManager.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
			    		        if (flag == PackageManager.PERMISSION_GRANTED){
			    		        	// 拨号方式
		    						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tip.replace("tel://", "tel:")));
	    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	        				activity.startActivity(intent);
			    		        }else{
			    		        	// 拨服务方式
			    		        	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tip.replace("tel://", "tel:"))); 
	    	        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	        				activity.startActivity(intent);
			    		        }
		    				}catch(Exception e){
		    					JallaTixLog.e(getClass(), e.getMessage());
		    				}
		    				return true;
			    		}
			    	} else if (scheme.equalsIgnoreCase("mailto")) {
	                    // setType below clears the data URI given here, so the recipient reaches
	                    // the mail app only through EXTRA_EMAIL.
	                    Intent sendIntent=new Intent(Intent.ACTION_SEND,tempUri); 
	                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	                    sendIntent.setType("message/rfc822"); 
	                    // MailTo.parse splits off any query such as a subject, and getTo returns
	                    // just the recipient part of the URL.
	                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });
	                            
			            try
			            {
			            	// With no appContext nothing is started, but the link is still
			            	// consumed.
			            	if (JallaTixAppInfo.appContext != null)
			            	{
			            		JallaTixAppInfo.appContext.startActivity(sendIntent);  
			            	}
			            }     
			            catch(ActivityNotFoundException ae) 
			            { 
			                ae.printStackTrace();
			            } 
			            return true;
			    	}
			    	
		    } catch(Exception e) {
		    	e.printStackTrace();
		    }
		    // Default WebViewClient handling for links not consumed above, including the media
		    // case.
		    return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
