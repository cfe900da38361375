package net.cyneza.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallatix.example.SdkTestRunner;

import net.cyneza.ad.banner.service.AdActivityIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

@RunWith(SdkTestRunner.class)
public class AdBannerActivityTest {

	private static final String PAGE = Cyneza.BASE + "page.html";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Cyneza.init();
	}

	private AdBannerActivity open(Intent intent) {
		return Robolectric.buildActivity(AdBannerActivity.class, intent).setup().get();
	}

	private static WebView webView(AdBannerActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void opensThePageWithTheAndroidCallBackBridge() throws Exception {
		AdBannerActivity activity = open(AdActivityIntents.createLaunchIntent(app).setData(Uri.parse(PAGE)));
		ShadowWebView web = shadowOf(webView(activity));
		assertEquals(PAGE, web.getLastLoadedUrl());
		JavaScriptCallBack bridge = (JavaScriptCallBack) web.getJavascriptInterface("androidCallBack");

		// openApp launches an installed app
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cyneza.game");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.cyneza.game";
		info.activityInfo.name = "com.cyneza.game.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
		bridge.openApp("com.cyneza.game");
		assertEquals("com.cyneza.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// a link of the SDK's own schemes in the page goes to the click handler
		web.getWebViewClient().shouldOverrideUrlLoading(webView(activity), "mtel://10086");
		Cyneza.run(500);
		assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());

		// goBack with no page behind closes the activity
		bridge.goBack();
		Cyneza.run(100);
		assertTrue(activity.isFinishing());
	}

	/** The page calls goBack on the bridge's thread; a web view, as on a device, takes calls on the UI thread only. */
	@Test
	public void goBackFromTheBridgeThreadUsesTheWebViewOnTheUiThread() throws Exception {
		AdBannerActivity activity = open(AdActivityIntents.createLaunchIntent(app).setData(Uri.parse(PAGE)));
		final WebView web = new WebView(activity) {
			@Override
			public boolean canGoBack() {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
				}
				return super.canGoBack();
			}
		};
		activity.setContentView(web);
		Thread bridgeThread = new Thread(() -> new JavaScriptCallBack(web).goBack());
		bridgeThread.start();
		bridgeThread.join();
		Cyneza.run(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUnknownTriggerTypeOpensThePageAndType3DispatchesTheLink() throws Exception {
		Intent wrong = new Intent(app, AdBannerActivity.class).putExtra("activity_triggertype", 9).setData(Uri.parse(PAGE));
		assertEquals(PAGE, shadowOf(webView(open(wrong))).getLastLoadedUrl());

		Intent install = new Intent(app, AdBannerActivity.class).putExtra("activity_triggertype", 3)
				.setData(Uri.parse("mtel://10086"));
		AdBannerActivity activity = open(install);
		assertTrue(activity.isFinishing());
		assertEquals("tel:10086", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
