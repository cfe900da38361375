package com.jallatix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.cydenia.ConfigManager;
import com.cydenia.DeviceInfo;
import com.cydenia.DownloadManager;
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

import java.lang.reflect.Proxy;
import java.util.List;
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
		// first request fails (onFailedAdCb); see ExampleClicks.cyneza for what follows.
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

		// 005: com.cydenia: the web plug-in runtime shows its launch page (its page's calls on the
		// bridge: ExamplePages.cydenia)
		ConfigManager.ConfigOptions options = new ConfigManager.ConfigOptions();
		options.launchPage = options.fallbackPage = "cydenia/index.html";
		PluginManager.getInstance().start2(this, options);
		EventBus.getInstance().register("example", new EventBus.EventListener() {
			@Override
			public void update(String type, Object param) {
				events.add("005 notice from the page: " + param);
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
