package com.jallatix.android.agg.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixAppInfo;
import com.jallatix.android.JallaTixFileUtility;
import com.jallatix.android.agg.track.AdSageAggTrackModule;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggUtils;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageManager;
import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The aggregator's tracking as the example starts it: session, network and aggregate events. */
@RunWith(SdkTestRunner.class)
public class AdSageAggTrackServiceTest {

	private StubServer server;
	private AdSageLayout aggLayout;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		ExampleRun.onWifi();
		// a fresh manager, as at an app's start (the singleton outlives one test)
		Field instance = AdSageManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		if (aggLayout != null) {
			aggLayout.pauseAd();
		}
		server.stop();
	}

	private void waitForHit(String urlPart) throws InterruptedException {
		for (int i = 0; i < 200 && server.hits(urlPart).isEmpty(); i++) {
			ExampleRun.runFor(50);
		}
		assertFalse(urlPart + " in " + server.hits, server.hits(urlPart).isEmpty());
	}

	/**
	 * The session start (800), the shown network's request and impression (600) and the round's
	 * aggregate request and impression (700) reach the tracking server; at init a track file older
	 * than three days is removed, and the init slot (500, which the track module starts with)
	 * resends a track that was stored and not sent.
	 */
	@Test
	public void tracksReachTheServerAndOldFilesAreRemoved() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JallaTixAppInfo.initJallaTixInfo(activity);
		File dir = new File(AdSageAggUtils.buildTrackDirPath());
		dir.mkdirs();
		File old = new File(dir, "19700101000000_old.dat");
		assertTrue(old.createNewFile());
		old.setLastModified(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);

		LinearLayout parent = new LinearLayout(activity);
		activity.setContentView(parent);
		AdSageManager.getInstance().initAggManager(activity);
		AdSageManager.getInstance().pushSystemBeginTrack(activity, ExampleActivity.PUBLISHER_ID);
		aggLayout = ExampleActivity.loadAgg(activity, parent);
		ExampleRun.runFor(1000);
		aggLayout.dispatchWindowFocusChanged(true);

		String pid = "pid=" + ExampleActivity.PUBLISHER_ID;
		waitForHit("ver=M3_02&md=");
		assertFalse(server.hits("av=L-2.2.2&eid=In&se=1").isEmpty());
		waitForHit("ver=G1_02&event=1&");
		assertFalse(server.hits("ver=G1_02&event=0&").isEmpty());
		assertTrue(server.hits("ver=G1_02&event=1&").get(0).query.contains(pid + "&net=0&"));
		waitForHit("ver=GS_01&event=1&");
		assertFalse(server.hits("ver=GS_01&event=0&").isEmpty());
		assertFalse(old.exists());

		File stored = new File(dir, "19700101000001_stored.dat");
		JallaTixFileUtility.writeStringToFile(stored,
				"http://trc.vendor-a.example/trc/sdk/x.gif?ver=GS_01&event=0&token=stored");
		AdSageAggTrackModule.getInstance().pushJallaTixAction(AdSageAggConstants.Track_Init_Action, new JallaTixAction());
		waitForHit("token=stored");
	}
}
