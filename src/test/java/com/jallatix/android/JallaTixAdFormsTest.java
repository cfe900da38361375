package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad forms (banner, poster, splash, text banner, product placement) against the stand-in ad
 * server, with the calls the example app makes, and the calls the ad page makes on the "ad" bridge.
 * Robolectric's WebView runs no script: the tests make the page's bridge calls themselves. Views
 * of earlier tests in this JVM may still refresh, so a view's own requests are told by its request
 * time (mRequestStartTime), not by the server's count.
 */
@RunWith(SdkTestRunner.class)
public class JallaTixAdFormsTest extends CoreTestBase {

	private static final String AD_REQUEST = "mobi.vendor-a.example/sdk/default.js";
	private static final String TEMPLATE = "mobi.vendor-a.example/sdk/tpl/plain.html";

	private LinearLayout layout;
	private final List<String> events = ExampleActivity.events;
	private final List<JallaTixAdView> views = new ArrayList<JallaTixAdView>();

	@Before
	public void setUpLayout() {
		events.clear();
		JallaTixAppInfo.publisherID = PID;
		layout = new LinearLayout(activity);
		activity.setContentView(layout);
	}

	@After
	public void destroyViews() {
		for (JallaTixAdView view : views) {
			view.onDestroy();
		}
	}

	private <T extends JallaTixAdView> T keep(T view) {
		views.add(view);
		return view;
	}

	private boolean heard(final String event) throws Exception {
		return await(() -> events.contains(event));
	}

	private static JallaTixJavascriptAgent bridge(JallaTixAdView view) {
		return (JallaTixJavascriptAgent) shadowOf(view.frontWebView).getJavascriptInterface("ad");
	}

	/** Whether an ad request carried the text (the keyword is in the request). */
	private boolean requested(String text) {
		for (StubServer.Hit hit : server.hits(AD_REQUEST)) {
			if (new String(hit.body, StandardCharsets.ISO_8859_1).contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static String page(JallaTixAdView view) {
		return shadowOf(view.frontWebView).getLastLoadDataWithBaseURL().data;
	}

	private static JallaTixAdTask refreshTask(JallaTixAdRefreshView view) throws Exception {
		Field task = JallaTixAdRefreshView.class.getDeclaredField("task");
		task.setAccessible(true);
		return (JallaTixAdTask) task.get(view);
	}

	private JallaTixAdBanner showBanner(int refreshInterval) throws Exception {
		JallaTixAdBanner banner = keep(new JallaTixAdBanner(activity, JallaTixAdSize.Banner.Size_320X50));
		banner.setAdRefreshInterval(refreshInterval);
		banner.setJallaTixAdBannerListener(ExampleActivity.record(JallaTixAdBannerListener.class, "banner"));
		layout.addView(banner);
		assertTrue(events.toString(), heard("banner: onJallaTixBannerShow"));
		return banner;
	}

	@Test
	public void bannerShowsTheAdAndRefreshesWithASwitchAnimation() throws Exception {
		final JallaTixAdBanner banner = showBanner(1);
		long first = banner.mRequestStartTime;
		// the ad's picture is cached under the MD5 of its URL and the page points at the file
		String html = page(banner);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		boolean cached = false;
		for (StubServer.Hit picture : server.hits("/sdk/res/plain.png")) {
			StringBuilder name = new StringBuilder();
			for (byte b : md5.digest(picture.url().getBytes(StandardCharsets.UTF_8))) {
				name.append(String.format("%02x", b));
			}
			cached |= html.contains("\"img\":\"file://") && html.contains("/JallaTix/Cache/" + name + "\"");
		}
		assertTrue(html, cached);
		assertTrue(html.contains("\"pid\": \"" + PID + "\""));
		assertTrue(banner.viewSwitcher.getChildCount() == 1);

		// refresh interval 1 is 15 s; the timer's tick loads the next ad behind a switch animation
		JallaTixAdTask task = refreshTask(banner);
		assertEquals(15, task.delayTime);
		task.run();
		assertTrue(await(() -> banner.viewSwitcher != null && banner.viewSwitcher.getChildCount() == 2));
		assertTrue(banner.mRequestStartTime > first);
		assertNotNull(banner.viewSwitcher.getInAnimation());
		assertNotNull(banner.viewSwitcher.getOutAnimation());
		assertEquals(1, banner.viewSwitcher.getDisplayedChild());
		assertEquals(2, events.stream().filter(e -> e.equals("banner: onJallaTixBannerShow")).count());
	}

	@Test
	public void bannerFromALayoutSendsItsKeywordAndCustomData() throws Exception {
		int id = activity.getResources().getIdentifier("jallatix_banner", "layout", activity.getPackageName());
		JallaTixAdBanner banner = keep((JallaTixAdBanner) activity.getLayoutInflater().inflate(id, layout, false));
		banner.setJallaTixAdBannerListener(ExampleActivity.record(JallaTixAdBannerListener.class, "banner"));
		layout.addView(banner);
		assertTrue(heard("banner: onJallaTixBannerShow"));
		assertEquals("racing", banner.getKeyword());
		assertTrue(requested("racing"));
		assertEquals("level-1", bridge(banner).customData);
		assertTrue(page(banner).contains("\"cdata\": \"level-1\""));
	}

	/** A banner made on a theme wrapped round the activity, as a themed layout makes it, refreshes too. */
	@Test
	public void bannerOnAThemedContextRefreshes() throws Exception {
		final JallaTixAdBanner banner = keep(new JallaTixAdBanner(new ContextThemeWrapper(activity, android.R.style.Theme_Light),
				JallaTixAdSize.Banner.Size_320X50));
		banner.setJallaTixAdBannerListener(ExampleActivity.record(JallaTixAdBannerListener.class, "banner"));
		layout.addView(banner);
		assertTrue(events.toString(), heard("banner: onJallaTixBannerShow"));
		refreshTask(banner).run();
		assertTrue(await(() -> banner.viewSwitcher != null && banner.viewSwitcher.getChildCount() == 2));
	}

	@Test
	public void posterShowsInItsDialogReportsClickAndCloses() throws Exception {
		final JallaTixAdPoster poster = keep(new JallaTixAdPoster(activity, JallaTixAdSize.Poster.Size_300X250));
		// before the ad is ready, show() has nothing to put on screen
		poster.show();
		assertNull(ShadowDialog.getLatestDialog());
		poster.setJallaTixAdPosterListener(ExampleActivity.record(JallaTixAdPosterListener.class, "poster"));
		assertTrue(heard("poster: onJallaTixPosterPreShow"));
		poster.show();
		ExampleRun.runFor(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof JallaTixAdPosterDialog && dialog.isShowing());
		assertTrue(poster.getParent() != null);
		assertEquals("javascript:showAdView()", shadowOf(poster.frontWebView).getLastLoadedUrl());

		JallaTixJavascriptAgent page = bridge(poster);
		page.clickAd("action=1&lpg=http%3A%2F%2Fmobi.vendor-a.example%2Flpg%2F1001.html&adid=1001&adgroupid=2001&token=stubtoken");
		assertTrue(heard("poster: onJallaTixPosterClick"));
		page.closeWindow();
		assertTrue(heard("poster: onJallaTixPosterClose"));
		assertFalse(dialog.isShowing());
		assertFalse(JallaTixAdPosterDialog.sAdViewMap.containsKey(poster.hashCode()));
	}

	@Test
	public void splashCoversTheAppsViewInItsOrientationAndClosesItself() throws Exception {
		// the splash gives its request 3 s: one ad is loaded first so that no cold start of this JVM
		// counts against them
		showBanner(4);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		JallaTixAdSplash splash = keep(new JallaTixAdSplash(activity, layout, JallaTixAdSplash.ORIENTATION_LANDSCAPE));
		splash.setJallaTixAdSplashListener(ExampleActivity.record(JallaTixAdSplashListener.class, "splash"));
		assertTrue(events.toString(), heard("splash: onJallaTixSplashShow"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.indexOfChild(splash) > content.indexOfChild(layout));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		String html = page(splash);
		assertTrue(html.contains("\"dist\": \"2\"") && html.contains("\"impressiontimeout\": \"6000\""));

		// the page closes the splash once the impression time is over
		bridge(splash).closeWindow();
		assertTrue(heard("splash: onJallaTixSplashClose"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertFalse(events.contains("splash: onJallaTixSplashError"));
	}

	@Test
	public void wordBannerAppliesItsBannerAndWordAttributes() throws Exception {
		final JallaTixAdWordBanner word = keep(new JallaTixAdWordBanner(activity, PID, "news", null));
		word.setBannerAttribute(320, 50);
		word.setWordAttribute("14", "#ff202020", "#80ffffff");
		layout.addView(word);
		assertTrue(await(() -> word.viewSwitcher.getChildCount() == 1));
		String html = page(word);
		assertTrue(html, html.contains("\"size\": \"14\"") && html.contains("\"color\": \"rgba(32,32,32,1.0)\"")
				&& html.contains("\"backgroundcolor\": \"rgba(255,255,255,0.5019607843137255)\""));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) word.viewSwitcher.getLayoutParams();
		assertEquals(320, params.width);
		assertEquals(50, params.height);
		assertTrue(word.viewSwitcher.getInAnimation() instanceof AlphaAnimation);
		assertTrue(requested("news"));
	}

	@Test
	public void productPlacementShowsScaledToTheScreenHeight() throws Exception {
		JallaTixAdProductPlacement placement = keep(new JallaTixAdProductPlacement(activity, true));
		placement.setWindowColor("80000000");
		placement.setJallaTixAdProductPlacementListener(
				ExampleActivity.record(JallaTixAdProductPlacementListener.class, "placement"));
		layout.addView(placement);
		assertTrue(heard("placement: onJallaTixProductPlacementShow"));
		int height = JallaTixDeviceInfo.screenHeight;
		assertTrue(page(placement).contains("\"adwidth\":" + (int) (height * 1.2f) + ",\"adheight\":" + height));
		assertTrue(page(placement).contains("\"disableclosebtn\": \"0\""));
		assertEquals("javascript:showAdView()", shadowOf(placement.frontWebView).getLastLoadedUrl());
		// a product placement keeps no window colour
		assertFalse(placement.getRootView().getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) placement.getRootView().getBackground()).getColor() == 0x80000000);
	}

	@Test
	public void pageCallsOnTheAdBridgeReachTheSdk() throws Exception {
		final JallaTixAdBanner banner = showBanner(4);
		JallaTixJavascriptAgent page = bridge(banner);
		assertEquals(banner.getRealWidth(), page.getScreenWidth());

		page.adtrack("url=http%3A%2F%2Ftrc.vendor-a.example%2Ftrc%2Fsdk%2Fx.gif%3Fev%3Dimp%26adid%3Dforms");
		assertTrue(await(() -> server.hits("x.gif?ev=imp&adid=forms").size() == 1));

		page.setBackgroundColor("80000000");
		ExampleRun.runFor(100);
		assertEquals(0x80000000, ((ColorDrawable) banner.getRootView().getBackground()).getColor());

		// "0" stops the requests, "1" asks for the next ad at once
		final long first = banner.mRequestStartTime;
		page.requestControl("0");
		assertFalse(banner.requestADFromDE());
		assertEquals(first, banner.mRequestStartTime);
		page.requestControl("1");
		assertTrue(banner.mRequestStartTime > first);
		assertTrue(await(() -> events.stream().filter(e -> e.equals("banner: onJallaTixBannerShow")).count() == 2));

		page.closeWindow();
		assertTrue(heard("banner: onJallaTixBannerClose"));
		assertEquals(-1, layout.indexOfChild(banner));
	}

	@Test
	public void adServerErrorReachesEachListener() throws Exception {
		server.fail(AD_REQUEST);
		JallaTixAdBanner banner = keep(new JallaTixAdBanner(activity));
		banner.setJallaTixAdBannerListener(ExampleActivity.record(JallaTixAdBannerListener.class, "banner"));
		layout.addView(banner);
		JallaTixAdPoster poster = keep(new JallaTixAdPoster(activity, JallaTixAdSize.Poster.Size_320X480));
		poster.setJallaTixAdPosterListener(ExampleActivity.record(JallaTixAdPosterListener.class, "poster"));
		JallaTixAdProductPlacement placement = keep(new JallaTixAdProductPlacement(activity, false));
		placement.setJallaTixAdProductPlacementListener(
				ExampleActivity.record(JallaTixAdProductPlacementListener.class, "placement"));
		JallaTixAdSplash splash = keep(new JallaTixAdSplash(activity, layout, JallaTixAdSplash.ORIENTATION_PORTRAIT));
		splash.setJallaTixAdSplashListener(ExampleActivity.record(JallaTixAdSplashListener.class, "splash"));
		assertTrue(heard("banner: onJallaTixBannerError"));
		assertTrue(heard("poster: onJallaTixPosterError"));
		assertTrue(heard("placement: onJallaTixProductPlacementError"));
		assertTrue(heard("splash: onJallaTixSplashError"));
		assertNull(banner.frontWebView);
	}

	@Test
	public void cachedTemplateIsUsedWithoutASecondDownload() throws Exception {
		showBanner(4);
		List<?> fetched = server.hits(TEMPLATE);
		assertTrue(fetched.size() <= 1);
		File cache = JallaTixAdModuleHelper.generateTemplateCacheUrlFromSourceUrl(null, "http://" + TEMPLATE);
		assertTrue(cache.exists());
		events.clear();
		showBanner(4);
		assertEquals(fetched.size(), server.hits(TEMPLATE).size());

		// without the cache file the next ad fetches the template again
		assertTrue(cache.delete());
		events.clear();
		showBanner(4);
		assertTrue(server.hits(TEMPLATE).size() > fetched.size());
		assertTrue(cache.exists());
	}

	@Test
	public void refreshStopsWhenTheViewOrItsActivityIsDestroyed() throws Exception {
		JallaTixAdBanner banner = showBanner(4);
		JallaTixAdTask task = refreshTask(banner);
		long first = banner.mRequestStartTime;
		banner.destoryAdView();
		assertTrue(heard("banner: onJallaTixBannerClose"));
		assertNull(task.cbHandler);
		task.run();
		ExampleRun.runFor(500);
		assertEquals(first, banner.mRequestStartTime);

		// a banner whose activity is gone closes itself at the next tick instead of asking
		events.clear();
		ActivityController<android.app.Activity> other = Robolectric.buildActivity(android.app.Activity.class).setup();
		JallaTixAdBanner orphan = keep(new JallaTixAdBanner(other.get(), JallaTixAdSize.Banner.Size_320X50));
		orphan.setJallaTixAdBannerListener(ExampleActivity.record(JallaTixAdBannerListener.class, "banner"));
		other.get().setContentView(orphan);
		assertTrue(heard("banner: onJallaTixBannerShow"));
		other.pause().stop().destroy();
		long shown = orphan.mRequestStartTime;
		refreshTask(orphan).run();
		assertTrue(heard("banner: onJallaTixBannerClose"));
		assertEquals(shown, orphan.mRequestStartTime);
		assertNull(orphan.getParent());
	}

	@Test
	public void publisherIdInTheWrongFormShowsAToastAndRequestsNothing() throws Exception {
		JallaTixAppInfo.publisherID = "Not-A-Publisher-ID";
		JallaTixAdBanner banner;
		try {
			banner = keep(new JallaTixAdBanner(activity));
		} finally {
			JallaTixAppInfo.publisherID = PID;
		}
		layout.addView(banner);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Publish_ID"));
		banner.onRefreshTaskTrigger();
		ExampleRun.runFor(500);
		assertEquals(0, banner.mRequestStartTime);
	}
}
