/*
 * A WebView that loads an ad landing page from Intent extras and handles the links tapped in it.
 * For http and https, a path ending in apk goes to JallaTixApkService, either to download it or,
 * if the file already exists, to install it after the user confirms. Audio and video extensions
 * open in an outside viewer. For tel links, a configuration value decides whether the app calls or
 * dials at once or first asks for confirmation; mailto links open an email send intent. The
 * constructor copies the ad identifiers from the Intent, installs the client and sets the activity
 * before loading the page.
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
	 * Host activity that the client uses for dialogs, the package manager and call intents; it is
	 * assigned in the constructor before the first load.
	 */
	Activity activity;
	/**
	 * Returns true when it handles a URL itself. Anything it does not handle, including any
	 * exception raised in the try block (printed, then ignored), goes to the default WebViewClient
	 * handling at the end.
	 */
	private class JallaTixLPGClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try
			{
				Uri tempUri = Uri.parse(url);
				String scheme=tempUri.getScheme();
				if (scheme.equalsIgnoreCase("http")
						|| scheme.equalsIgnoreCase("https"))
				{
					URL temp = new URL(url);
					String path = temp.getPath();
					// The extension is the text after the last dot of the path, so
					// "/files/game.apk" gives "apk". If the path has no dot, lastIndexOf gives -1
					// and the whole path is used, for example "/page", which matches no case. The
					// comparisons below are case-sensitive.
					String extName=path.substring(path.lastIndexOf(".") + 1);
					if(extName.equals("apk"))
					{
						File sdCard = Environment.getExternalStorageDirectory();
						// Without an external storage root, a toast is shown and the link is
						// consumed so the WebView does not navigate.
						if(false == sdCard.exists()){
							Toast toast = Toast.makeText(JallaTixAppInfo.appContext, "Can't find sdcard!", 5);
							toast.show();
							return true;
						}
						
						File tempFile=null;
						
						// DIRECTORY_DOWNLOADS is missing on older platforms
						try
						{
							// Reading Environment.DIRECTORY_DOWNLOADS raises NoSuchFieldError
							// where the field is absent; the literal "Download" directory is used
							// instead.
							tempFile = new File(sdCard.getPath() + "/"+ Environment.DIRECTORY_DOWNLOADS+"/");
						}
						catch(NoSuchFieldError nsfe)
						{
							tempFile = new File(sdCard.getPath() + "/"+ "Download/");
						}
						
						// Creates the download directory so the service has somewhere to write;
						// the result of mkdirs is not checked.
						tempFile.mkdirs();
						
						// Only the last path segment is used, for example "/a/b/game.apk" gives
						// "game.apk", and it names the local file.
						File target =new File(path);
						
						
						String targetPath=null;
						
						try
						{
							targetPath=sdCard.getPath() + "/"+ Environment.DIRECTORY_DOWNLOADS+"/"+target.getName();
						}
						catch(NoSuchFieldError nsfe)
						{
							targetPath=sdCard.getPath() + "/"+ "Download/"+target.getName();
						}
						
						tempFile = new File(targetPath);
						// downloadingSet holds the URLs that are downloading now, so a second tap
						// on the same URL only shows a toast.
						if (JallaTixApkService.downloadingSet.contains(url)) {
							Toast.makeText(JallaTixAppInfo.appContext, "程序正在下载中，无需重复下载，请等待...", Toast.LENGTH_SHORT).show();
							return true;
						 }
						// An existing file with the same name counts as already downloaded,
						// whatever URL it came from, and the user is offered an install instead of
						// a new download.
						if(tempFile.exists())
						{
							final String apkPath=targetPath;
							
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							final AlertDialog downdialog = builder.create();
							downdialog.setTitle("提示");
							downdialog.setMessage("软件已经下载，是否安装？");
							downdialog.setCancelable(true);
							downdialog.setButton(AlertDialog.BUTTON_POSITIVE,
												"是",
												new DialogInterface.OnClickListener(){
													public void onClick(
															DialogInterface intf,
															int id) {
														// Yes sends action 6 with the local file path under
														// "lpg", wrapped in the "ExtraData" bundle that the
														// service reads.
														Intent intent = new Intent(JallaTixAppInfo.appContext,JallaTixApkService.class);
														Bundle bundle=new Bundle();
														bundle.putInt("action", 6);
														bundle.putString("lpg", apkPath);
														intent.putExtra("ExtraData", bundle);
														JallaTixAppInfo.appContext.startService(intent);
													}
												}
										);
							downdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// No only closes the dialog; the link stays
														// consumed.
														downdialog.cancel();
													}
												}
										);	



							downdialog.show();
							
							return true;
						}
						
						// With no file on disk, the service is started with action 0, the remote
						// URL and the file name, and the WebView stays on the current page.
						Intent intent = new Intent(JallaTixAppInfo.appContext,JallaTixApkService.class);
						Bundle bundle=new Bundle();
						bundle.putInt("action", 0);
						bundle.putString("lpg", url);
						bundle.putString("name", target.getName());
						intent.putExtra("ExtraData", bundle);
						JallaTixAppInfo.appContext.startService(intent);
						
						return true;
					}
					else if(extName.equals("3gp")
							||extName.equals("mp3")
							||extName.equals("mp4")
							||extName.equals("mpeg")
							||extName.equals("wav")
							)
					{
						// Media links get a MIME type taken from the URL and an ACTION_VIEW
						// intent. FLAG_ACTIVITY_NEW_TASK is needed because the intent is started
						// from the application context, not an activity. A missing handler is
						// ignored and the link is still consumed.
						String type=JallaTixHtmlUtility.getMIMEType(url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse(url), type);
						try {
					          if (JallaTixAppInfo.appContext != null) 
					        	  JallaTixAppInfo.appContext.startActivity(intent);
				        } catch (ActivityNotFoundException ae) {
				        }
						return true;
					}
				}
				else if (scheme.equalsIgnoreCase("tel"))
				{
					int calltype = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("calltype");
					final String tip=url;
					// Only calltype 1 picks between an immediate call and a confirmation dialog;
					// every other value goes straight to the call code after this block.
					if(calltype==1)
					{
						if(TextUtils.isEmpty(tip))
						{
							try
							{
								PackageManager pckMan = activity.getPackageManager();
								int permission = pckMan.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
								if(permission==PackageManager.PERMISSION_GRANTED)
								{
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tip.replace("tel://", "tel:")));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
									return true;
								}
								else
								{
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tip.replace("tel://", "tel:")));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
									return true;
								}
							}
							catch(Exception e1)
							{
								JallaTixLog.e(getClass(), e1.getMessage());
								return true;
							}
						}
						else
						{
							// The dialog shows the raw URL and returns true at once; the call or
							// dial happens only when OK is pressed, with the same permission
							// choice, and Cancel closes it.
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							final AlertDialog dialog = builder.create();
							dialog.setMessage(tip);
							dialog.setCancelable(true);
							dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface arg0, int arg1) {
									try
									{
										PackageManager pckMan = activity.getPackageManager();
										int permission = pckMan.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
										if(permission==PackageManager.PERMISSION_GRANTED)
										{
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tip.replace("tel://", "tel:")));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activity.startActivity(intent);
										}
										else
										{
											final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tip.replace("tel://", "tel:")));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activity.startActivity(intent);
										}
									}
									catch(Exception e1)
									{
										// A failure when the button is pressed is only logged.
										JallaTixLog.e(getClass(), e1.getMessage());
									}
								}
							});
							dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									dialog.cancel();
								}
							});
							dialog.show();
							return true;
						}
					}
					// The direct path for any calltype other than 1: it calls or dials with no
					// prompt and consumes the link even if starting the activity fails.
					try
					{
						PackageManager pckMan = activity.getPackageManager();
						int permission = pckMan.checkPermission("android.permission.CALL_PHONE", JallaTixAppInfo.packageName);
						if(permission==PackageManager.PERMISSION_GRANTED)
						{
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tip.replace("tel://", "tel:")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							return true;
						}
						else
						{
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tip.replace("tel://", "tel:")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							return true;
						}
					}
					catch(Exception e1)
					{
						JallaTixLog.e(getClass(), e1.getMessage());
						return true;
					}
				}
				else if (scheme.equalsIgnoreCase("mailto"))
				{
					// ACTION_SEND with the message/rfc822 type targets email apps, and the
					// recipient is taken from the mailto URL by MailTo.parse.
					Intent intent = new Intent(Intent.ACTION_SEND, tempUri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });
					try {
						if (JallaTixAppInfo.appContext != null)
			                JallaTixAppInfo.appContext.startActivity(intent);
			        } catch (ActivityNotFoundException ae) {
			        	ae.printStackTrace();
			        }
			        return true;
				}
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			} 
			// Reached for other schemes, other http extensions and any exception caught above.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	}
	/**
	 * Reads the extras "pid", "adid", "adgroupid", "token", the optional "customdata" and "lpg",
	 * the landing page URL that is loaded last.
	 */
	JallaTixAdPage(Activity c, Intent it) {
		super(c, null);
		getSettings().setSupportZoom(true);// 可以缩放
		 getSettings().setBuiltInZoomControls(true);
		 setHorizontalScrollBarEnabled(true);// 显示水平滚动条
		 setVerticalScrollBarEnabled(true);// 显示垂直滚动条
		getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
		getSettings().setLoadsImagesAutomatically(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(false);
		getSettings().setSaveFormData(true);
		getSettings().setSavePassword(true);
		// 启动Cookie 以便于浏览内容可以保存记录表单信息       	
		CookieManager.getInstance().setAcceptCookie(true);
		getSettings().setGeolocationEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setDatabaseEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setPublisherID(it.getStringExtra("pid"));
		String aid = it.getStringExtra("adid");
		setAdID(aid);
		String gid = it.getStringExtra("adgroupid");
		setAdGroupID(gid);
		String token = it.getStringExtra("token");
		setToken(token);
		if(it.hasExtra("customdata")){
			setCustomData(it.getStringExtra("customdata"));
		}
        // The client and the activity are both set before loadUrl, so the first page's links are
        // already routed through the client.
        setWebViewClient(new JallaTixLPGClient());
        this.activity=c;
        loadUrl(it.getStringExtra("lpg"));
	}
}
