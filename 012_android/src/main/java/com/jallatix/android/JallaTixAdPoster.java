package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * 该类将全屏广告整合到接口中，直接在需要的地方调用即可
 * JallaTixAdPoster is a full screen ad wrapper for easy using. It can be used
 * directly and shown in your app when demanded.
 */
public final class JallaTixAdPoster extends JallaTixBaseAdView {

	/**
	 * Sets full-screen mode and installs a bridge listener before the base view is initialised.
	 * The base view only ever talks to the bridge, and the bridge forwards each event to
	 * userListener when one is set.
	 */
	@Override
	protected final void initJallaTixAdView(final Context context) {
		mDisplayType = 1; // full screen
		bridgeListener = new IJallaTixAdViewListener() {

			@Override
			public void onJallaTixAdViewError(Object arg0) {
				if( userListener != null ) {
					userListener.onJallaTixAdViewError(arg0);
				}
			}

			@Override
			public void onJallaTixAdViewShow(Object arg0) {
				JallaTixAdPosterActivity.AdRecord adRecord = new JallaTixAdPosterActivity.AdRecord();
				adRecord.adView = (JallaTixBaseAdView)arg0;
				// Registers this view in the shared registry under its hashCode. show() does
				// nothing until this entry exists, so a poster can only be shown after its show
				// callback.
				JallaTixAdPosterActivity.adViewRegistry.put(arg0.hashCode(),adRecord);
				if( userListener != null ) {
					userListener.onJallaTixAdViewShow(arg0);
				}
			}

			@Override
			public void onJallaTixAdViewClose(Object arg0) {
				if( userListener != null ) {
					userListener.onJallaTixAdViewClose(arg0);
				}
				// If the poster activity is up, finishing it lets its onDestroy drop the entry.
				// Otherwise the entry is removed here.
				if( JallaTixAdPosterActivity.adViewRegistry.containsKey(arg0.hashCode()) == true ) {
					JallaTixAdPosterActivity.AdRecord adRecordEvent = JallaTixAdPosterActivity.adViewRegistry.get(arg0.hashCode());
					if( adRecordEvent.activity != null ) {
						adRecordEvent.activity.finish();
					} else {
						JallaTixAdPosterActivity.adViewRegistry.remove(arg0.hashCode());
					}
				}
			}

			@Override
			public void onJallaTixAdViewHide(Object arg0) {
				if( userListener != null ) {
					userListener.onJallaTixAdViewHide(arg0);
				}
			}

			@Override
			public void onJallaTixAdViewClick(Object arg0) {
				if( userListener != null ) {
					userListener.onJallaTixAdViewClick(arg0);
				}
			}
		};
		// Calls super explicitly because this class overrides setJallaTixAdViewListener to store
		// only the user's listener.
		super.setJallaTixAdViewListener(bridgeListener);
		super.initJallaTixAdView(context);
	}

	IJallaTixAdViewListener userListener;
	private IJallaTixAdViewListener bridgeListener;
	
	/**
	 * 修改默认监听器
	 * @param listenerNew 监听器
	 */
	@Override
	public final void setJallaTixAdViewListener(IJallaTixAdViewListener listenerNew) {
		// Replaces only the forwarded-to listener. The base view keeps bridgeListener, so registry
		// bookkeeping still happens; null just stops forwarding.
		userListener = listenerNew;
	}
	
	/**
	 * 构造方法
	 * @param context 应用上下文件
	 * @param adSize 广告尺寸
	 * @param publisherID 合作ID
	 * @param keyword 关键字
	 * @param customData 自定义数据
	 */
	public JallaTixAdPoster(Context context, int adSize, String publisherID, String keyword, String customData) {
		super(context, adSize, publisherID, keyword, customData);
	}
	
	/**
	 * 构造方法
	 * @param context 应用上下文件
	 * @param publisherID 合作ID
	 * @param keyword 关键字
	 * @param customData 自定义数据
	 */
	public JallaTixAdPoster(Context context, String publisherID, String keyword, String customData) {
		super(context, publisherID, keyword, customData);
	}
	
	/**
	 * 构造方法，根据从xml布局文件加载快速实例化
	 * @param context 应用上下文件
	 * @param attrs 属性
	 */
	public JallaTixAdPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始联网申请广告
	 */
	public final void startRequestAd() {
		super.requestADFromDE();
	}
	
	/**
	 * 展现全屏广告到当前界面中，通过启动activity并放入广告视图实现
	 */
	public final void show() {
		// The hashCode extra is how the activity finds this view in the registry. The context must
		// be able to start an activity.
		if(context != null && JallaTixAdPosterActivity.adViewRegistry.containsKey(this.hashCode()) == true) {
			Intent intent = new Intent(context, JallaTixAdPosterActivity.class);
			intent.putExtra("adview", this.hashCode());
			context.startActivity(intent);
		}
	}

}
