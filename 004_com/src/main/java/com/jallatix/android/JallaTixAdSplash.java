/*
 * Shows a full-screen splash ad by sending an ad request on creation and racing it against a
 * timeout. A three-valued state guarded by stateLock records which side got there first: the
 * scheduled timeout moves INITILIZED to OPENED, while ad completion, hide or error move it to
 * PRESENTED, and neither overwrites the other. Only when PRESENTED is a shown ad handed to
 * JallaTixAdSplashActivity through its static adViews map and splash events passed to the
 * IJallaTixAdSplashListener. A request that ends after the timeout is dropped and its resources
 * released.
 */
package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JallaTixAdSplash extends BaseAdView {

	Handler mainHandler = new Handler(Looper.getMainLooper());

	Object stateLock = new Object();;

	final static int INITILIZED = 0;

	final static int OPENED = 1;

	final static int PRESENTED = 2;

	int state = INITILIZED;

	private IJallaTixAdViewListener adViewListener;

	IJallaTixAdSplashListener splashListener;

	private ScheduledThreadPoolExecutor timeoutExecutor;

	private JallaTixAdSplash(Context context, String publisherID,
			int adWidth, int adHeight, byte screenOrientation) {
		super(context, publisherID, 1, 1, screenOrientation);

	}

	public JallaTixAdSplash(Context context, String publisherID,
			byte screenOrientation) {
		this(context, publisherID, 1, 1, screenOrientation);
	}

	@Override
	public void destoryAdView() {

	}

	@Override
	@Deprecated
	public void setJallaTixAdViewListener(IJallaTixAdViewListener l) {

	}

	public void setJallaTixAdSplashListener(IJallaTixAdSplashListener l) {
		this.splashListener = l;
	}

	@Override
	protected void requestADFinish(JallaTixAction adActionType) {

		synchronized (stateLock) {
			if (state != OPENED)
				state = PRESENTED;
		}

		// If the timeout already set OPENED, the late result is not presented; the listener is
		// detached and resources released.
		if (state == PRESENTED) {
			super.requestADFinish(adActionType);
		} else {
			super.setJallaTixAdViewListener(null);
			releaseResources();
		}
	}

	@Override
	protected void initJallaTixAdView(Context context) {
		JallaTixManager.getInstance().initJallaTixManager(context);

		JSONObject configInfo = (JSONObject) JallaTixConfigureModule
				.getInstance().getConfigureData("splash");
		int adType = 15;

		if (configInfo != null && configInfo.has("actiontype")) {
			adType = configInfo.optInt("actiontype", 15);
		}

		this.mDisplayType = 2;
		this.mContentType = 358L;
		// Masking with 15 keeps only the low four bits of the configured action type, e.g. 31
		// becomes 15 and 6 stays 6.
		this.mActionType = 15 & adType;

		this.adViewListener = new IJallaTixAdViewListener() {

			@Override
			public void onJallaTixAdViewShow(Object adView) {
				if (state == PRESENTED) {
					JallaTixAdSplashActivity.AdViewHolder viewHolder = new JallaTixAdSplashActivity.AdViewHolder();
					viewHolder.adView = (BaseAdView) adView;
					// The hash code is the key the started activity reads back from the "adview"
					// extra to find this view.
					JallaTixAdSplashActivity.adViews.put(adView.hashCode(),
							viewHolder);

					Intent intent = new Intent(getContext(),
							JallaTixAdSplashActivity.class);
					intent.putExtra("adview", adView.hashCode());
					getContext().startActivity(intent);

					if (splashListener != null)
						splashListener.onJallaTixSplashShow();
				}
			}

			@Override
			public void onJallaTixAdViewHide(Object adView) {
				synchronized (stateLock) {
					if (state != OPENED)
						state = PRESENTED;
				}

				if (state == PRESENTED) {
					if (splashListener != null)
						splashListener.onJallaTixSplashError();
				}
			}

			@Override
			public void onJallaTixAdViewError(Object adView) {
				synchronized (stateLock) {
					if (state != OPENED)
						state = PRESENTED;
				}

				if (state == PRESENTED) {
					if (splashListener != null)
						splashListener.onJallaTixSplashError();
				}
			}

			@Override
			public void onJallaTixAdViewClose(Object adView) {
				if (state == PRESENTED) {
					if (splashListener != null)
						splashListener.onJallaTixSplashClose();

					if (JallaTixAdSplashActivity.adViews
							.containsKey(adView.hashCode())) {
						JallaTixAdSplashActivity.AdViewHolder viewHolder = JallaTixAdSplashActivity.adViews
								.get(adView.hashCode());
						// If the activity is up, finishing it lets its onDestroy remove the map
						// entry; otherwise the entry is removed here.
						if (viewHolder.activity != null) {
							viewHolder.activity.finish();
						} else {
							JallaTixAdSplashActivity.adViews.remove(adView
									.hashCode());
						}
					}
				}
			}

			@Override
			public void onJallaTixAdViewClick(Object adView) {
				if (state == PRESENTED) {
					if (splashListener != null)
						splashListener.onJallaTixSplashClick();
				}
			}

		};

		// The listener and the timeout are both set up before the request is sent, so its
		// callbacks find them in place.
		super.setJallaTixAdViewListener(adViewListener);

		// Seconds, as passed to schedule below; 3 unless the splash config gives requesttimeout.
		long timeout = 3L;

		JSONObject configInfo2 = (JSONObject) JallaTixConfigureModule
				.getInstance().getConfigureData("splash");
		if (configInfo2 != null && configInfo2.has("requesttimeout")) {
			timeout = configInfo2.optLong("requesttimeout", 3L);
		}

		timeoutExecutor = new ScheduledThreadPoolExecutor(1);

		// reports an error if no ad was presented before the timeout
		timeoutExecutor.schedule(new Runnable() {

			@Override
			public void run() {
				synchronized (stateLock) {
					if (state != PRESENTED)
						state = OPENED;
				}

				if (state == OPENED) {
					// The error is posted to the main looper so the splash listener is called on
					// the UI thread, not the executor thread.
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							if (splashListener != null)
								splashListener.onJallaTixSplashError();
						}
					});
				}
			}
		}, timeout, TimeUnit.SECONDS);

		super.initJallaTixAdView(context);
		super.sendADRequest();
	}

	@Override
	final void releaseResources() {
		super.releaseResources();
		splashListener = null;
		// Shutdown stops the single-thread executor from taking new tasks; with splashListener
		// cleared, a timeout task that still runs finds no listener to call.
		timeoutExecutor.shutdown();
	}

}
