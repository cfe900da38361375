package com.jallatix.android.ads;

import static com.jallatix.example.ExampleRun.runFor;
import static com.jallatix.example.ExampleRun.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jallatix.android.ads.msg.ActionType;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.ResponseAdMsg;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;
import com.jallatix.example.ExampleActivity;
import com.jallatix.example.ExampleRun;
import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(SdkTestRunner.class)
public class JallaTixViewTest {

	private StubServer server;
	private Activity activity;
	private final List<JallaTixView> views = new ArrayList<JallaTixView>();

	@Before
	public void setUp() throws Exception {
		ExampleRun.device();
		server = StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		for (JallaTixView view : views) {
			view.stopRequest();
		}
		server.stop();
	}

	/** A banner placed as the example places it; lastAdId picks the ad the stand-in serves next. */
	private JallaTixView banner(String publisherId, int lastAdId) {
		JallaTixView view = new JallaTixView(activity, publisherId);
		views.add(view);
		view.adapter.setAdID(lastAdId);
		activity.setContentView(view);
		view.startRequest();
		return view;
	}

	private boolean shown(JallaTixView view) throws InterruptedException {
		return runUntil(() -> view.bannerImage.getDrawable() != null, 8000);
	}

	@Test
	public void exampleBannerRequestsShowsAndConfirms() throws Exception {
		ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		views.add(app.jallaTixView);
		assertTrue(shown(app.jallaTixView));
		assertTrue(runUntil(() -> app.jallaTixView.closeButton.getDrawable() != null, 3000));
		assertEquals(1, server.hits("/webproxy/default.aspx").size());
		assertEquals(1, server.hits("/ads/logo.png").size());
		// the show confirmation: event 1, check code, ad id, publisher, phone id
		assertTrue(runUntil(() -> !server.hits("/trc/M1/1-chk1-1-" + ExampleActivity.PUBLISHER_ID + "-x.gif?m=860000000000001").isEmpty(), 3000));
	}

	@Test
	public void refreshesOnItsIntervalWithTheNextAd() throws Exception {
		JallaTixView view = banner(ExampleActivity.PUBLISHER_ID, 0);
		assertTrue(view.setInterval(10 * 1000));
		assertTrue(shown(view));
		assertTrue(runUntil(() -> server.hits("/webproxy/default.aspx").size() == 2, 14000));
		// the second request carries the id of the ad shown (little-endian after the version byte)
		assertEquals(1, server.hits("/webproxy/default.aspx").get(1).body[1]);
		assertTrue(runUntil(() -> !server.hits("/trc/M1/1-chk2-2-").isEmpty(), 3000));
	}

	@Test
	public void clickOpensThePageOrDials() throws Exception {
		JallaTixView page = banner(ExampleActivity.PUBLISHER_ID, 0);
		assertTrue(shown(page));
		page.bannerImage.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://mobi.adservice.example/ads/landing.html", open.getDataString());
		// the click confirmation: event 2
		assertTrue(runUntil(() -> !server.hits("/trc/M1/2-chk1-1-").isEmpty(), 3000));
		page.stopRequest();

		JallaTixView call = banner(ExampleActivity.PUBLISHER_ID, 2);
		assertTrue(runUntil(() -> !server.hits("/trc/M1/1-chk3-3-").isEmpty(), 8000));
		call.bannerImage.performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void apkAdAsksThenDownloadsAndOpensTheInstaller() throws Exception {
		JallaTixView view = banner(ExampleActivity.PUBLISHER_ID, 1);
		assertTrue(runUntil(() -> !server.hits("/trc/M1/1-chk2-2-").isEmpty(), 8000));
		runFor(200);
		view.bannerImage.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("game.apk", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void trackedEventIsKeptUntilSentThenRemoved() throws Exception {
		server.fail("/trc/M4/");
		JallaTixView view = banner(ExampleActivity.PUBLISHER_ID, 0);
		runFor(500);
		view.trackSystemEvent(SYSTEM_EVENT_ENUM.AppLaunchingEvent, "main");
		assertTrue(runUntil(() -> server.hits("/trc/M4/").size() >= 1, 8000));
		runFor(300);
		// the send failed: the event stays queued in SQLite
		assertEquals(1, view.sqliteManager.GetAllRecord().size());
		assertTrue(view.sqliteManager.queryRecord()[1].contains("eID=in&eB=main"));
		view.stopRequest();

		// the next run sends what the last one kept, and drains the queue
		server.recover();
		JallaTixView next = banner(ExampleActivity.PUBLISHER_ID, 0);
		assertEquals(1, next.records.size());
		assertTrue(runUntil(() -> next.sqliteManager.GetAllRecord().isEmpty(), 10000));
		assertTrue(server.hits("/trc/M4/").get(server.hits("/trc/M4/").size() - 1).query.contains("eID=in&eB=main"));
	}

	@Test
	public void noAdWithoutPublisherIdOrServer() throws Exception {
		JallaTixView empty = banner("", 0);
		assertTrue(runUntil(() -> server.hits("/webproxy/default.aspx").size() == 1, 5000));
		runFor(1000);
		assertNull(empty.bannerImage.getDrawable());
		assertTrue(server.hits("/trc/M1/").isEmpty());
		empty.stopRequest();

		server.fail("/webproxy/");
		JallaTixView down = banner(ExampleActivity.PUBLISHER_ID, 0);
		assertTrue(runUntil(() -> server.hits("/webproxy/default.aspx").size() == 2, 5000));
		runFor(1000);
		assertNull(down.bannerImage.getDrawable());
		assertTrue(server.hits("/trc/M1/").isEmpty());
	}

	@Test
	public void binaryMessagesWrittenAndReadBack() throws Exception {
		RequestAdMsg request = new RequestAdMsg();
		request.setAdID(0x01020304);
		request.setAdOfSize(AdOfSize.Size_480X40);
		request.setModelType("ab");
		request.setPublisherID("p");
		byte[] bytes = request.GetBinaryStream();
		// version, adID little-endian, size, "ab" with its length, empty system version, network, "p"
		assertEquals(0, bytes[0]);
		assertEquals(4, bytes[1]);
		assertEquals(1, bytes[4]);
		assertEquals(AdOfSize.Size_480X40.getValue(), bytes[5]);
		assertEquals(2, bytes[6]);
		assertEquals('a', bytes[10]);
		assertEquals(0, bytes[12]);
		assertEquals(1, bytes[17]);
		assertEquals('p', bytes[21]);
		assertEquals(30, bytes.length);

		ResponseAdMsg noAd = new ResponseAdMsg();
		noAd.fillByStream(new ByteArrayInputStream(new byte[] { 0, 0 }));
		assertEquals(0, noAd.getStatusID());
		assertEquals(0, noAd.getAdID());

		ResponseAdMsg ad = new ResponseAdMsg();
		ad.fillByStream(new ByteArrayInputStream(new byte[] { 0, 1, 7, 0, 0, 0, 1, 1, 0, 0, 0, 'b', 3, 1, 0, 0, 0, 'c' }));
		assertEquals(7, ad.getAdID());
		assertEquals("b", ad.getDefaultHTML());
		assertEquals(ActionType.Action_ClickToCall.getValue(), ad.getActionType().getValue());
		assertEquals("c", ad.getClickHTML());

		ResponseAdMsg otherVersion = new ResponseAdMsg();
		otherVersion.fillByStream(new ByteArrayInputStream(new byte[] { 9, 1, 7, 0, 0, 0 }));
		assertEquals(0, otherVersion.getStatusID());
		assertNotNull(otherVersion.getLogoURL());
	}
}
