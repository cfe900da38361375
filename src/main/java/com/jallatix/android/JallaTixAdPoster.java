/*
 * Poster ad view. The constructor starts the manager, sets fixed display, content and action
 * types, picks a pixel size from the Poster enum and sends an ad request. When the ad reports it
 * is shown, the internal listener registers a PosterEntity in JallaTixAdPosterDialog.sAdViewMap
 * under this view's hashCode. show() opens a dialog only when that entry exists, so calling it
 * before the ad is ready does nothing. onDestroy dismisses any open dialog and removes the entry,
 * and the remaining callbacks are passed to the developer listener.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Poster增量广告，将广告展示在整个屏幕的居中位置，根据展示的广告大小，适当地缩放
 */
public final class JallaTixAdPoster extends JallaTixAdView{
	/**Poster的内容ID，在分析服务器给广告内容包分类*/
	private final static long CONTENT_TYPE = 358;
	/** 广告动作表现个的内容类型 **/
	private final static int ACTION_TYPE = 15;
	
	/**
	 * Internal listener given to the base view; it keeps the dialog map up to date and forwards
	 * events.
	 */
	IJallaTixAdViewListener mMyListener;
	/**
	 * Developer listener; it may be null and is checked before every call.
	 */
	JallaTixAdPosterListener mDevListener;
	/**广告的大小*/
	private JallaTixAdSize.Poster mAdSize;
	
	private JallaTixAdPoster(Context context, JallaTixAdSize.Poster adSize, int channelID, int channelType) {
		super(context, channelID, channelType);
		// mAdSize must be assigned before initJallaTixAdView, which reads it to choose the
		// dimensions.
		mAdSize = adSize;
		
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	/**创建Poster对象的构造方法
	 * @param context Poster展示的Activity
	 * @param adSize JallaTixAdSize.Poster，注意广告展示的比例
	 */
	public JallaTixAdPoster(Context context, JallaTixAdSize.Poster adSize) {
		// The public constructor fixes channel ID and channel type to 1.
		this(context, adSize, 1, 1);
	}
	
	@Override
	void onDestroy() {
		if (JallaTixAdPosterDialog.sAdViewMap.containsKey(this.hashCode())) {
			JallaTixAdPosterDialog.PosterEntity entity = JallaTixAdPosterDialog.sAdViewMap.get(this.hashCode());
			// The dialog is closed only if it is still showing; the map entry is removed either
			// way.
			if (entity != null && entity.mDialog != null && entity.mDialog.isShowing()) {
				entity.mDialog.dismiss();
			}
			JallaTixAdPosterDialog.sAdViewMap.remove(this.hashCode());
		}
		super.onDestroy();
	}
	@Override
	int getRealWidth() {
		return getWidth();
	}

	@Override
	int getRealHeight() {
		return getHeight();
	}

	@Override
	protected void initJallaTixAdView(Context context) {
		// 广告显示的位置，和平台约定好的数字
		mDisplayType = 1;
		// 内容类型,这是我们定义的海报的固定值
		mContentType =CONTENT_TYPE;
		// 广告的动作返回类型,这是我们定义的海报的固定值
		mActionType = 15;
		mMyListener = new IJallaTixAdViewListener() {
			@Override
			public void onJallaTixAdViewShow(JallaTixAdView adView) {
				JallaTixAdPosterDialog.PosterEntity entity = new JallaTixAdPosterDialog.PosterEntity();
				entity.mAdView = adView;
				JallaTixAdPosterDialog.sAdViewMap.put(adView.hashCode(), entity);
				if (mDevListener != null)
					mDevListener.onJallaTixPosterPreShow();
			}
			@Override
			public void onJallaTixAdViewPopupWindow(JallaTixAdView adView) {}
			@Override
			public void onJallaTixAdViewHideWindow(JallaTixAdView adView) {}

			@Override
			public void onJallaTixAdViewHide(JallaTixAdView adView) {
				if (mDevListener != null)
					mDevListener.onJallaTixPosterError();
			}

			@Override
			public void onJallaTixAdViewError(JallaTixAdView adView) {
				if (mDevListener != null)
					mDevListener.onJallaTixPosterError();
			}

			@Override
			public void onJallaTixAdViewClose(JallaTixAdView adView) {
				if (mDevListener != null)
					mDevListener.onJallaTixPosterClose();
			}

			@Override
			public void onJallaTixAdViewClick(JallaTixAdView adView) {
				if (mDevListener != null)
					mDevListener.onJallaTixPosterClick();
			}
		};
		// 广告监听
		super.setJallaTixAdViewListener(mMyListener);
		
		// 根据传入的广告大小设置对应的分辨率
		if (mAdSize == JallaTixAdSize.Poster.Size_300X250) {
			// Sizes are in density-independent units, so a density of 2.0 gives 600 by 500 pixels
			// for Size_300X250. Any other size leaves mAdWidth and mAdHeight as they were.
			mAdWidth = (int) (300f * JallaTixDeviceInfo.density);
			mAdHeight = (int) (250f * JallaTixDeviceInfo.density);
		} else if (mAdSize == JallaTixAdSize.Poster.Size_320X480) {
			mAdWidth = (int) (320f * JallaTixDeviceInfo.density);
			mAdHeight = (int) (480f * JallaTixDeviceInfo.density);
		}
		
		// The real size is the whole screen.
		mRealWidth = JallaTixDeviceInfo.screenWidth;
		mRealHeight = JallaTixDeviceInfo.screenHeight;
		
		// Base initialisation and the ad request run last, after the listener and sizes are set.
		super.initJallaTixAdView(context);
		super.sendADRequest();
	}
	/**展示当前对象的海报*/
	public void show() {
		if (context != null && JallaTixAdPosterDialog.sAdViewMap.containsKey(this.hashCode())) {
			// The context is cast to Activity, and its fullscreen window flag selects the
			// fullscreen or normal translucent theme, so the poster matches the host window.
			boolean isFullScreen = (((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			int theme;
			if (isFullScreen) {
				theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			} else {
				theme = android.R.style.Theme_Translucent_NoTitleBar;
			}
			new JallaTixAdPosterDialog(context, hashCode(), theme).show();
		}
	}
	/**展示当前对象的海报
	 * @param context Poster对象需要显示的Activity
	 */
	public void show(Context context) {
		if (context != null && JallaTixAdPosterDialog.sAdViewMap.containsKey(this.hashCode())) {
			boolean isFullScreen = (((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			int theme;
			if (isFullScreen) {
				theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			} else {
				theme = android.R.style.Theme_Translucent_NoTitleBar;
			}
			// Same as show(), but the dialog is built on the given context while the map is still
			// keyed by this view's hashCode.
			new JallaTixAdPosterDialog(context, hashCode(), theme).show();
		}
	}
	/**設置Poster的廣告開發者監聽
	 * 
	 * @param listener JallaTixAdPosterListener
	 */
	public void setJallaTixAdPosterListener(JallaTixAdPosterListener listener){
		this.mDevListener = listener;
	}
}
