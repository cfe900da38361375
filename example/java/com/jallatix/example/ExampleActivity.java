package com.jallatix.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jallatix.android.ads.JallaTixView;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.AdsView;
import net.cyneza.ad.banner.IAdViewNotifier;
import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.FormBucket;
import net.cyneza.ad.banner.form.ReportCollector;
import net.cyneza.ad.banner.service.AdActivityIntents;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.BannerConfig;
import net.cyneza.ad.banner.service.SdkConfig;
import net.cyneza.ad.banner.store.AdItem;
import net.cyneza.ad.banner.store.AdStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example host app: one screen that embeds the SDK as an app does. What it hears back from
 * the SDK is kept in {@link #events}.
 */
public class ExampleActivity extends Activity {

	public static final String PUBLISHER_ID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public LinearLayout layout;
	public JallaTixView jallaTixView;
	public AdsView cynezaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		// 014: the legacy ads banner, refreshed every 10 s, and the app's launch tracked through it
		jallaTixView = new JallaTixView(this, PUBLISHER_ID);
		jallaTixView.setKeyword("game");
		jallaTixView.setInterval(10 * 1000);
		layout.addView(jallaTixView);
		jallaTixView.startRequest();
		jallaTixView.postDelayed(() -> jallaTixView.trackSystemEvent(SYSTEM_EVENT_ENUM.AppLaunchingEvent, "main"), 1000);

		// 001: net.cyneza: its banner view. With no forms yet and its server addresses encoded, the
		// first request fails (onFailedAdCb); cynezaSteps() then puts forms in and goes on.
		// (AdsView requests by itself when its window shows and every adViewInterval seconds.)
		AdBannerManager.init(this, "cz-app-1", "cz-secret-1", true);
		cynezaView = new AdsView(this);
		cynezaView.setAdViewListener(new IAdViewNotifier() {
			public void onClickedAdCb(AdsView v) { events.add("001 clicked"); }
			public void onSwitchAdCb(AdsView v) { events.add("001 switched"); }
			public void onFailedAdCb(String msg) { events.add("001 failed: " + msg); }
		});
		layout.addView(cynezaView);
		cynezaView.requestAd();
		new Thread(new Runnable() { public void run() { cynezaSteps(); } }).start();
	}

	@Override
	public void startActivity(Intent intent) {
		events.add("started " + intent.toUri(0));
		super.startActivity(intent);
	}

	// 001: net.cyneza: the steps an app and its user take, each a moment apart.
	private void cynezaSteps() {
		String base = "http://www.cyneza.example/cyneza/";
		String[] answer = { // forms as the SDK's form request reads them from its server
			"{type:0,id:'img1',name:'Image',clickEffect:'" + base + "go?to=mtel%3A%2F%2F10086',bannerPicUrl:'" + base + "banner.png',expireTime:600}",
			"{type:1,id:'txt1',name:'Text',subtitle:'sub',clickEffect:'msms://10086:hi%20there',iconUrl:'" + base + "icon.png'}",
			"{type:2,id:'web1',name:'Web',clickEffect:'mopen://7',webviewUrl:'" + base + "page.html'}",
			"{type:1,id:'txt2',name:'No link',clickEffect:'tel 10086'}", // no scheme: a tap does nothing
			"{type:0,id:'img2',bannerPicUrl:'" + base + "missing.png'}" }; // no such picture: not ready, left out
		ArrayList<Form> forms = new ArrayList<Form>();
		try {
			for (String a : answer) {
				Form f = Form.create(new JSONObject(a).getInt("type"));
				f.parseJson(new JSONObject(a));
				f.cacheResources();
				forms.add(f);
			}
		} catch (Exception e) {
			events.add("001 " + e);
		}
		events.add("001 bucket took forms " + FormBucket.getInstance().putForms(forms) + ", ready " + FormBucket.getInstance().countValid());
		Runnable show = new Runnable() { public void run() { cynezaView.requestAd(); } };
		Runnable click = new Runnable() { public void run() { // the user taps the banner shown
			((ViewGroup) cynezaView.getChildAt(cynezaView.getChildCount() - 1)).getChildAt(1).performClick();
		} };
		Runnable[] steps = { show, click, show, click, show, show, click,
			new Runnable() { public void run() { // points: below eraseAdCount the banner stays, above it hides
				BannerConfig.eraseAdSwitch = true;
				AppPrefs.setScores(ExampleActivity.this, 50);
				cynezaView.requestAd();
				events.add("001 score 50, banner shown " + cynezaView.isShown());
				AppPrefs.setScores(ExampleActivity.this, 150);
				cynezaView.requestAd();
				events.add("001 score 150, banner shown " + cynezaView.isShown() + ", show records " + ReportCollector.getInstance().size());
			} },
			new Runnable() { public void run() { // apps the SDK offers (as its mcpa click does), then installed
				for (String app : new String[] { "game", "chess" }) {
					AdItem offer = new AdItem(1);
					offer.packageName = "com.cyneza." + app;
					offer.appName = app;
					offer.downloadUrl = base + app + ".apk";
					AdStore.getInstance().add(offer);
				}
				// what the system sends after each install; com.other.app is no app the SDK offered
				for (String app : new String[] { "com.other.app", "com.cyneza.game", "com.cyneza.chess" }) {
					sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app)));
				}
			} },
			new Runnable() { public void run() { // its pages with the androidCallBack bridge (trigger 9: none, read as 1)
				events.add("001 installs seen, still waiting for " + SdkConfig.getInstance().cache.keySet());
				startActivity(AdActivityIntents.createLaunchIntent(ExampleActivity.this).setData(Uri.parse(base + "page.html")));
				startActivity(AdActivityIntents.createLaunchIntent(ExampleActivity.this).putExtra("activity_triggertype", 9)
						.setData(Uri.parse(base + "page.html?again")));
			} } };
		for (final Runnable step : steps) {
			final CountDownLatch done = new CountDownLatch(1);
			runOnUiThread(new Runnable() { public void run() {
				try {
					step.run();
				} finally {
					done.countDown();
				}
			} });
			try {
				done.await();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
