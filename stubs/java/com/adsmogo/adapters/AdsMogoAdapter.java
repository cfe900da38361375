/*
 * Stand-in for the outside aggregator host (com.adsmogo): not the real SDK; only the members that
 * the JallaTix adapter calls. The host creates one adapter per ration, sets its listeners, calls
 * handle() / showInterstitialAd() / clearCache(), and hears back through the listeners.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {

	/** Told whether the network's ad request succeeded. */
	public interface AdsMogoCoreListener {
		void requestAdSuccess(android.view.ViewGroup adView, int type);

		void requestAdFail(android.view.ViewGroup adView);
	}

	/** Told that an interstitial is ready to be shown. */
	public interface AdsMogoReadyCoreListener {
		void onReadyed(String name);
	}

	/** Told that an interstitial was closed. */
	public interface AdsMogoInterstitialCloseedListener {
		void onInterstitialCloseed();
	}

	private static final long TIMEOUT = 30 * 1000L;
	private static final long FULL_TIMEOUT = 60 * 1000L;

	public WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	public AdsMogoCoreListener adsMogoCoreListener;
	public AdsMogoReadyCoreListener adsMogoReadyCoreListener;
	public AdsMogoInterstitialCloseedListener adsMogoInterstitialCloseedListener;

	private final Ration ration;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable timeOut = new Runnable() {
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		this.adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
		this.ration = ration;
	}

	public abstract void handle();

	public abstract Ration click();

	public abstract void finish();

	public Ration getRation() {
		return ration;
	}

	public WeakReference<AdsMogoInterstitialCore> getAdsMogoInterstitialCore() {
		AdsMogoConfigInterface configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface instanceof AdsMogoInterstitialCore) {
			return new WeakReference<AdsMogoInterstitialCore>((AdsMogoInterstitialCore) configInterface);
		}
		return null;
	}

	public void startTimer() {
		shoutdownTimer();
		timer.postDelayed(timeOut, TIMEOUT);
	}

	public void startFullTimer() {
		shoutdownTimer();
		timer.postDelayed(timeOut, FULL_TIMEOUT);
	}

	public void shoutdownTimer() {
		timer.removeCallbacks(timeOut);
	}

	public void setReadyed(boolean readyed) {
		Log.d("AdsMogoAdapter", "ready: " + readyed + " " + ration.name);
	}

	public void clearCache() {
		shoutdownTimer();
	}

	public void requestTimeOut() {
		Log.d("AdsMogoAdapter", "request timed out: " + ration.name);
	}

	public void showInterstitialAd() {
		Log.d("AdsMogoAdapter", "show interstitial: " + ration.name);
	}

	public void sendMogoCloseed() {
		Log.d("AdsMogoAdapter", "interstitial closed by the host: " + ration.name);
	}
}
