package com.jallatix.android.agg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jallatix.android.JallaTixAppInfo;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggIOUtils;
import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The aggregator as the example runs it: AdSageManager's config (from the stand-in config server
 * or the offline asset) lists JallaTix (0), Adwo (3, no key: its SDK fails), Vpon (5) and WiYun
 * (11), and the stand-in decision engine offers them in turn.
 */
@RunWith(SdkTestRunner.class)
public class AdSageLayoutTest {

	private StubServer server;
	private Activity activity;
	private AdSageLayout aggLayout;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ExampleRun.onWifi();
		ExampleActivity.events.clear();
		// a fresh manager, as at an app's start (the singleton outlives one test)
		Field instance = AdSageManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		JallaTixAppInfo.initJallaTixInfo(activity);
	}

	@After
	public void tearDown() {
		if (aggLayout != null) {
			aggLayout.pauseAd();
		}
		server.stop();
	}

	/**
	 * The example's agg block: init, then the layout. The window gets the focus once the config
	 * (stored or offline, then from the server) has reached the layout, so that one round starts.
	 */
	private void startAgg() throws InterruptedException {
		LinearLayout parent = new LinearLayout(activity);
		activity.setContentView(parent);
		AdSageManager.getInstance().initAggManager(activity);
		aggLayout = ExampleActivity.loadAgg(activity, parent);
		for (int i = 0; i < 100 && aggLayout.extra == null; i++) {
			ExampleRun.runFor(50);
		}
		ExampleRun.runFor(1000);
		aggLayout.dispatchWindowFocusChanged(true);
	}

	/** The networks of the ads received so far, in order. */
	private static List<String> received() {
		List<String> networks = new ArrayList<String>();
		for (String event : ExampleActivity.events) {
			if (event.startsWith("agg: onReceiveAd, network ")) {
				networks.add(event.substring("agg: onReceiveAd, network ".length()));
			}
		}
		return networks;
	}

	private static void waitForReceived(int count) throws InterruptedException {
		for (int i = 0; i < 300 && received().size() < count; i++) {
			ExampleRun.runFor(50);
		}
		assertTrue(ExampleActivity.events.toString(), received().size() >= count);
	}

	private List<String> deRequests() {
		List<String> bodies = new ArrayList<String>();
		for (StubServer.Hit hit : server.hits("/sdkbox/default.js")) {
			bodies.add(new String(hit.body, StandardCharsets.UTF_8));
		}
		return bodies;
	}

	/**
	 * Rotation: each round asks the decision engine, the network's adapter puts its view into the
	 * layout and the listener hears of it; after one cycle the next network follows. A click on
	 * the WiYun ad opens and closes its mini site (present, dismiss); the close button closes the
	 * banner and rotation stops.
	 */
	@Test
	public void rotatesThroughNetworksAndTellsTheListener() throws Exception {
		startAgg();
		waitForReceived(3);
		assertEquals("[0, 5, 11]", received().subList(0, 3).toString());
		ExampleRun.runFor(300);
		assertTrue(aggLayout.getChildAt(0) instanceof com.wiyun.ad.AdView);

		((com.wiyun.ad.AdView) aggLayout.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(ExampleActivity.events.contains("agg: onPresentScreen"));
		assertTrue(ExampleActivity.events.contains("agg: onDismissScreen"));

		assertNotNull(AdSageLayout.btnClose);
		AdSageLayout.btnClose.performClick();
		assertTrue(ExampleActivity.events.contains("agg: onCloseBannerAd"));
		int rounds = deRequests().size();
		ExampleRun.runFor(4500);
		assertEquals(rounds, deRequests().size());
		assertEquals(0, aggLayout.getChildCount());
	}

	/**
	 * A network whose SDK fails hands on within the round: the decision engine is asked again with
	 * that network marked failed, the next network's ad is shown and the listener hears no failure.
	 */
	@Test
	public void failedNetworkHandsOnToTheNext() throws Exception {
		startAgg();
		waitForReceived(2);
		assertEquals("[0, 5]", received().subList(0, 2).toString());
		List<String> requests = deRequests();
		// round 1 offers all four networks (mask 1+8+32+2048); round 2 first, then without Adwo (8)
		assertTrue(requests.get(1), requests.get(1).contains("\"tmask\":2089,\"emask\":0"));
		assertTrue(requests.get(2), requests.get(2).contains("\"tmask\":2089,\"emask\":8"));
		assertFalse(ExampleActivity.events.contains("agg: onFailedReceiveAd"));
	}

	/**
	 * The decision engine is down: each round picks a network locally (by weight, failures by
	 * priority), so ads still come.
	 */
	@Test
	public void decisionEngineDownPicksLocally() throws Exception {
		server.fail("/sdkbox/default.js");
		startAgg();
		waitForReceived(2);
		assertTrue(deRequests().size() >= 2);
		assertFalse(received().contains("3"));
		assertFalse(ExampleActivity.events.contains("agg: onFailedReceiveAd"));
	}

	/**
	 * The config server fails and no config was stored before: the manager reads the offline asset
	 * adSageAgg_<publisher id>.config, stores it, and the layout rotates its networks.
	 */
	@Test
	public void configServerDownUsesTheOfflineAsset() throws Exception {
		File local = new File(AdSageAggIOUtils.buildLocalConfigFilePath());
		local.delete();
		server.fail("/cfg/cfg.js");
		startAgg();
		waitForReceived(1);

		assertFalse(server.hits("/cfg/cfg.js").isEmpty());
		List<Integer> types = new ArrayList<Integer>();
		for (AdSageAggRation ration : AdSageManager.getInstance().getBannerRationList()) {
			types.add(ration.type);
		}
		assertEquals("[0, 3, 5, 11]", types.toString());
		assertEquals(2, AdSageManager.getInstance().getExtra().cycleTime);
		assertTrue(local.exists());
	}

	/**
	 * Every network of a round fails (a publisher whose only network is Adwo): the listener hears
	 * of the failure, the connectivity check pings the hosts the layout names in turn until one
	 * answers (here www.baidu.com does not, www.sina.com does), and the next round follows a cycle
	 * later.
	 */
	@Test
	public void allNetworksFailedChecksTheConnectionAndTriesAgain() throws Exception {
		new File(AdSageAggIOUtils.buildLocalConfigFilePath()).delete();
		server.fail("www.baidu.com");
		LinearLayout parent = new LinearLayout(activity);
		activity.setContentView(parent);
		// the stand-in config server's second publisher
		aggLayout = new AdSageLayout(activity, "0f1e2d3c4b5a69788796a5b4c3d2e1f0");
		aggLayout.setAdListener(ExampleActivity.record(AdSageListener.class, "agg"));
		parent.addView(aggLayout);
		for (int i = 0; i < 100 && aggLayout.extra == null; i++) {
			ExampleRun.runFor(50);
		}
		aggLayout.dispatchWindowFocusChanged(true);

		for (int i = 0; i < 200 && deRequests().size() < 2; i++) {
			ExampleRun.runFor(50);
		}
		assertTrue(ExampleActivity.events.contains("agg: onFailedReceiveAd"));
		assertTrue(received().isEmpty());
		assertEquals("HEAD", server.hits("http://www.baidu.com/").get(0).method);
		assertEquals(1, server.hits("http://www.sina.com/").size());
		assertTrue(server.hits("http://www.163.com/").isEmpty());
		assertEquals(2, deRequests().size());
	}
}
