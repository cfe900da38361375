package com.cydenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.cydenia.plugin.Plugin;
import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The com.cydenia runtime as its launch page uses it: calls come in through PluginManager.execute
 * (as WebViewChromeClient hands them over) and the answers are the scripts sent back to the page,
 * which ShadowPageLoadWebView records in ExampleActivity.events.
 */
@RunWith(SdkTestRunner.class)
public class PluginManagerTest {

	private StubServer server;
	private Activity activity;
	private PluginManager manager;

	@Before
	public void setUp() throws Exception {
		ExampleRun.device();
		ExampleActivity.events.clear();
		// a DeviceInfo of an earlier test holds that test's application
		ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
		server = StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfigManager.ConfigOptions options = new ConfigManager.ConfigOptions();
		options.launchPage = options.fallbackPage = "cydenia/index.html";
		// a runtime that an earlier test's app left running
		PluginManager.getInstance().destroy2();
		manager = PluginManager.getInstance();
		manager.start2(activity, options);
	}

	@After
	public void tearDown() {
		manager.destroy2();
		server.stop();
	}

	/** A prompt() of the page's JavaScript, as the web view hands it to the bridge. */
	private static void prompt(DraggableWebView view, String message, String defaultValue) {
		view.getChromeClient().onJsPrompt(view, null, message, defaultValue,
				new JsPromptResult(new JsResult.ResultReceiver() {
					@Override
					public void onJsResultComplete(JsResult result) {
					}
				}));
	}

	/** Calls an action from the launch page and returns the answer the page got, if any yet. */
	private String call(String plugin, String action, String args) throws Exception {
		ExampleActivity.events.clear();
		manager.execute(plugin, action, args, action, "adsage");
		ExampleRun.runFor(100);
		return answer(action);
	}

	private static String answer(String callbackId) {
		String prefix = "page js: adsage.callback(\"" + callbackId + "\",";
		for (String event : ExampleActivity.events) {
			if (event.startsWith(prefix)) {
				return event.substring(prefix.length(), event.length() - 1);
			}
		}
		return null;
	}

	private static boolean heard(String script) {
		return ExampleActivity.events.contains("page js: " + script);
	}

	private void revoke(String permission) {
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		java.util.List<String> kept = new java.util.ArrayList<String>(Arrays.asList(info.requestedPermissions));
		kept.remove(permission);
		info.requestedPermissions = kept.toArray(new String[0]);
	}

	@Test
	public void startLoadsTheLaunchPageAndScriptsWaitUntilItIsReady() throws Exception {
		DraggableWebView page = PageNavigator.findWebView("adsage");
		assertEquals("file:///android_asset/cydenia/index.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(activity.getPackageName(), AppPaths.packageName);
		assertTrue(new File(AppPaths.filesDir + "Crash").isDirectory());

		manager.notifyJs("hello", "it's me");
		assertFalse(heard("adsage.noticeJs('hello',\"it's me\")"));
		prompt(page, "true", "cydenia:ready");
		assertTrue(heard("adsage.noticeJs('hello',\"it's me\")"));

		manager.destroy2();
		assertNull(PageNavigator.findWebView("adsage"));
		assertNull(ConfigManager.getInstance());
		manager = PluginManager.getInstance();
	}

	@Test
	public void aLaunchPageOnAnHttpsServerLoadsFromThere() throws Exception {
		manager.destroy2();
		ConfigManager.ConfigOptions options = new ConfigManager.ConfigOptions();
		options.baseUrl = "https://pages.cydenia.example/";
		manager = PluginManager.getInstance();
		manager.start2(activity, options);
		assertEquals("https://pages.cydenia.example/index.html", shadowOf(PageNavigator.findWebView("adsage")).getLastLoadedUrl());
	}

	@Test
	public void aPageThatFailsIsReplacedByTheFallbackPage() throws Exception {
		manager.destroy2();
		ConfigManager.ConfigOptions options = new ConfigManager.ConfigOptions();
		options.launchPage = "cydenia/broken.html";
		options.fallbackPage = "cydenia/index.html";
		manager = PluginManager.getInstance();
		manager.start2(activity, options);
		DraggableWebView page = PageNavigator.findWebView("adsage");
		assertEquals("file:///android_asset/cydenia/broken.html", shadowOf(page).getLastLoadedUrl());
		prompt(page, "false", "cydenia:ready");
		assertEquals("file:///android_asset/cydenia/index.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void webViewsAreMadeShownAndClosedFromThePage() throws Exception {
		String frame = "\"frame\":{\"top\":10,\"left\":20,\"width\":300,\"height\":200}";
		assertEquals("1,null,false", call("CydeNiaUIManager", "createWebView", "{\"webViewId\":\"w1\",\"mode\":0,"
				+ frame + ",\"toolBar\":[\"refresh\",\"close\"],\"showProgress\":true}"));
		assertEquals("4,null,false", call("CydeNiaUIManager", "createWebView", "{\"webViewId\":\"w1\",\"mode\":0}"));
		assertEquals("1,null,false", call("CydeNiaUIManager", "openWebView", "{\"webViewId\":\"w1\"}"));
		DraggableWebView w1 = PageNavigator.findWebView("w1");
		assertTrue(w1.getParent() == activity.findViewById(android.R.id.content));
		assertEquals(2, w1.optionsMenu.getChildCount());
		assertNotNull(w1.loadingBar);

		call("CydeNiaUIManager", "loadWebView", "{\"webViewId\":\"w1\",\"url\":\"http://dl.cydenia.example/page.html\",\"loadedCallback\":true}");
		assertEquals("1,null,true", answer("loadWebView"));
		assertEquals("http://dl.cydenia.example/page.html", shadowOf(w1).getLastLoadedUrl());
		shadowOf(w1).getWebViewClient().onPageFinished(w1, "http://dl.cydenia.example/page.html");
		assertTrue(heard("adsage.callback(\"loadWebView\",1,{\"loaded\":true},false)"));

		call("CydeNiaUIManager", "notice", "{\"webViewId\":\"w1\",\"message\":\"adsage.noticeJs('hi',1)\"}");
		assertEquals("javascript:adsage.noticeJs('hi',1)", shadowOf(w1).getLastLoadedUrl());
		final Object[] heardByApp = new Object[1];
		com.cydenia.util.EventBus.getInstance().register("app", new com.cydenia.util.EventBus.EventListener() {
			@Override
			public void update(String type, Object param) {
				heardByApp[0] = param;
			}
		});
		call("CydeNiaUIManager", "sendNotice", "[\"app\",{\"a\":1}]");
		assertEquals("{\"a\":1}", String.valueOf(heardByApp[0]));

		assertEquals("1,null,false", call("CydeNiaUIManager", "setCloseFunction", "[\"w1\",\"adsage.noticeJs('closed','w1')\"]"));
		manager.evaluateJs("1");
		prompt(PageNavigator.findWebView("adsage"), "true", "cydenia:ready");
		w1.closeButton.performClick();
		assertTrue(heard("adsage.noticeJs('closed','w1')"));
		assertNull(w1.getParent());
		assertEquals("1,true,false", call("CydeNiaUIManager", "existWebView", "[\"w1\"]"));
		call("CydeNiaUIManager", "removeWebView", "[\"w1\"]");
		assertEquals("1,false,false", call("CydeNiaUIManager", "existWebView", "[\"w1\"]"));
		assertEquals("0,null,false", call("CydeNiaUIManager", "loadWebView", "{\"webViewId\":\"w1\",\"url\":\"x\"}"));
	}

	@Test
	public void theOtherDisplayModesOpenInTheActivityOrADialog() throws Exception {
		call("CydeNiaUIManager", "createWebView", "{\"webViewId\":\"full\",\"mode\":1}");
		assertNull(PageNavigator.findWebView("full"));
		call("CydeNiaUIManager", "openWebView", "{\"webViewId\":\"full\"}");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		CameraActivity shown = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
		assertTrue(PageNavigator.findWebView("full").getHost() == shown);
		call("CydeNiaUIManager", "closeWebView", "[\"full\"]");
		assertTrue(shown.isFinishing());

		call("CydeNiaUIManager", "createWebView", "{\"webViewId\":\"dialog\",\"mode\":2}");
		call("CydeNiaUIManager", "openWebView", "{\"webViewId\":\"dialog\"}");
		ActivityDialog dialog = (ActivityDialog) PageNavigator.findWebView("dialog").getHost();
		assertTrue(dialog.isShowing());
		call("CydeNiaUIManager", "closeWebView", "[\"dialog\"]");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theAddressBookIsWrittenAndReadWithItsPermissions() throws Exception {
		assertEquals("1,null,false", call("CydeNiaUIManager", "writeToAddressBook",
				"[[{\"name\":\"Ann\",\"phoneNumber\":\"5550100\"}],\"adsage\"]"));
		java.util.List<android.content.ContentProviderOperation> ops = shadowOf(activity.getContentResolver())
				.getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(3, ops.size());
		assertEquals(ContactsContract.Data.CONTENT_URI, ops.get(2).getUri());

		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		assertEquals("1,[{\"name\":\"Ann\",\"phoneNumber\":\"5550100\"}],false",
				call("CydeNiaUIManager", "getAddressBook", "[\"\",\"adsage\"]"));

		revoke("android.permission.READ_CONTACTS");
		assertEquals(Plugin.STATUS_FAIL + ",null,false", call("CydeNiaUIManager", "getAddressBook", "[\"\",\"adsage\"]"));
	}

	/** The device's contacts: one, Ann. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				cursor.addRow(new Object[] { 7 });
			} else if (uri.getPath().equals("/contacts/7/data")) {
				cursor.addRow(new Object[] { "Ann", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
				cursor.addRow(new Object[] { "5550100", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theCameraActivityAnswersThePageWithThePicture() throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		call("CydeNiaUIManager", "openCamera", "[\"" + photo + "\",\"adsage\"]");
		Intent started = shadowOf(activity).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
		Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, data);
		ExampleRun.runFor(100);
		assertEquals("1,null,false", answer("openCamera"));
		assertTrue(photo.length() > 0);
		assertTrue(camera.isFinishing());

		call("CydeNiaUIManager", "openImagePicker", "[\"" + photo + "\",\"adsage\"]");
		CameraActivity picker = Robolectric.buildActivity(CameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		request = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(picker).receiveResult(request, Activity.RESULT_CANCELED, null);
		ExampleRun.runFor(100);
		assertEquals("0,null,false", answer("openImagePicker"));
	}

	@Test
	public void theCameraPreviewTakesAPictureOfItsPartOfThePage() throws Exception {
		call("CydeNiaUIManager", "createWebView", "{\"webViewId\":\"w2\",\"mode\":0,\"frame\":{\"top\":0,\"left\":0,\"width\":300,\"height\":200}}");
		call("CydeNiaUIManager", "openWebView", "{\"webViewId\":\"w2\"}");
		ExampleRun.runFor(100);
		String preview = "{\"webViewId\":\"w2\",\"frame\":{\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"position\":2}";
		assertEquals("1,null,false", call("CydeNiaUIManager", "captureImageRequest", preview));
		assertEquals(Plugin.STATUS_ILLEGAL_ACCESS + ",null,false", call("CydeNiaUIManager", "captureImageRequest", preview));
		File picture = new File(activity.getCacheDir(), "preview.png");
		// Robolectric's camera hands over the picture inside takePicture, before the plug-in sets the
		// listener that answers the page (a device hands it over later), so only the file is seen here
		call("CydeNiaUIManager", "captureImage", "[\"w2\",1,\"" + picture + "\"]");
		assertTrue(picture.length() > 0);
		assertEquals("1,null,false", call("CydeNiaUIManager", "captureImage", "[\"w2\",2]"));
		assertNull(CameraViewRegistry.get("w2"));
	}

	@Test
	public void audioCaptureAnswersOnceAndRefusesASecondCaptureMeanwhile() throws Exception {
		assertNull(call("CydeNiaUIManager", "captureAudio", "[\"adsage\",1,0.5]"));
		ExampleActivity.events.clear();
		manager.execute("CydeNiaUIManager", "captureAudio", "[\"adsage\",1,0.5]", "second", "adsage");
		assertEquals(Plugin.STATUS_ILLEGAL_ACCESS + ",null,false", answer("second"));
		ExampleRun.runUntil(() -> answer("captureAudio") != null, 3000);
		assertEquals("1,false,false", answer("captureAudio"));

		revoke("android.permission.RECORD_AUDIO");
		assertEquals(Plugin.STATUS_FAIL + ",null,false", call("CydeNiaUIManager", "captureAudio", "[\"adsage\",1,0.5]"));
	}

	/** A tone over the threshold answers true, and only once although its frames are checked again. */
	@Test
	public void aToneOverTheThresholdAnswersTrueOnce() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					audioData[offsetInShorts + i] = (short) Math.round(10000 * Math.sin(2 * Math.PI * i / 16));
				}
				return sizeInShorts;
			}
		});
		try {
			call("CydeNiaUIManager", "captureAudio", "[\"adsage\",2,0.01]");
			ExampleRun.runFor(2500);
			List<String> answers = new java.util.ArrayList<String>();
			for (String event : ExampleActivity.events) {
				if (event.startsWith("page js: adsage.callback(\"captureAudio\",")) {
					answers.add(event);
				}
			}
			assertEquals(Arrays.asList("page js: adsage.callback(\"captureAudio\",1,true,false)"), answers);
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	/** A read of one sample or none (a record stopped during the read) is a frame of its own. */
	@Test
	public void aFrameOfOneSampleOrNoneIsItsOwnSpectrum() throws Exception {
		final SpectrumRecorder.Complex[] one = { new SpectrumRecorder.Complex(3) };
		Thread frames = new Thread(() -> {
			SpectrumRecorder.fft(one, 1);
			SpectrumRecorder.fft(new SpectrumRecorder.Complex[0], 0);
		});
		frames.setDaemon(true);
		frames.start();
		frames.join(5000);
		assertFalse(frames.isAlive());
		assertEquals(3.0, one[0].re, 0);
	}

	@Test
	public void devicePhoneAndMessageActionsStartTheirApps() throws Exception {
		assertEquals("1,null,false", call("CydeNiaUIManager", "call", "{\"webViewId\":\"adsage\",\"telNumber\":\"5550100\"}"));
		assertEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
		revoke("android.permission.CALL_PHONE");
		call("CydeNiaUIManager", "call", "{\"webViewId\":\"adsage\",\"telNumber\":\"5550100\"}");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		call("CydeNiaUIManager", "openSMS", "{\"webViewId\":\"adsage\",\"receivers\":[\"1\",\"2\"],\"content\":\"hi\"}");
		assertEquals("smsto:1;2", shadowOf(activity).getNextStartedActivity().getDataString());
		call("CydeNiaUIManager", "openInBrowser", "[\"www.example.com\",\"adsage\"]");
		assertEquals("http://www.example.com", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("1,true,false", call("CydeNiaUIManager", "hasStatusBar", "[\"adsage\"]"));

		String sound = activity.getCacheDir() + "/beep.mp3";
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(sound),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		assertEquals("1,null,false", call("CydeNiaUIManager", "playSound", "[\"" + sound + "\"]"));
		assertEquals(Plugin.STATUS_ERROR + ",null,false", call("CydeNiaUIManager", "playSound", "[\"/nowhere.mp3\"]"));
	}

	@Test
	public void unknownPluginsAndActionsAreAnsweredWithTheirStatus() throws Exception {
		assertEquals(Plugin.STATUS_CLASS_NOT_FOUND + ",null,false", call("CydeNiaNothing", "run", "[]"));
		assertEquals(Plugin.STATUS_INVALID_ACTION + ",null,false", call("CydeNiaUIManager", "fly", "[]"));
		// the other registered plug-ins run on the worker thread and know no action
		ExampleActivity.events.clear();
		manager.execute("CydeNiaDevice", "getDeviceInfo", "[]", "device", "adsage");
		ExampleRun.runUntil(() -> answer("device") != null, 2000);
		assertEquals(Plugin.STATUS_INVALID_ACTION + ",null,false", answer("device"));
	}

	@Test
	public void theNetworkChangeIsNoticedToThePage() throws Exception {
		prompt(PageNavigator.findWebView("adsage"), "true", "cydenia:ready");
		DeviceInfo device = DeviceInfo.getInstance();
		assertEquals("wifi", device.getNetworkType());
		assertTrue(device.getInstalledPackages().toString().contains(activity.getPackageName()));
		assertFalse(DeviceInfo.isJailbroken());

		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(lte);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ExampleRun.runFor(100);
		assertTrue(heard("adsage.noticeJs('networkStateChanged',\"4g\")"));
		assertEquals("4g", device.getNetworkType());
	}

	@Test
	public void anApkLinkIsDownloadedWithItsProgressToThePage() throws Exception {
		DraggableWebView page = PageNavigator.findWebView("adsage");
		prompt(page, "true", "cydenia:ready");
		DownloadManager.getInstance().remove("http://dl.cydenia.example/app.apk");
		assertTrue(new UrlHandlingWebViewClient().shouldOverrideUrlLoading(page, "http://dl.cydenia.example/app.apk"));
		assertTrue(ExampleRun.runUntil(() -> ExampleActivity.events.toString().contains("\"event\":10"), 5000));
		String events = ExampleActivity.events.toString();
		assertTrue(events.contains("\"event\":1,\"progress\":0"));
		assertTrue(events.contains("\"event\":5,\"progress\":31"));
		assertTrue(events.contains("\"event\":4,\"progress\":100"));
		File apk = new File(DownloadManager.getInstance().getStatus("http://dl.cydenia.example/app.apk").filePath);
		assertEquals(new File("stubs/server/files/cydenia/app.apk").length(), apk.length());
		assertEquals(9, DownloadManager.getInstance().getStatus("http://dl.cydenia.example/app.apk").event);

		server.fail("/app2.apk");
		DownloadManager.getInstance().download("http://dl.cydenia.example/app2.apk", "", "", -1);
		assertTrue(ExampleRun.runUntil(() -> ExampleActivity.events.toString().contains("\"event\":104"), 5000));
	}
}
