package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallatix.example.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Init and tracking (2001, 2003, 2007, 2010, resend 2000) from the app's calls to the tracking server. */
@RunWith(SdkTestRunner.class)
public class JallaTixManagerTest extends CoreTestBase {

	/** Init reads the app and device info; the session start (2001) reaches the server and its file goes. */
	@Test
	public void initAndSessionStartReachTheTrackingServer() throws Exception {
		JallaTixManager.getInstance().trackSystemEvent(activity, PID, JallaTixEnviroment.App_Launching_Event);

		assertTrue(await(() -> !server.hits("ver=M3_02&").isEmpty() && pendingTracks("eid=In&") == 0));
		String url = server.hits("ver=M3_02&").get(0).url();
		assertTrue(url, url.startsWith("http://trc.vendor-a.example/trc/sdk/x.gif?"));
		assertTrue(url, url.contains("&pid=" + PID + "&"));
		assertTrue(url, url.contains("&eid=In&"));
		assertTrue(url, url.contains("&se=1&"));
		// the channel comes from the manifest's meta-data, the network from the device
		assertTrue(url, url.contains("&ich=example&"));
		assertTrue(url, url.contains("&ns=WIFI&"));
		assertEquals("com.jallatix.example", JallaTixAppInfo.packageName);
	}

	/** An app's own event (2001) and stream data (2003) are sent, and their files removed. */
	@Test
	public void customAndStreamEventsAreSent() throws Exception {
		JallaTixManager.getInstance().trackCustomEvent(activity, PID, "level_done", "level 2");
		JallaTixManager.getInstance().trackStreamEvent(activity,
				"http://trc.vendor-a.example/trc/sdk/x.gif?ver=stream&ev=test");

		assertTrue(await(() -> !server.hits("&eid=level_done&eb=level+2&se=0&").isEmpty()
				&& !server.hits("ver=stream&ev=test").isEmpty()
				&& pendingTracks("level_done") + pendingTracks("ev=test") == 0));
	}

	/** Device info (2007, the daily task the manager starts) and the app report (2010). */
	@Test
	public void deviceInfoAndAppReportsAreSent() throws Exception {
		new JallaTixDeviceInfoTask().run();
		new JallaTixAppTask().run();

		assertTrue(await(() -> !server.hits("ver=M4_02&").isEmpty() && !server.hits("ver=M7_01&").isEmpty()));
		assertTrue(server.hits("ver=M4_02&").get(0).url().contains("&mid=" + JallaTixDeviceInfo.deviceID + "&"));
	}

	/** A send that fails is tried three times, stays on disk, and goes at the next start (2000). */
	@Test
	public void failedTrackStaysPendingAndIsSentAtNextStart() throws Exception {
		server.fail("x.gif");
		JallaTixManager.getInstance().trackCustomEvent(activity, PID, "offline", "1");

		assertTrue(await(() -> server.hits("&eid=offline&").size() == 3));
		Thread.sleep(500);
		assertEquals(3, server.hits("&eid=offline&").size());
		assertEquals(1, pendingTracks("&eid=offline&"));

		server.recover();
		JallaTixTrackModule.getInstance().pushJallaTixAction(2000, new JallaTixAction());
		assertTrue(await(() -> server.hits("&eid=offline&").size() == 4 && pendingTracks("&eid=offline&") == 0));
	}
}
