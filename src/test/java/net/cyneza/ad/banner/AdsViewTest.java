package net.cyneza.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jallatix.example.SdkTestRunner;
import com.jallatix.stubs.StubServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cyneza.ad.banner.adview.ImageAdView;
import net.cyneza.ad.banner.adview.TextAdView;
import net.cyneza.ad.banner.form.FormBucket;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.BannerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(SdkTestRunner.class)
public class AdsViewTest {

	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private StubServer server;
	private Activity activity;
	private AdsView view;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		Cyneza.init();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new AdsView(activity);
		view.setAdViewListener(new IAdViewNotifier() {
			public void onClickedAdCb(AdsView v) { heard.add("clicked"); }
			public void onSwitchAdCb(AdsView v) { heard.add("switched"); }
			public void onFailedAdCb(String msg) { heard.add("failed"); }
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void show() throws Exception {
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(view);
		activity.setContentView(layout);
		// Robolectric's window stays GONE for views added later: it shows as Android's would
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		Cyneza.run(300);
	}

	private View banner() {
		return view.getChildAt(view.getChildCount() - 1);
	}

	@Test
	public void showsTheFormsOneAfterAnotherOnTheInterval() throws Exception {
		assertTrue(Cyneza.putForms(
				"{type:0,id:'img1',clickEffect:'mtel://10086',bannerPicUrl:'" + Cyneza.BASE + "banner.png'}",
				"{type:1,id:'txt1',name:'Text',clickEffect:'msms://10086:hi'}",
				"{type:2,id:'web1',webviewUrl:'" + Cyneza.BASE + "page.html'}"));
		show();
		assertEquals("[switched]", heard.toString());
		assertTrue(content() instanceof ImageAdView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BannerConfig.adViewInterval));
		Cyneza.run(300);
		assertEquals("[switched, switched]", heard.toString());
		assertTrue(content() instanceof TextAdView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BannerConfig.adViewInterval));
		Cyneza.run(300);
		assertEquals(3, heard.size());
		// the web form's banner shows the page in a web view and hides its click frame
		assertTrue(content() instanceof WebView);
		assertEquals(View.GONE, ((ViewGroup) banner()).getChildAt(1).getVisibility());
	}

	/** What the banner shown holds: BannerView's content layout comes first, its click frame second. */
	private View content() {
		return ((ViewGroup) ((ViewGroup) banner()).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void aClickOnTheBannerGoesToTheClickHandler() throws Exception {
		Cyneza.putForms("{type:1,id:'txt1',clickEffect:'mtel://10086'}");
		show();
		((ViewGroup) banner()).getChildAt(1).performClick();
		Cyneza.run(300);
		assertEquals("[switched, clicked]", heard.toString());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void withNoFormsAndNoServerItReportsTheFailure() throws Exception {
		show();
		for (int i = 0; i < 40 && heard.isEmpty(); i++) {
			Cyneza.run(100);
		}
		assertEquals("[failed]", heard.toString());
		assertEquals(0, FormBucket.getInstance().countValid());
	}

	@Test
	public void hidesOnceTheScorePassesEraseAdCount() throws Exception {
		Cyneza.putForms("{type:1,id:'txt1'}", "{type:1,id:'txt2'}");
		BannerConfig.eraseAdSwitch = true;
		AppPrefs.setScores(activity, BannerConfig.eraseAdCount - 1);
		show();
		assertEquals(View.VISIBLE, view.getVisibility());
		AppPrefs.setScores(activity, BannerConfig.eraseAdCount);
		view.requestAd();
		Cyneza.run(300);
		assertEquals(View.GONE, view.getVisibility());
		assertEquals("[switched]", heard.toString());
	}
}
