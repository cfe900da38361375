/*
 * Bridges named actions from web pages to native Android work: managing web view containers,
 * opening mail, SMS, the dialer, other apps and the browser, taking screenshots, reading and
 * writing contacts, camera preview and capture, audio recording, vibration, sound playback and
 * user messages. The execute method compares the action name along one if-else chain. Each branch
 * parses the input as a JSON object or a positional JSON array, resolves a Context through
 * getContext, does its work and answers through the callback context. Private helpers build
 * contact batches, apply style keys to a web view builder and compose SMS intents. One MediaPlayer
 * is kept from init to destroy, and two recording fields carry state between captureAudio calls.
 */
package com.cydenia.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cydenia.AppPaths;
import com.cydenia.CameraActivity;
import com.cydenia.CameraPreviewView;
import com.cydenia.CameraViewRegistry;
import com.cydenia.DeviceInfo;
import com.cydenia.DraggableWebView;
import com.cydenia.DraggableWebView.WebViewBuilder;
import com.cydenia.PageNavigator;
import com.cydenia.SpectrumRecorder;
import com.cydenia.util.CollectionUtil;
import com.cydenia.util.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridgePlugin extends Plugin {
	/**
	 * Player shared by every playSound call. destroy releases it and sets it to null, and
	 * playSound creates a new one if it finds null.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Start time in milliseconds of the last accepted recording. The initial -1 lets the first
	 * captureAudio call pass the throttle check: currentTime + 1 <= 0 is false.
	 */
	private long recordTime = -1;
	/**
	 * Length in seconds of the last accepted recording. With recordTime it blocks new recordings
	 * until that time has passed. Example: length 5 accepted at 10000 ms; a call at 14000 gives
	 * 4000 <= 5000 and is rejected, while a call at 15001 is accepted.
	 */
	private int recordLong = 0;

	@Override
	public void init(Context context) {
		super.init(context);
		// playSound also recreates the player if it is null, so this instance is only the first
		// one used.
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public boolean isExecuteInMainThread() {
		// Returns true for this plugin. Many branches create dialogs, toasts and views, or add
		// views to the hierarchy, which Android permits only on the UI thread.
		return true;
	}

	/**
	 * Prefers the context PageNavigator keeps for the web view id. Otherwise it takes the context
	 * of the web view that belongs to the builder looked up by the app id, not by the web view id.
	 */
	private static Context getContext(String appId, String webViewId) {
		Context context = null;
		if (PageNavigator.hasContext(webViewId)) {
			context = PageNavigator.getContext(webViewId);
		} else {
			DraggableWebView webView = PageNavigator.getBuilder(appId).getWebView();
			context = webView.getContext();
		}
		return context;
	}

	@Override
	public void execute(final String actionName, String inputData,
			final CydeNiaCallbackContext callbackContext) {

		// Any Exception in a branch, whether a missing JSON key, a null lookup or a bad cast, ends
		// in the catch below as STATUS_ERROR. No Exception leaves execute.
		try {
			if ("createWebView".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				String webViewId = params.getString("webViewId");
				// Duplicate ids are refused before a builder is created, so an existing container
				// is never replaced or restyled here.
				if (PageNavigator.existsWebView(webViewId)) {
					callbackContext.sendStatus(STATUS_INSTANTIATION_ERROR);
					return;
				}
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));
				WebViewBuilder webViewBuilder = PageNavigator.createBuilder(
						params.getString("webViewId"), params.getInt("mode"));//创建webview容器，并获暂临Builder
				// The style goes onto the builder before any build call, so a view built right
				// away starts with the requested frame, colors and toolbar.
				applyWebViewStyle(webViewBuilder, params);
				if (params.getInt("mode") == 0) {// 模式为 0 时立即创建 WebView
					webViewBuilder.build(context);
				}
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openWebView".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				String webViewId = params.getString("webViewId");
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));
				PageNavigator.openWebView(context,
						webViewId);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("closeWebView".equals(actionName)) {
				// closeWebView and removeWebView both read the id from element 0 of an array. They
				// differ only in which PageNavigator call they make.
				JSONArray params = new JSONArray(inputData);
				String webViewId = params.getString(0);
				PageNavigator
						.closeWebView(webViewId);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("removeWebView".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				String webViewId = params.getString(0);
				PageNavigator.removeWebView(webViewId);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("existWebView".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				String webViewId = params.getString(0);
				boolean isExist = PageNavigator.existsWebView(webViewId);
				callbackContext.sendResult(1,
						isExist);
			} else if ("loadWebView".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				String webViewId = params.getString("webViewId");
				WebViewBuilder webViewBuilder = PageNavigator
						.getBuilder(webViewId);
				// A null builder means no container is registered for the id, and that is answered
				// with STATUS_FAIL instead of an error.
				if (webViewBuilder != null) {
					boolean onLoadedCallback = params
							.optBoolean("loadedCallback");
					webViewBuilder.setCallback(onLoadedCallback, callbackContext);
					webViewBuilder.setUrl(params.getString("url"));

					// Without loadedCallback the call is answered once. With it, the callback
					// stays open after this immediate OK, so the same callback context handed to
					// the builder above can be used again.
					if (!onLoadedCallback) {
						callbackContext.sendStatus(STATUS_OK);
					} else {
						callbackContext.sendStatusKeepCallback(STATUS_OK, true);
					}
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("notice".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				DraggableWebView webView = PageNavigator.findWebView(params
						.getString("webViewId"));
				if (webView != null) {
					// The message is run in the target page as a javascript: URL. It is sent
					// unescaped, so it must already be complete script text.
					webView.loadUrl("javascript:" + params.getString("message"));

					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("sendNotice".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				// Element 0 is the event name and element 1 must be a JSON object, or
				// getJSONObject throws and the caller gets STATUS_ERROR.
				EventBus.getInstance().post(params.getString(0),
						params.getJSONObject(1));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("setWebViewStyle".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				WebViewBuilder webViewBuilder = PageNavigator
						.getBuilder(params.getString("webViewId"));
				if (webViewBuilder != null) {
					params.remove("mode");
					applyWebViewStyle(webViewBuilder, params);
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("openMail".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));

				// The message/rfc822 type restricts the choice to mail handlers. The receivers, cc
				// and bcc keys must all be present, and an empty list becomes a null extra because
				// parseStringArray returns null for it.
				Intent email = new Intent(Intent.ACTION_SEND);
				// FLAG_ACTIVITY_NEW_TASK is needed because the resolved context may be something
				// other than an Activity, and Android requires this flag to start an activity from
				// such a context.
				email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL,
						parseStringArray(params.getJSONArray("receivers")));
				email.putExtra(Intent.EXTRA_CC,
						parseStringArray(params.getJSONArray("cc")));
				email.putExtra(Intent.EXTRA_BCC,
						parseStringArray(params.getJSONArray("bcc")));
				email.putExtra(Intent.EXTRA_SUBJECT,
						params.getString("subject"));
				email.putExtra(Intent.EXTRA_TEXT, params.getString("content"));
				context.startActivity(email);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openSMS".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));
				sendSms(context, params);
				callbackContext.sendStatus(STATUS_OK);

			} else if ("call".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));
				PackageManager localPackageManager = context
						.getPackageManager();
				Intent call = null;
				// checkPermission returns 0 (PERMISSION_GRANTED) when the package holds
				// CALL_PHONE. Then the number is called directly; otherwise the dialer opens with
				// the number filled in for the user to confirm.
				if (localPackageManager.checkPermission(
						"android.permission.CALL_PHONE", AppPaths.packageName) == 0) {
					call = new Intent("android.intent.action.CALL");
				} else {
					call = new Intent(Intent.ACTION_DIAL);
				}
				Uri uri = Uri.parse("tel:" + params.getString("telNumber"));
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				call.setData(uri);
				context.startActivity(call);
				callbackContext.sendStatus(STATUS_OK);

			} else if ("openApp".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(1));
				// Element 0 is the package name and element 1 the web view id. If the package has
				// no launch intent, getLaunchIntentForPackage returns null, the next line throws,
				// and the caller gets STATUS_ERROR.
				String packageName = params.getString(0);
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				callbackContext.sendStatus(STATUS_OK);
			} else if ("openInBrowser".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(1));
				String url = params.getString(0);
				if (!url.contains("http://") && !url.contains("https://")) {
					url = "http://" + url;
				}
				Uri uri = Uri.parse(url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				// The stock browser activity is tried first by explicit component. If it is not
				// installed, the component is cleared and the system picks any app that handles
				// ACTION_VIEW for the URL.
				intent.setComponent(new ComponentName("com.android.browser",
						"com.android.browser.BrowserActivity"));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setComponent(null);
					context.startActivity(intent);
				}

				callbackContext.sendStatus(STATUS_OK);
			} else if ("screenCapture".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));

				// The resolved context must be an Activity. Any other context throws
				// ClassCastException, which the caller sees as STATUS_ERROR.
				Activity activity = (Activity) context;
				View view = activity.getWindow().getDecorView();
				// The drawing cache holds the whole window, and frame crops it. createBitmap
				// throws if the rectangle goes past the source, for example left 100 with width
				// 1000 on a screen 1080 pixels wide.
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap sourceBm = view.getDrawingCache();
				JSONObject frame = params.getJSONObject("frame");
				Bitmap bitmap = Bitmap.createBitmap(sourceBm,
						frame.getInt("left"), frame.getInt("top"),
						frame.getInt("width"), frame.getInt("height"));

				String localPath = null;
				boolean success = false;
				// localPath is a required key. A non-empty value writes a PNG to that path; an
				// empty value stores the image in MediaStore and then looks up the file path of
				// the new row.
				localPath = params.getString("localPath");
				if (!TextUtils.isEmpty(localPath)) {
					FileOutputStream fos = new FileOutputStream(localPath);
					// PNG is lossless, so Android ignores the quality value 80 for this format.
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
					CollectionUtil.closeQuietly(fos);
					// The media scanner broadcast makes the new file show up in gallery queries.
					context.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
									localPath))));
					success = true;
					view.destroyDrawingCache();
				} else {
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							context.getContentResolver(), bitmap, null, null));
					// The path is read from the DATA column of the inserted row, because the scan
					// broadcast needs a file path and insertImage returns only a content URI
					// string.
					if (!TextUtils.isEmpty(uri.toString())) {
						Cursor cursor = context.getContentResolver().query(uri,
								null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							localPath = cursor.getString(cursor
									.getColumnIndex(MediaStore.MediaColumns.DATA));
						}
						CollectionUtil.closeQuietly(cursor);
						context.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.fromFile(new File(localPath))));
						success = true;
					}
					view.destroyDrawingCache();
				}

				callbackContext
						.sendStatus(success ? STATUS_OK : STATUS_FAIL);

			} else if ("getAddressBook".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(1));
				PackageManager localPackageManager = context
						.getPackageManager();
				// Without READ_CONTACTS the answer is STATUS_FAIL, not an error. Element 1 holds
				// the web view id.
				if (localPackageManager
						.checkPermission("android.permission.READ_CONTACTS",
								AppPaths.packageName) == 0) {
					JSONArray contacts = queryContacts(context);
					callbackContext
							.sendResult(1,
									contacts);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("writeToAddressBook".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(1));
				PackageManager localPackageManager = context
						.getPackageManager();
				if (localPackageManager.checkPermission(
						"android.permission.WRITE_CONTACTS",
						AppPaths.packageName) == 0) {
					// Element 0 is an array of objects, each needing the keys name and
					// phoneNumber. Element 1 is the web view id.
					JSONArray contacts = params.getJSONArray(0);
					insertContacts(context, contacts);
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("openCamera".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(1));
				// No status is sent here. The callback context travels as an intent extra, so the
				// camera activity must answer, and the photo path is taken from element 0.
				Intent intent = new Intent(context, CameraActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation_type", "capture_picture");
				intent.putExtra("callback", callbackContext);
				intent.putExtra("photo_path", params.getString(0));
				context.startActivity(intent);

			} else if ("captureImageRequest".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));
				PackageManager localPackageManager = context
						.getPackageManager();
				if (localPackageManager.checkPermission(
						"android.permission.CAMERA", AppPaths.packageName) == 0) {
					String webViewId = params.getString("webViewId");
					JSONObject frame = params.getJSONObject("frame");
					int top = frame.getInt("top");
					int left = frame.getInt("left");
					int width = frame.getInt("width");
					int height = frame.getInt("height");
					int position = params.getInt("position");

					DraggableWebView webView = PageNavigator.findWebView(webViewId);

					// The registry is keyed by web view id, so each web view can have at most one
					// preview. A second request while one exists gets STATUS_ILLEGAL_ACCESS.
					CameraPreviewView preview = CameraViewRegistry.get(webViewId);
					if (preview != null) {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					} else {
						preview = CameraViewRegistry.create(context,
								webViewId, top, left, width, height);
						// 位置为 1 时需要设备支持该摄像头
						if (position == 1
								&& !CameraPreviewView.hasDualCamera()) {
							callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
						} else {
							// The position value is passed directly as the camera facing. The
							// check above decides whether value 1 is allowed on this device.
							preview.setCameraFacing(position);
							FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(width,
									height);
							previewParams.topMargin = top;
							previewParams.leftMargin = left;
							((ViewGroup) webView.getParent()).addView(preview, 0,
									previewParams);
							preview.startCamera();
							callbackContext.sendStatus(STATUS_OK);
						}
					}

				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("captureImage".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				getContext(callbackContext.getAppId(),
						params.getString(0));
				// Element 0 is the web view id and element 1 the option. Option 1 takes a picture
				// to the path in element 2 and answers through PictureSaveCallback. Option 2 tears
				// the preview down and answers OK. Any other option gets STATUS_ILLEGAL_ACCESS.
				int option = params.getInt(1);
				String webviewId = params.getString(0);
				switch (option) {
				case 1:
					CameraPreviewView preview = CameraViewRegistry.get(webviewId);
					if (preview == null) {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					} else {

						String filePath = params.getString(2);
						preview.setFilePath(filePath);
						preview.takePicture();
						preview.setListener(new PictureSaveCallback(this,
								webviewId, callbackContext));
					}
					break;
				case 2:
					releaseWebView(webviewId);
					callbackContext.sendStatus(STATUS_OK);
					break;
				default:
					callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					break;
				}
			} else if ("openImagePicker".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(1));
				// Works like openCamera: no status is sent here, and the picker activity class
				// comes from PageNavigator.imagePickerActivity. operation_type is picker_picture
				// instead of capture_picture.
				Intent intent = new Intent(context, (Class<?>) PageNavigator.imagePickerActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("operation_type", "picker_picture");
				intent.putExtra("callback", callbackContext);
				intent.putExtra("photo_path", params.getString(0));
				context.startActivity(intent);
			} else if ("captureAudio".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(0));
				PackageManager localPackageManager = context
						.getPackageManager();
				if (localPackageManager.checkPermission(
						"android.permission.RECORD_AUDIO", AppPaths.packageName) == 0) {
					// The throttle uses the fields recordTime and recordLong. Element 0 is the web
					// view id, element 1 the length in seconds, and element 2 a double passed to
					// SpectrumRecorder unchanged.
					long currentTime = System.currentTimeMillis();
					if (currentTime - recordTime <= recordLong * 1000L) {
						callbackContext.sendStatus(STATUS_ILLEGAL_ACCESS);
					} else {
						// Both fields are updated before the recorder starts, so any call during
						// the new recording is rejected at once.
						recordLong = params.getInt(1);
						recordTime = System.currentTimeMillis();
						SpectrumRecorder spr = new SpectrumRecorder(recordLong,
								params.getDouble(2), callbackContext);
						spr.start();
					}
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}

			} else if ("hasStatusBar".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(0));
				DeviceInfo mDeviceInfo = DeviceInfo.getInstance();
				boolean isFullScreen = mDeviceInfo.isFullScreen(context);
				callbackContext.sendResult(1,
						isFullScreen);
			} else if ("getWebViewFrame".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				String webviewId = params.getString(0);
				DraggableWebView webview = PageNavigator.findWebView(webviewId);
				if (webview != null) {
					JSONObject frame = new JSONObject();
					// getLeft and getTop are positions inside the web view's parent, in pixels,
					// not screen coordinates.
					frame.put("left", webview.getLeft());
					frame.put("top", webview.getTop());
					frame.put("width", webview.getWidth());
					frame.put("height", webview.getHeight());
					callbackContext.sendResult(
							1, frame);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("setCloseFunction".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				String webviewId = params.getString(0);
				WebViewBuilder webViewBuilder = PageNavigator
						.getBuilder(webviewId);
				if (webViewBuilder != null) {
					// Element 1 is stored as the builder's close event string. A missing builder
					// gives STATUS_FAIL.
					webViewBuilder.setCloseEvent(params.getString(1));
					callbackContext.sendStatus(STATUS_OK);
				} else {
					callbackContext.sendStatus(STATUS_FAIL);
				}
			} else if ("isWebViewVisible".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				String webViewId = params.getString(0);
				DraggableWebView webView = PageNavigator.findWebView(webViewId);
				callbackContext.sendResult(
						1,
						webView.isActivityVisible());
			} else if ("deviceVibration".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(), null);
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Seconds are turned into milliseconds and truncated. 0.5 vibrates for 500 ms, and
				// 0.0004 becomes 0.
				vibrator.vibrate((long) (1000 * params.getDouble(0)));
				callbackContext.sendStatus(STATUS_OK);
			} else if ("playSound".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				getContext(callbackContext.getAppId(), null);
				// A null player means destroy has already released the old one, so a new one is
				// created for this call.
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				// reset puts the player back into the idle state, the only state in which
				// setDataSource may be called. Without it a second playSound would throw.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(params.getString(0));
				// prepare is synchronous, so start runs only after the source in element 0 has
				// loaded.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				callbackContext.sendStatus(STATUS_OK);
			} else if ("showMsg".equals(actionName)) {
				JSONArray params = new JSONArray(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString(2));
				String msg = params.getString(0);
				int type = params.getInt(1);
				// Type 2 shows a dialog and type 3 a long toast. Any other value is only logged
				// with an empty tag. Every type answers STATUS_OK, and element 2 is the web view
				// id.
				switch (type) {
				case 2:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(msg).show();
					break;
				case 3:
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					break;
				default:
					Log.i("", msg);
					break;
				}
				callbackContext.sendStatus(STATUS_OK);
			} else if ("getTitleBarHeight".equals(actionName)) {
				JSONObject params = new JSONObject(inputData);
				Context context = getContext(callbackContext.getAppId(),
						params.getString("webViewId"));
				// The result is the content view's top minus the status bar height. Example: top
				// 123 and status bar 63 give 60. The context must be an Activity.
				int statusHeight = DeviceInfo.getInstance().getStatusBarHeight(
						context);
				View contentView = ((Activity) context).getWindow()
						.findViewById(android.R.id.content);
				int topHeight = contentView.getTop();
				callbackContext.sendResult(
						1,
						(topHeight - statusHeight));
			} else {
				callbackContext.sendStatus(STATUS_INVALID_ACTION);
				return;
			}
		} catch (Exception e) {
			callbackContext.sendStatus(STATUS_ERROR);
		}

	}

	/**
	 * Stops the preview's camera, detaches it from its parent if it has one, and removes its
	 * registry entry. If no preview is registered for the id, nothing happens.
	 */
	private static void releaseWebView(String webviewId) {
		CameraPreviewView preview = CameraViewRegistry
				.get(webviewId);
		if (preview != null) {
			preview.stopCamera();
			if (preview.getParent() != null) {
				((ViewGroup) preview.getParent()).removeView(preview);
			}
			CameraViewRegistry.remove(webviewId);
		}
	}

	/**
	 * Reads every contact id, then that contact's data rows, and builds an object with name and
	 * phoneNumber. Phone.NUMBER and StructuredName.DISPLAY_NAME are both the data1 column, so one
	 * index reads both. Each put replaces the previous value, so a contact with two numbers yields
	 * only the last one read. A contact without data rows is left out.
	 */
	private static JSONArray queryContacts(Context context)
			throws JSONException {
		JSONArray array = new JSONArray();
		ContentResolver localContentResolver = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.Contacts._ID };

		Cursor contacts = localContentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, projection, null, null,
				null);
		// moveToFirst is false for an empty result, so no contacts gives an empty array, not null.
		if (contacts != null && contacts.moveToFirst()) {
			do {
				JSONObject jsonObject = new JSONObject();
				int contactId = contacts.getInt(0);
				Uri rawContactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, contactId);
				Uri entityUri = Uri.withAppendedPath(rawContactUri,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
				projection = new String[] {
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.Contacts.Data.MIMETYPE };

				Cursor cursor = localContentResolver.query(entityUri,
						projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int mimeTypeIndex = cursor
							.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE);
					int dataIndex = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					do {

						if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
								.equals(cursor.getString(mimeTypeIndex))) {
							jsonObject
									.put("name", cursor.getString(dataIndex));
						} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
								.equals(cursor.getString(mimeTypeIndex))) {
							jsonObject.put("phoneNumber",
									cursor.getString(dataIndex));
						}
					} while (cursor.moveToNext());
					// An object is added only if the contact had at least one data row, and it may
					// hold only a name or only a phone number.
					array.put(jsonObject);
				}
				CollectionUtil.closeQuietly(cursor);
			} while (contacts.moveToNext());
		}
		CollectionUtil.closeQuietly(contacts);
		return array;
	}

	/**
	 * Each object becomes its own batch of three inserts: a raw contact with a null account, a
	 * name row and a mobile phone row. The back reference 0 points the two data rows at the raw
	 * contact inserted first in the same batch. Batches run one after another, so if one fails,
	 * the earlier contacts stay inserted and the exception reaches execute as STATUS_ERROR.
	 */
	private static void insertContacts(Context context, JSONArray contacts)
			throws JSONException, RemoteException,
			OperationApplicationException {
		int length = contacts.length();
		ContentResolver contentResolver = context.getContentResolver();
		for (int i = 0; i < length; i++) {
			JSONObject obj = contacts.getJSONObject(i);
			if (obj != null) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(ContactsContract.RawContacts.CONTENT_URI);
				builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
						null);
				operations.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
				// The whole name string goes into GIVEN_NAME; no family name is set.
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						obj.getString("name"));
				operations.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						0);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						obj.getString("phoneNumber"));
				builder.withValue(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				operations.add(builder.build());

				contentResolver.applyBatch(ContactsContract.AUTHORITY,
						operations);
			}
		}
	}

	/**
	 * rotateMode defaults to 0 and is applied on every call, so a setWebViewStyle call without it
	 * resets the display mode to 0. The other groups are applied only when their key is present,
	 * and then all of their nested keys are required.
	 */
	private static void applyWebViewStyle(WebViewBuilder builder,
			JSONObject params) throws JSONException {
		builder.setDisplayMode(params.optInt("rotateMode",
				0));

		if (params.has("background")) {
			JSONArray background = params.getJSONArray("background");
			// Background is [red, green, blue, alpha], with alpha from 0 to 1 scaled to 0 to 255
			// and truncated. [255, 0, 0, 0.5] gives alpha 127.
			builder.setBackgroundColor(Color.argb(
					(int) (255 * background.getDouble(3)),
					background.getInt(0), background.getInt(1),
					background.getInt(2)));
		}
		if (params.has("frame")) {
			JSONObject layoutParams = params.getJSONObject("frame");
			// Frame values are passed in the order top, left, width, height, the same order
			// setCloseButtonBounds gets below.
			builder.setBounds(layoutParams.getInt("top"),
					layoutParams.getInt("left"), layoutParams.getInt("width"),
					layoutParams.getInt("height"));
		}
		if (params.has("contentSize")) {
			JSONObject contentSize = params.getJSONObject("contentSize");
			builder.setContentSize(contentSize.getInt("width"),
					contentSize.getInt("height"));
		}
		if (params.has("closeBtn")) {
			JSONObject closeBtn = params.getJSONObject("closeBtn");
			builder.setCloseButtonBounds(closeBtn.getInt("top"),
					closeBtn.getInt("left"), closeBtn.getInt("width"),
					closeBtn.getInt("height"));
		}
		if (params.has("toolBar")) {
			JSONArray arrays = params.getJSONArray("toolBar");
			int length = arrays.length();
			String[] toolBar = new String[length];
			for (int i = 0; i < length; i++) {
				toolBar[i] = arrays.getString(i);
			}
			builder.setMenuItems(toolBar);
		}
		if(params.has("canScroll")){
			builder.setScrollBarMode(params.getInt("canScroll"));
		}
        if(params.has("showProgress")){
        	builder.setLoadingBarVisible(params.getBoolean("showProgress"));
        }
	}

	/**
	 * Returns null for a null or empty array, so a non-null result always has at least one
	 * element. Callers that loop over it must check for null, as sendSms does.
	 */
	private static String[] parseStringArray(JSONArray array)
			throws JSONException {
		String[] strings = null;
		if (array != null && array.length() > 0) {
			int length = array.length();
			strings = new String[length];
			for (int i = 0; i < length; i++) {
				strings[i] = array.getString(i);
			}
		}
		return strings;
	}

	/**
	 * Example: receivers ["123", "456"] build "smsto:123;456;", and the trailing semicolon is cut
	 * to give "smsto:123;456". With no receivers indexOf returns -1, and the URI stays "smsto:".
	 */
	private void sendSms(Context context, JSONObject params)
			throws JSONException {
		String[] tos = parseStringArray(params.getJSONArray("receivers"));
		StringBuilder sb = new StringBuilder();
		sb.append("smsto:");
		for (String to : tos != null ? tos : new String[0]) {
			sb.append(to).append(";");
		}
		if (sb.indexOf(";") > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		Uri uri = Uri.parse(sb.toString());
		Intent intentSms = new Intent(Intent.ACTION_SENDTO);
		intentSms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentSms.setData(uri);
		intentSms.putExtra("sms_body", params.getString("content"));
		context.startActivity(intentSms);
	}

	@Override
	public void destroy() {
		// The player is stopped only if it is playing, then released and set to null, so a later
		// playSound builds a fresh one.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.destroy();
	}
}
