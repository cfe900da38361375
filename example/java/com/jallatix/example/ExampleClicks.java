package com.jallatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.jallatix.stubs.ActionRoutes;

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

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The user's taps in the example run: the banner's page calls its "ad" bridge as its clickAd /
 * clickVideo would (Robolectric runs no JavaScript), once for each click action, and the search
 * bar gets a keyword. The device's part (services, downloads, installer, player) is played by
 * ExampleHost; what opened is recorded in ExampleActivity.events.
 */
public final class ExampleClicks {

	private static final String IDS = "&adid=1001&adgroupid=2001&token=stubtoken";

	private ExampleClicks() {
	}

	public static void run(ExampleActivity app) throws Exception {
		ExampleHost.sdCard(100L << 20);
		Object bridge = shadowOf(find(app.banner, WebView.class)).getJavascriptInterface("ad");

		call(bridge, "clickAd", "action=1&lpg=" + enc(ActionRoutes.LANDING) + IDS);
		ActivityController<Activity> landing = open("action 1");
		landing.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		landing.pause().stop().destroy();

		call(bridge, "clickVideo", "action=1&lpg=" + enc(ActionRoutes.VIDEO) + IDS);
		ActivityController<Activity> video = open("video");
		VideoView player = find(video.get().findViewById(android.R.id.content), VideoView.class);
		ShadowVideoView shadow = (ShadowVideoView) shadowOf(player);
		shadow.setDuration(15000);
		player.seekTo(15000);
		shadow.getOnCompletionListener().onCompletion(null);
		ExampleActivity.events.add("video: played " + shadow.getVideoPath() + " to its end");
		video.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExampleActivity.events.add("video: back at the end closes it: " + video.get().isFinishing());
		video.pause().stop().destroy();

		call(bridge, "clickAd", "action=2&lpg=" + enc(ActionRoutes.APK) + IDS + "&pack=" + ActionRoutes.APK_PACKAGE + "&iso=0");
		record("action 2", ExampleHost.runNextService());
		for (int i = 0; i < 100 && ExampleHost.finishDownloads() == 0; i++) {
			ExampleRun.runFor(100);
		}
		ExampleRun.runFor(100);
		record("action 2, download complete", ExampleHost.runNextService());
		record("action 2, installer", ExampleHost.nextActivity());
		ExampleHost.install(ActionRoutes.APK_PACKAGE);
		ExampleActivity.events.add("action 2: device installed " + ActionRoutes.APK_PACKAGE);

		call(bridge, "clickAd", "action=3&lpg=tel://10086" + IDS);
		record("action 3", ExampleHost.nextActivity());
		call(bridge, "clickAd", "action=4&lpg=" + enc(ActionRoutes.LANDING) + IDS);
		record("action 4", ExampleHost.nextActivity());
		call(bridge, "clickAd", "action=5&smsnumbers=" + enc("10086|10010") + "&smscontent=hello" + IDS);
		record("action 5", ExampleHost.nextActivity());

		EditText input = find(app.searchBar, EditText.class);
		input.setText("game");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ActivityController<Activity> search = open("search bar");
		ExampleActivity.events.add("search bar: page " + shadowOf(find(search.get().findViewById(android.R.id.content), WebView.class)).getLastLoadedUrl());
		search.pause().stop().destroy();
	}

	/**
	 * net.cyneza (001): its server addresses stay encoded, so the run gives the banner's bucket the
	 * forms that its form request would have read from the server (through the SDK's own Form
	 * classes); then the user's taps on the banner, the points that hide it, the apps it offered
	 * being installed (the system's PACKAGE_ADDED), and its pages in AdBannerActivity.
	 */
	public static void cyneza(final ExampleActivity app) throws Exception {
		String base = "http://www.cyneza.example/cyneza/";
		String[] answer = {
			"{type:0,id:'img1',name:'Image',clickEffect:'" + base + "go?to=mtel%3A%2F%2F10086',bannerPicUrl:'" + base + "banner.png',expireTime:600}",
			"{type:1,id:'txt1',name:'Text',subtitle:'sub',clickEffect:'msms://10086:hi%20there',iconUrl:'" + base + "icon.png'}",
			"{type:2,id:'web1',name:'Web',clickEffect:'mopen://7',webviewUrl:'" + base + "page.html'}",
			"{type:1,id:'txt2',name:'No link',clickEffect:'tel 10086'}", // no scheme: a tap does nothing
			"{type:0,id:'img2',bannerPicUrl:'" + base + "missing.png'}" }; // no such picture: not ready, left out
		ArrayList<Form> forms = new ArrayList<Form>();
		for (String a : answer) {
			Form f = Form.create(new JSONObject(a).getInt("type"));
			f.parseJson(new JSONObject(a));
			f.cacheResources();
			forms.add(f);
		}
		ExampleActivity.events.add("001 bucket took forms " + FormBucket.getInstance().putForms(forms) + ", ready " + FormBucket.getInstance().countValid());
		for (char step : "sctsctsssc".toCharArray()) {
			if (step == 's') { // the banner shows the next form
				app.cynezaView.requestAd();
			} else if (step == 'c') { // the user taps the banner shown
				((ViewGroup) app.cynezaView.getChildAt(app.cynezaView.getChildCount() - 1)).getChildAt(1).performClick();
			}
			ExampleRun.runFor(500);
		}

		// points: below eraseAdCount the banner stays, above it hides
		BannerConfig.eraseAdSwitch = true;
		AppPrefs.setScores(app, 50);
		app.cynezaView.requestAd();
		ExampleActivity.events.add("001 score 50, banner shown " + app.cynezaView.isShown());
		AppPrefs.setScores(app, 150);
		app.cynezaView.requestAd();
		ExampleActivity.events.add("001 score 150, banner shown " + app.cynezaView.isShown() + ", show records " + ReportCollector.getInstance().size());

		// apps the SDK offers (as its mcpa click does), then what the system sends after each install;
		// com.other.app is no app the SDK offered
		for (String offered : new String[] { "game", "chess" }) {
			AdItem offer = new AdItem(1);
			offer.packageName = "com.cyneza." + offered;
			offer.appName = offered;
			offer.downloadUrl = base + offered + ".apk";
			AdStore.getInstance().add(offer);
		}
		for (String installed : new String[] { "com.other.app", "com.cyneza.game", "com.cyneza.chess" }) {
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed)));
		}
		ExampleRun.runFor(500);
		ExampleActivity.events.add("001 installs seen, still waiting for " + SdkConfig.getInstance().cache.keySet());

		// its pages with the androidCallBack bridge (trigger 9: none, read as 1)
		app.startActivity(AdActivityIntents.createLaunchIntent(app).setData(Uri.parse(base + "page.html")));
		app.startActivity(AdActivityIntents.createLaunchIntent(app).putExtra("activity_triggertype", 9)
				.setData(Uri.parse(base + "page.html?again")));
	}

	private static void call(Object bridge, String method, String data) throws Exception {
		Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, data);
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> open(String what) throws Exception {
		Intent intent = ExampleHost.nextActivity();
		record(what, intent);
		return (ActivityController<Activity>) (Object) Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private static void record(String what, Intent intent) {
		ExampleActivity.events.add(what + ": " + (intent == null ? "nothing" : intent.toUri(0)));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String enc(String url) throws Exception {
		return URLEncoder.encode(url, "UTF-8");
	}
}
