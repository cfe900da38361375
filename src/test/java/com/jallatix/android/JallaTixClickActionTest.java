package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleHost;
import com.jallatix.stubs.ActionRoutes;
import com.jallatix.stubs.StubServer;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad click actions from the "ad" bridge of a banner's page (the page's clickAd / clickVideo),
 * and the search bar: what the SDK opens and what it reports.
 */
@RunWith(com.jallatix.example.SdkTestRunner.class)
public class JallaTixClickActionTest {

	private static final String IDS = "&adid=1001&adgroupid=2001&token=stubtoken";

	private StubServer server;
	private JallaTixJavascriptAgent bridge;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		bridge = JallaTixApkDownloadTest.showBanner();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String enc(String url) throws Exception {
		return URLEncoder.encode(url, "UTF-8");
	}

	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private JallaTixActivity openLanding() throws Exception {
		bridge.clickAd("action=1&lpg=" + enc(ActionRoutes.LANDING) + IDS);
		Intent intent = ExampleHost.nextActivity();
		assertEquals(JallaTixActivity.class.getName(), intent.getComponent().getClassName());
		return (JallaTixActivity) ExampleHost.open(intent);
	}

	/** Action 1: the landing page opens in JallaTixActivity with the ad's extras; back / forward / close menu. */
	@Test
	public void landingPageOpensWithItsMenu() throws Exception {
		JallaTixActivity activity = openLanding();
		Intent intent = activity.getIntent();
		assertEquals("ad", intent.getStringExtra("type"));
		assertEquals("1001", intent.getStringExtra("adid"));
		assertEquals("2001", intent.getStringExtra("adgroupid"));
		assertEquals("stubtoken", intent.getStringExtra("token"));
		assertEquals(ExampleActivity.PUBLISHER_ID, intent.getStringExtra("pid"));
		JallaTixAdPage page = (JallaTixAdPage) content(activity);
		assertEquals(ActionRoutes.LANDING, shadowOf(page).getLastLoadedUrl());
		JallaTixJavascriptAgent pageBridge = (JallaTixJavascriptAgent) shadowOf(page).getJavascriptInterface("ad");
		assertEquals("1001", pageBridge.adID);
		assertEquals(ExampleActivity.PUBLISHER_ID, pageBridge.publisherID);

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		for (int i = 0; i < 3; i++) {
			assertNotNull(menu.getItem(i).getIcon());
		}
		shadowOf(page).setCanGoBack(true);
		activity.onOptionsItemSelected(menu.getItem(0));
		activity.onOptionsItemSelected(menu.getItem(1));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		activity.onOptionsItemSelected(menu.getItem(2));
		assertTrue(activity.isFinishing());
	}

	/** The landing page's own clicks (onWebClickAd on its "ad" bridge): another page, a call; its mail links. */
	@Test
	public void landingPageClicksRunActions() throws Exception {
		JallaTixActivity activity = openLanding();
		JallaTixAdPage landing = (JallaTixAdPage) content(activity);
		JallaTixJavascriptAgent pageBridge = (JallaTixJavascriptAgent) shadowOf(landing).getJavascriptInterface("ad");
		pageBridge.onWebClickAd("action=1&lpg=" + enc(ActionRoutes.LANDING + "?p=2") + IDS);
		Intent page = ExampleHost.nextActivity();
		assertEquals("ad", page.getStringExtra("type"));
		assertEquals(ActionRoutes.LANDING + "?p=2", page.getStringExtra("lpg"));
		callPermission(false);
		pageBridge.onWebClickAd("action=3&lpg=tel://10086" + IDS);
		assertEquals(Intent.ACTION_DIAL, ExampleHost.nextActivity().getAction());

		assertTrue(shadowOf(landing).getWebViewClient().shouldOverrideUrlLoading(landing, "mailto:sales@vendor-a.example"));
		Intent mail = ExampleHost.nextActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("sales@vendor-a.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Back on the landing page first closes a full-screen video of the page, then leaves. */
	@Test
	public void landingPageBackKeyClosesVideoFirst() throws Exception {
		JallaTixActivity activity = openLanding();
		WebChromeClient chrome = shadowOf((JallaTixAdPage) content(activity)).getWebChromeClient();
		final boolean[] hidden = new boolean[1];
		chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(hidden[0]);
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	private JallaTixActivity openVideo() throws Exception {
		bridge.clickVideo("action=1&lpg=" + enc(ActionRoutes.VIDEO) + IDS);
		Intent intent = ExampleHost.nextActivity();
		assertEquals("vad", intent.getStringExtra("type"));
		JallaTixActivity activity = (JallaTixActivity) ExampleHost.open(intent);
		assertEquals(ActionRoutes.VIDEO, ((ShadowVideoView) shadowOf(activity.videoView)).getVideoPath());
		return activity;
	}

	/** clickVideo: JallaTixVideoView plays the ad video; at its end the view is reported (2009). */
	@Test
	public void videoPlaysAndIsReported() throws Exception {
		JallaTixActivity activity = openVideo();
		ShadowVideoView player = (ShadowVideoView) shadowOf(activity.videoView);
		player.setDuration(15500);
		activity.videoView.seekTo(15500);
		player.getOnCompletionListener().onCompletion(null);

		JallaTixApkDownloadTest.waitForHit(server, "ver=M5_01&token=stubtoken&adgroupid=2001&adid=1001");
		assertTrue(server.hits("ver=M5_01").get(0).query.contains("&ct=15&ve=2&wt=15"));
	}

	/** Back before the video's end pauses it and asks whether to stop. */
	@Test
	public void videoBackKeyAsksBeforeLeaving() throws Exception {
		JallaTixActivity activity = openVideo();
		((ShadowVideoView) shadowOf(activity.videoView)).setDuration(15500);

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.videoView.isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("\u53D6\u6D88\u64AD\u653E?", shadowOf(dialog).getTitle().toString());
		assertFalse(activity.isFinishing());
	}

	/** The video screen has no page: the menu's back and forward leave it as it is. */
	@Test
	public void videoMenuHasNoPageToMove() throws Exception {
		JallaTixActivity activity = openVideo();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
		assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
		assertFalse(activity.isFinishing());
	}

	/** The "calltype" setting as the config server gave it. */
	private static void calltype(int value) throws Exception {
		JallaTixConfigureModule.getInstance().getConfigureData("calltype");
		JSONObject settings = ReflectionHelpers.getField(JallaTixConfigureModule.getInstance(), "configureDic");
		settings.put("calltype", value);
	}

	/** The permissions the app asks for in its manifest: CALL_PHONE or none. */
	private static void callPermission(boolean asked) {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.requestedPermissions = asked ? new String[] { "android.permission.CALL_PHONE" } : new String[0];
	}

	/** Action 3: dial without the CALL_PHONE permission, call with it; calltype 1 with a tip asks first. */
	@Test
	public void callDialsOrCalls() throws Exception {
		callPermission(false);
		calltype(0);
		bridge.clickAd("action=3&lpg=tel://10086" + IDS);
		Intent dial = ExampleHost.nextActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		callPermission(true);
		calltype(0);
		bridge.clickAd("action=3&lpg=tel://10086" + IDS);
		assertEquals(Intent.ACTION_CALL, ExampleHost.nextActivity().getAction());

		calltype(1);
		bridge.clickAd("action=3&lpg=tel://10086&tip=" + enc("Call the advertiser?") + IDS);
		assertNull(ExampleHost.nextActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call the advertiser?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_CALL, ExampleHost.nextActivity().getAction());
	}

	/** Action 4: the landing page in the phone's browser. */
	@Test
	public void browserOpensTheLandingPage() throws Exception {
		bridge.clickAd("action=4&lpg=" + enc(ActionRoutes.LANDING) + IDS);
		Intent view = ExampleHost.nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ActionRoutes.LANDING, view.getDataString());
	}

	/** Action 5: an SMS to the ad's numbers with its text. */
	@Test
	public void smsGoesToTheNumbers() throws Exception {
		bridge.clickAd("action=5&smsnumbers=" + enc("10086|10010") + "&smscontent=" + enc("hello") + IDS);
		Intent sms = ExampleHost.nextActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto://10086;10010", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
	}

	/** Search bar: Enter opens the search page in JallaTixActivity and reports the keyword (2006). */
	@Test
	public void searchBarOpensSearchAndReportsKeyword() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixBaiduBar bar = new JallaTixBaiduBar(activity);
		activity.setContentView(bar);
		EditText input = (EditText) bar.getChildAt(1);
		input.setText("game");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

		Intent intent = ExampleHost.nextActivity();
		assertEquals("baidu", intent.getStringExtra("type"));
		assertEquals("game", intent.getStringExtra("keyword"));
		JallaTixActivity search = (JallaTixActivity) ExampleHost.open(intent);
		assertEquals("http://www.baidu.com/s?wd=game", shadowOf((BaiduWebView) content(search)).getLastLoadedUrl());
		JallaTixApkDownloadTest.waitForHit(server, "ver=bd_01&pid=" + ExampleActivity.PUBLISHER_ID + "&kw=game");
	}
}
