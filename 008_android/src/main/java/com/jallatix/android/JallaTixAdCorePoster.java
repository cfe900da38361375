/*
 * Builds a poster ad view that sends its ad request as soon as it is constructed and hands events
 * to a developer listener by method name. When the ad reports that it has shown, the view is
 * recorded in the static JallaTixAdPosterDialog.dialogHolders map, keyed by the hash code of the
 * view passed to notifyShow. Either show method does nothing until that entry exists under this
 * view's hash code, and then opens a translucent JallaTixAdPosterDialog that takes the view over.
 * onDestroy closes any open dialog and drops the map entry.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

final class JallaTixAdCorePoster extends JallaTixAdView {

	private static final long CONTENT_TYPE = 358L;

	private static final int ACTION_TYPE = 15;

	/**
	 * Poster Size
	 */
	private JallaTixAdSize.Poster mAdSize;

	Object mDevListener;
	
	IJallaTixAdViewListener mMyListener;
	
	/**
	 * JallaTixAd Poster Interface.
	 * 
	 * @param context
	 */
	public JallaTixAdCorePoster(Context context) {
		// The default poster is 300x250, with both affiliate values set to 1.
		this(context, JallaTixAdSize.Poster.Size_300X250, 1, 1);
	}
	
	/**
	 * JallaTixAd Interface.
	 * 
	 * @param context
	 * @param adSize
	 * @param mAffiliateType
	 * @param mAffiliateSourceType
	 * 
	 */
	private JallaTixAdCorePoster(Context context, JallaTixAdSize.Poster adSize, int mAffiliateType, int mAffiliateSourceType) {
		super(context, mAffiliateType, mAffiliateSourceType);
		mAdSize = adSize;
		// initJallaTixAdView reads JallaTixDeviceInfo density and screen size, so the manager is
		// set up first.
		JallaTixCoreManager.getInstance().initJallaTixManager(context);
		this.initJallaTixAdView(context);
	}
	
	@Override
	final void onDestroy() {
		// With no entry, no dialog was ever prepared, so a plain destroy is enough.
		if (!JallaTixAdPosterDialog.dialogHolders.containsKey(this.hashCode())) {
			super.onDestroy();
			return;
		}
		JallaTixAdPosterDialog.Holder holder = JallaTixAdPosterDialog.dialogHolders.get(this.hashCode());
		if (holder == null) {
			super.onDestroy();
			return;
		}
		if (holder.dialog != null) {
			if (holder.dialog.isShowing()) {
				// Dismissing runs JallaTixAdPosterDialog.dismiss, which also removes the holder
				// entry.
				holder.dialog.dismiss();
			}
		}
		// This removes the entry even when the dialog was not showing and dismiss did not run.
		JallaTixAdPosterDialog.dialogHolders.remove(this.hashCode());
		super.onDestroy();
	}
	
	@Override
	final int getRealWidth() {
		// The real size is the laid-out size, which Android reports as 0 before layout.
		return this.getWidth();
	}

	@Override
	final int getRealHeight() {
		return this.getHeight();
	}

	@Override
	protected final void initJallaTixAdView(Context context) {
		this.mDisplayType = 1;
		this.mContentType = CONTENT_TYPE;
		this.mActionType = ACTION_TYPE;
		this.mMyListener = new IJallaTixAdViewListener() {
			
			@Override
			public final void notifyShow(JallaTixAdView adView) {
				// The view is only recorded here, and the developer gets a pre-show call; the
				// dialog appears later, when show is called.
				JallaTixAdPosterDialog.Holder holder = new JallaTixAdPosterDialog.Holder();
				holder.adView = adView;
				JallaTixAdPosterDialog.dialogHolders.put(adView.hashCode(), holder);
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixPosterPreShow");
				}
			}
			
			@Override
			public final void notifyPopupWindow() {

			}
			
			@Override
			public final void notifyHideWindow() {
				
			}
			
			// A hide is reported to the developer as an error, the same as notifyError.
			@Override
			public final void notifyHide(JallaTixAdView adView) {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixPosterError");
				}
			}
			
			@Override
			public final void notifyError() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixPosterError");
				}
			}
			
			@Override
			public final void notifyClose() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixPosterClose");
				}
			}
			
			@Override
			public final void notifyClick() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixPosterClick");
				}
			}
		};
		super.setJallaTixAdViewListener(mMyListener);
		// Convert display unit to Pixels
		if (mAdSize == JallaTixAdSize.Poster.Size_300X250) {
			mAdWidth = (int) (300.0f * JallaTixDeviceInfo.density);
			mAdHeight = (int) (250.0f * JallaTixDeviceInfo.density);
		} else if (mAdSize == JallaTixAdSize.Poster.Size_320X480) {
			mAdWidth = (int) (320.0f * JallaTixDeviceInfo.density);
			mAdHeight = (int) (480.0f * JallaTixDeviceInfo.density);
		}

		// The real size is the whole screen, not the ad size.
		mRealWidth = JallaTixDeviceInfo.screenWidth;
		mRealHeight = JallaTixDeviceInfo.screenHeight;
		
		super.initJallaTixAdView(context);
		
		// The request goes out during construction, so the ad can load before show is called.
		super.sendADRequest();
	}

	public final void show() {
		// The context must be an Activity, because its window flags are read below.
		if (context == null) {
			return;
		}
		if (!JallaTixAdPosterDialog.dialogHolders.containsKey(this.hashCode())) {
			return;
		}
		int orientation;
		boolean isFull = ((((Activity)context).getWindow().getAttributes().flags & 
				WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The dialog theme follows the host window: fullscreen when FLAG_FULLSCREEN is set,
        // otherwise translucent with a status bar.
        if (isFull) {
        	orientation = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
        	orientation = android.R.style.Theme_Translucent_NoTitleBar;
        }
        (new JallaTixAdPosterDialog(context, this.hashCode(), orientation)).show();
	}
	
	/**
	 * Same steps as show(), but with the caller's context in place of the view's own.
	 */
	public final void show(Context context) {
		if (context == null) {
			return;
		}
		if (!JallaTixAdPosterDialog.dialogHolders.containsKey(this.hashCode())) {
			return;
		}
		int orientation;
		boolean isFull = ((((Activity)context).getWindow().getAttributes().flags & 
				WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        if (isFull) {
        	orientation = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
        	orientation = android.R.style.Theme_Translucent_NoTitleBar;
        }
        (new JallaTixAdPosterDialog(context, this.hashCode(), orientation)).show();
	}
	
	/**
	 * Register Listener for jallatixAd view.
	 * 
	 * @param listener
	 */
	public final void setJallaTixAdPosterListener(Object listener) {
		// Any object works here; its methods are called by name, for example
		// onJallaTixPosterClick.
		this.mDevListener = listener;
	}
	
}
