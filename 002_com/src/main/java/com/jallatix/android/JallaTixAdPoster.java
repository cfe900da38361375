/*
 * Shows a full-screen poster ad on top of the base ad view. The listener setter installs an
 * internal listener on the base view and keeps the developer's listener in userListener. Each
 * event is passed to the developer's listener first. When an ad is shown, the view is handed to
 * JallaTixAdPosterActivity through a static field and that activity is started. On close, every
 * activity in JallaTixEnviroment.list is finished. setJallaTixAdViewListener must be called before
 * events arrive, because the internal listener calls userListener without checking it.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

/**
 * 广告海报。<br>
 * 广告展示时，本类通过{@link JallaTixAdPosterActivity}显示广告视图。<br>
 * 支持的广告海报尺寸参见{@link JallaTixAdSize}
 */
public final class JallaTixAdPoster extends BaseAdView {

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param adSize
	 *            广告海报尺寸，请参照{@link JallaTixAdSize}中的相关常量设置。
	 * @param publisherID
	 * @param keyword
	 * @param customData
	 */
	public JallaTixAdPoster(Context context,
			int adSize,
			String publisherID,
			String keyword,
			String customData) {
		super(context, adSize, publisherID, keyword, customData);
	}

	public JallaTixAdPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected final void initJallaTixAdView(Context context) {
		super.initJallaTixAdView(context);
	}

	/**
	 * 开始请求广告。
	 */
	public final void startRequestAd() {
		// Requests an ad through the base class. The poster activity is started only from the
		// internal listener, which is installed by setJallaTixAdViewListener.
		super.requestADFromDE();
	}

	/**
	 * 设置广告事件监听器
	 * 
	 * @param myListener
	 *            开发者自己的外部广告监听器
	 */
	@Override
	public final void setJallaTixAdViewListener(IJallaTixAdViewListener myListener) {
		// The base view gets the internal listener, not myListener. myListener is stored and
		// called from inside the internal listener, so this class opens and closes the poster
		// activity whatever the developer's listener does.
		super.setJallaTixAdViewListener(this.internalListener);
		this.userListener = myListener;
	}

	IJallaTixAdViewListener userListener;

	private IJallaTixAdViewListener internalListener = new IJallaTixAdViewListener() {

		public final void onJallaTixAdViewShow(Object adView) {
			userListener.onJallaTixAdViewShow(adView);
			// The view is stored in the static field before the activity starts, because the
			// activity reads it in onCreate. The cast assumes the base class reports a BaseAdView.
			JallaTixAdPosterActivity.adView = (BaseAdView) adView;
			if (JallaTixAdPosterActivity.adView != null && context != null) {
				Intent intent = new Intent(context,
						JallaTixAdPosterActivity.class);
				// Only the two tall sizes, 320x480 and 640x960, force portrait. Other sizes send
				// no extra, so the activity falls back to sensor orientation.
				if (adSize == JallaTixAdSize.Poster_320X480
						|| adSize == JallaTixAdSize.Poster_640X960) {
					intent.putExtra("screen", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				context.startActivity(intent);
			}
		}

		public final void onJallaTixAdViewHide(Object adView) {
			userListener.onJallaTixAdViewHide(adView);
		}

		public final void onJallaTixAdViewError(Object adView) {
			userListener.onJallaTixAdViewError(adView);
		}

		public final void onJallaTixAdViewClose(Object adView) {
			userListener.onJallaTixAdViewClose(adView);
			// Finishes each poster activity that registered itself in onCreate. The list is
			// cleared after the loop, so it is not changed while being iterated.
			for (Activity activty : JallaTixEnviroment.list) {
				activty.finish();
			}
			JallaTixEnviroment.list.clear();
		}

		public final void onJallaTixAdViewClick(Object adView) {
			userListener.onJallaTixAdViewClick(adView);
		}

	};

}
