package com.jallatix.example;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.cydenia.ConfigManager;
import com.cydenia.DeviceInfo;
import com.cydenia.DownloadManager;
import com.cydenia.DraggableWebView;
import com.cydenia.PageNavigator;
import com.cydenia.PluginManager;
import com.cydenia.TaskScheduler;
import com.cydenia.ThreadPoolManager;
import com.cydenia.task.PriorityTask;
import com.cydenia.task.ScheduledTask;
import com.cydenia.util.EventBus;
import com.galribex.interstitial.AdInstlAdRegistry;
import com.galribex.interstitial.AdInstlManager;
import com.galribex.interstitial.adapters.AdInstlAdapter;
import com.galribex.interstitial.d.d;
import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.jallatix.android.JallaTixAdPoster;
import com.jallatix.android.JallaTixAdPosterListener;
import com.jallatix.android.JallaTixAdProductPlacement;
import com.jallatix.android.JallaTixAdProductPlacementListener;
import com.jallatix.android.JallaTixAdSize;
import com.jallatix.android.JallaTixAdSplash;
import com.jallatix.android.JallaTixAdSplashListener;
import com.jallatix.android.JallaTixAdWordBanner;
import com.jallatix.android.JallaTixAppInfo;
import com.jallatix.android.JallaTixBaiduBar;
import com.jallatix.android.JallaTixEnviroment;
import com.jallatix.android.JallaTixManager;
import com.jallatix.android.ads.JallaTixView;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageListener;
import com.jallatix.android.agg.view.AdSageManager;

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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The example host app: one screen that embeds the SDK as an app does. What it hears back from
 * the SDK is kept in {@link #events}.
 */
public class ExampleActivity extends Activity {

	public static final String PUBLISHER_ID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public LinearLayout layout;
	public JallaTixView jallaTixView;
	public JallaTixAdBanner banner;
	public JallaTixAdBanner layoutBanner;
	public JallaTixAdBanner badBanner;
	public JallaTixBaiduBar searchBar;
	public JallaTixAdPoster poster;
	public JallaTixAdSplash splash;
	public JallaTixAdWordBanner wordBanner;
	public JallaTixAdProductPlacement placement;
	public AdsMogoAdapter mogoBanner;
	public AdsMogoAdapter mogoPoster;
	public AdInstlManager instlManager;
	public AdSageLayout aggLayout;
	public AdsView cynezaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		// core: init (app and device info, configure, track and net modules), the session start and
		// the app's own events
		JallaTixManager.getInstance().initJallaTixManager(this);
		JallaTixManager.getInstance().trackSystemEvent(this, PUBLISHER_ID, JallaTixEnviroment.App_Launching_Event);
		JallaTixManager.getInstance().trackCustomEvent(this, PUBLISHER_ID, "level_done", "level 1");
		JallaTixManager.getInstance().trackStreamEvent(this, "http://trc.vendor-a.example/trc/sdk/x.gif?ver=stream&ev=play");

		// 014: the legacy ads banner, refreshed every 10 s, and the app's launch tracked through it
		jallaTixView = new JallaTixView(this, PUBLISHER_ID);
		jallaTixView.setKeyword("game");
		jallaTixView.setInterval(10 * 1000);
		layout.addView(jallaTixView);
		jallaTixView.startRequest();
		jallaTixView.postDelayed(() -> jallaTixView.trackSystemEvent(SYSTEM_EVENT_ENUM.AppLaunchingEvent, "main"), 1000);

		// core ad forms: banner (refresh every 15 s), the same banner placed by a layout
		// (res/layout/jallatix_banner.xml with the attributes the SDK reads; no R, so found by name),
		// poster shown when ready, text banner, product placement; then the mistake the code checks:
		// a publisher id in the wrong form shows a toast and requests nothing. The splash: onPostCreate
		JallaTixAppInfo.publisherID = PUBLISHER_ID;
		banner = new JallaTixAdBanner(this, JallaTixAdSize.Banner.Size_320X50);
		banner.setAdRefreshInterval(1);
		banner.setJallaTixAdBannerListener(record(JallaTixAdBannerListener.class, "banner"));
		layout.addView(banner);
		layoutBanner = (JallaTixAdBanner) getLayoutInflater().inflate(
				getResources().getIdentifier("jallatix_banner", "layout", getPackageName()), layout, false);
		layoutBanner.setJallaTixAdBannerListener(record(JallaTixAdBannerListener.class, "layout banner"));
		layout.addView(layoutBanner);
		poster = new JallaTixAdPoster(this, JallaTixAdSize.Poster.Size_300X250);
		final JallaTixAdPosterListener posterEvents = record(JallaTixAdPosterListener.class, "poster");
		poster.setJallaTixAdPosterListener(new JallaTixAdPosterListener() {
			public void onJallaTixPosterPreShow() {
				posterEvents.onJallaTixPosterPreShow();
				poster.show();
			}
			public void onJallaTixPosterError() {
				posterEvents.onJallaTixPosterError();
			}
			public void onJallaTixPosterClick() {
				posterEvents.onJallaTixPosterClick();
			}
			public void onJallaTixPosterClose() {
				posterEvents.onJallaTixPosterClose();
			}
		});
		wordBanner = new JallaTixAdWordBanner(this, PUBLISHER_ID, "game", null);
		wordBanner.setBannerAttribute(320, 50);
		wordBanner.setWordAttribute("14", "#ff202020", "#80ffffff");
		layout.addView(wordBanner);
		placement = new JallaTixAdProductPlacement(this, true);
		placement.setWindowColor("80000000");
		placement.setJallaTixAdProductPlacementListener(record(JallaTixAdProductPlacementListener.class, "placement"));
		layout.addView(placement);
		JallaTixAppInfo.publisherID = "Not-A-Publisher-ID";
		badBanner = new JallaTixAdBanner(this);
		badBanner.setJallaTixAdBannerListener(record(JallaTixAdBannerListener.class, "banner, wrong publisher id"));
		layout.addView(badBanner);
		JallaTixAppInfo.publisherID = PUBLISHER_ID;

		// core click actions: the search bar (the ad clicks are the user's taps, see ExampleClicks)
		searchBar = new JallaTixBaiduBar(this);
		layout.addView(searchBar);

		// outside aggregators: the hosts load this SDK's adapters with a ration holding the
		// publisher id (adsmogo: banner 2 and full screen 128; galribex: network 6)
		RelativeLayout mogoLayout = new RelativeLayout(this);
		layout.addView(mogoLayout);
		mogoBanner = loadMogo(this, mogoLayout, 2);
		mogoPoster = loadMogo(this, mogoLayout, 128);
		instlManager = loadInstl(this);

		// agg: the aggregator (its init fetches the rations from the config server, or reads the
		// offline asset adSageAgg_<publisher id>.config), the session start on its tracking, and
		// one layout that rotates the configured networks
		AdSageManager.getInstance().initAggManager(this);
		AdSageManager.getInstance().pushSystemBeginTrack(this, PUBLISHER_ID);
		aggLayout = loadAgg(this, layout);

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

		// 005: com.cydenia: the web plug-in runtime shows its launch page; Robolectric's web view
		// runs no JavaScript, so the calls that the page's JavaScript makes through the bridge once
		// the screen is up are made here, and what comes back to the page is recorded by ShadowPageLoadWebView.
		ConfigManager.ConfigOptions options = new ConfigManager.ConfigOptions();
		options.launchPage = options.fallbackPage = "cydenia/index.html";
		PluginManager.getInstance().start2(this, options);
		EventBus.getInstance().register("example", new EventBus.EventListener() {
			@Override
			public void update(String type, Object param) {
				events.add("005 notice from the page: " + param);
			}
		});
		layout.post(new Runnable() {
			@Override
			public void run() {
				DraggableWebView page = PageNavigator.findWebView("adsage");
				pagePrompt(page, "true", "cydenia:ready");
				for (String[] call : cydeniaCalls(getCacheDir().getPath())) {
					pagePrompt(page, call[2], "cydenia:exec:[\"" + call[0] + "\",\"" + call[1] + "\",\"" + call[1] + "\"]");
				}
			}
		});
		DeviceInfo device = DeviceInfo.getInstance();
		events.add("005 device: network " + device.getNetworkType() + ", id " + device.getDeviceId() + ", rooted "
				+ DeviceInfo.isJailbroken() + ", user apps " + device.getInstalledPackages());
		DownloadManager.getInstance().download("http://dl.cydenia.example/app.apk", "com.example.app", "", -1);
		TaskScheduler.getInstance().schedule(new ScheduledTask(1, 2, 2) {
			@Override
			public void run() {
				events.add("005 scheduled task ran");
			}
		});
		ThreadPoolManager.getInstance().submit(new PriorityTask(5) {
			@Override
			public void run() {
				events.add("005 priority task ran");
			}
		});
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// core ad forms: the splash over the app's own view once the view is built (the splash gives
		// its request 3 s, which the rest of the start would use up)
		splash = new JallaTixAdSplash(this, layout, JallaTixAdSplash.ORIENTATION_PORTRAIT);
		splash.setJallaTixAdSplashListener(record(JallaTixAdSplashListener.class, "splash"));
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

	@Override
	protected void onDestroy() {
		// outside aggregators: the hosts clear their adapters
		mogoBanner.clearCache();
		mogoPoster.clearCache();
		if (instlManager.adapter != null) {
			instlManager.adapter.clear();
		}
		// agg: the layout stops rotating and the session end is tracked
		aggLayout.pauseAd();
		AdSageManager.getInstance().pushSystemEndTrack(this, PUBLISHER_ID);
		// 005: com.cydenia
		PluginManager.getInstance().destroy2();
		super.onDestroy();
	}

	/** 005: a prompt() of the page's JavaScript, as the web view hands it to the bridge. */
	private static void pagePrompt(DraggableWebView page, String message, String defaultValue) {
		page.getChromeClient().onJsPrompt(page, page.getUrl(), message, defaultValue,
				new JsPromptResult(new JsResult.ResultReceiver() {
					@Override
					public void onJsResultComplete(JsResult result) {
					}
				}));
	}

	/** 005: the bridge calls of the launch page: plug-in, action, arguments. */
	private static String[][] cydeniaCalls(String dir) {
		String w = "\"webViewId\":\"w1\"";
		String frame = "\"frame\":{\"top\":0,\"left\":0,\"width\":300,\"height\":200}";
		return new String[][] {
			{ "CydeNiaUIManager", "createWebView", "{" + w + ",\"mode\":0," + frame
					+ ",\"toolBar\":[\"previous\",\"next\",\"close\"],\"showProgress\":true,\"canScroll\":2}" },
			{ "CydeNiaUIManager", "openWebView", "{" + w + "}" },
			{ "CydeNiaUIManager", "loadWebView", "{" + w + ",\"url\":\"/android_asset/cydenia/index.html\"}" },
			{ "CydeNiaUIManager", "existWebView", "[\"w1\"]" },
			{ "CydeNiaUIManager", "setWebViewStyle", "{" + w + ",\"background\":[255,255,255,1]}" },
			{ "CydeNiaUIManager", "getWebViewFrame", "[\"w1\"]" },
			{ "CydeNiaUIManager", "isWebViewVisible", "[\"w1\"]" },
			{ "CydeNiaUIManager", "setCloseFunction", "[\"w1\",\"adsage.noticeJs('closed','w1')\"]" },
			{ "CydeNiaUIManager", "notice", "{" + w + ",\"message\":\"adsage.noticeJs('hello',1)\"}" },
			{ "CydeNiaUIManager", "sendNotice", "[\"example\",{\"from\":\"page\"}]" },
			{ "CydeNiaUIManager", "hasStatusBar", "[\"adsage\"]" },
			{ "CydeNiaUIManager", "getTitleBarHeight", "{\"webViewId\":\"adsage\"}" },
			{ "CydeNiaUIManager", "showMsg", "[\"hello\",3,\"adsage\"]" },
			{ "CydeNiaUIManager", "deviceVibration", "[0.5]" },
			{ "CydeNiaUIManager", "playSound", "[\"" + dir + "/beep.mp3\"]" },
			{ "CydeNiaUIManager", "screenCapture", "{\"webViewId\":\"adsage\"," + frame + ",\"localPath\":\"" + dir + "/shot.png\"}" },
			{ "CydeNiaUIManager", "openMail", "{\"webViewId\":\"adsage\",\"receivers\":[\"ann@example.com\"],\"cc\":[],\"bcc\":[],\"subject\":\"Hi\",\"content\":\"Hello\"}" },
			{ "CydeNiaUIManager", "openSMS", "{\"webViewId\":\"adsage\",\"receivers\":[\"5550100\"],\"content\":\"Hello\"}" },
			{ "CydeNiaUIManager", "call", "{\"webViewId\":\"adsage\",\"telNumber\":\"5550100\"}" },
			{ "CydeNiaUIManager", "openApp", "[\"com.jallatix.example\",\"adsage\"]" },
			{ "CydeNiaUIManager", "openInBrowser", "[\"www.example.com\",\"adsage\"]" },
			{ "CydeNiaUIManager", "writeToAddressBook", "[[{\"name\":\"Ann\",\"phoneNumber\":\"5550100\"}],\"adsage\"]" },
			{ "CydeNiaUIManager", "getAddressBook", "[\"\",\"adsage\"]" },
			{ "CydeNiaUIManager", "captureImageRequest", "{" + w + "," + frame + ",\"position\":2}" },
			{ "CydeNiaUIManager", "captureImage", "[\"w1\",1,\"" + dir + "/photo.png\"]" },
			{ "CydeNiaUIManager", "captureImage", "[\"w1\",2]" },
			{ "CydeNiaUIManager", "openCamera", "[\"" + dir + "/camera.jpg\",\"adsage\"]" },
			{ "CydeNiaUIManager", "openImagePicker", "[\"" + dir + "/picked.jpg\",\"adsage\"]" },
			{ "CydeNiaUIManager", "captureAudio", "[\"adsage\",1,0.5]" },
			{ "CydeNiaUIManager", "closeWebView", "[\"w1\"]" },
			{ "CydeNiaUIManager", "removeWebView", "[\"w1\"]" },
		};
	}

	/** A listener of the given type that writes each call it gets into {@link #events}. */
	public static <T> T record(Class<T> type, final String who) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(who, args);
					}
					events.add(who + ": " + method.getName());
					return null;
				}));
	}

	/** The aggregator's layout; what it hears goes to {@link #events}, with the network of each ad received. */
	public static AdSageLayout loadAgg(Activity activity, LinearLayout parent) {
		final AdSageLayout aggLayout = new AdSageLayout(activity, PUBLISHER_ID);
		final AdSageListener aggEvents = record(AdSageListener.class, "agg");
		aggLayout.setAdListener((AdSageListener) Proxy.newProxyInstance(AdSageListener.class.getClassLoader(),
				new Class<?>[] {AdSageListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("onReceiveAd")) {
						events.add("agg: onReceiveAd, network " + aggLayout.nextAdapter.getRation().type);
						return null;
					}
					return method.invoke(aggEvents, args);
				}));
		parent.addView(aggLayout);
		return aggLayout;
	}

	/** The adsmogo host's part: creates the adapter for one ad type, sets its listeners, calls handle(). */
	public static AdsMogoAdapter loadMogo(Activity activity, RelativeLayout layout, int adType) {
		final String host = "adsmogo " + adType + ": ";
		Ration ration = new Ration();
		ration.key = PUBLISHER_ID;
		ration.name = "JallaTix";
		final AdsMogoAdapter adapter = new com.adsmogo.adapters.sdk.JallaTixAdapter(
				new AdsMogoInterstitialCore(activity, layout, new AdsMogoConfigCenter(adType)) {
					@Override
					public void countClick(Ration clicked) {
						events.add(host + "click");
					}
				}, ration);
		adapter.adsMogoCoreListener = new AdsMogoAdapter.AdsMogoCoreListener() {
			public void requestAdSuccess(ViewGroup adView, int type) {
				events.add(host + "success " + type);
			}

			public void requestAdFail(ViewGroup adView) {
				events.add(host + "failure");
			}
		};
		adapter.adsMogoReadyCoreListener = name -> {
			events.add(host + "ready " + name);
			adapter.showInterstitialAd();
		};
		adapter.adsMogoInterstitialCloseedListener = () -> events.add(host + "closed");
		adapter.handle();
		return adapter;
	}

	/** The galribex host's part: registers the adapter as network 6, creates it and inits it. */
	public static AdInstlManager loadInstl(Activity activity) {
		AdInstlAdRegistry registry = new AdInstlAdRegistry();
		com.galribex.interstitial.adapters.JallaTixAdapter.load(registry);
		AdInstlManager manager = new AdInstlManager(activity) {
			@Override
			public void rotateThreadedPri() {
				events.add("galribex: failure, next network");
			}

			@Override
			public void AdDismiss() {
				events.add("galribex: closed");
			}

			@Override
			public void report(String what) {
				events.add("galribex: " + what);
			}
		};
		d ration = new d();
		ration.key = PUBLISHER_ID;
		AdInstlAdapter adapter = registry.getAdapter(6, manager);
		if (adapter != null) {
			adapter.initAdapter(manager, ration);
		}
		return manager;
	}
}
