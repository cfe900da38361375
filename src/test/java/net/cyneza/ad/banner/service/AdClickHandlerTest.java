package net.cyneza.ad.banner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import net.cyneza.ad.banner.AdBannerActivity;
import net.cyneza.ad.banner.Cyneza;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(SdkTestRunner.class)
public class AdClickHandlerTest {

	private Activity activity;
	private ShadowActivity shadow;
	private AdClickHandler handler;

	@Before
	public void setUp() throws Exception {
		Cyneza.init();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadow = shadowOf(activity);
		handler = new AdClickHandler(activity);
	}

	@Test
	public void eachSchemeGivesItsIntent() throws Exception {
		assertEquals(3, handler.dispatchUrl("mtel://10086"));
		assertEquals("tel:10086", shadow.getNextStartedActivity().getDataString());

		assertEquals(1, handler.dispatchUrl("msms://10086:hi%20there"));
		Intent sms = shadow.getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("hi there", sms.getStringExtra("sms_body"));

		assertEquals(4, handler.dispatchUrl("mms://media/external/images/1"));
		Intent share = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("content://media/external/images/1", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		assertEquals(2, handler.dispatchUrl("mssms://10086:saved"));
		assertEquals("content://sms/inbox",
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri().toString());

		// a link without a scheme the SDK knows does nothing
		assertEquals(0, handler.dispatchUrl("ftp://10086"));
		assertEquals(0, handler.dispatchUrl("10086"));
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void httpFollowsTheRedirectOrOpensThePage() throws Exception {
		StubServer server = StubServer.start();
		try {
			handler.dispatchUrl(Cyneza.BASE + "go?to=mtel%3A%2F%2F10010");
			new AdClickHandler(activity).dispatchUrl(Cyneza.BASE + "page.html");
			Cyneza.run(1500);
		} finally {
			server.stop();
		}
		Intent first = shadow.getNextStartedActivity();
		Intent second = shadow.getNextStartedActivity();
		Intent dial = Intent.ACTION_DIAL.equals(first.getAction()) ? first : second;
		Intent page = dial == first ? second : first;
		assertEquals("tel:10010", dial.getDataString());
		assertEquals(AdBannerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Cyneza.BASE + "page.html", page.getDataString());
	}

	@Test
	public void mcpaAndMopenStopWhereTheServerAddressStaysEncoded() throws Exception {
		assertEquals(5, handler.dispatchUrl("mcpa://com.cyneza.game"));
		assertEquals(6, handler.dispatchUrl("mopen://7"));
		Cyneza.run(1000);
		assertNull(shadow.getNextStartedActivity());
	}
}
