/*
 * Builds an interstitial ad view that requests its ad as soon as it is constructed and is shown
 * later as the content of a JallaTixAdPosterDialog. When the ad reports onShow, the adapter
 * records the view in the shared JallaTixAdPosterDialog.entries map under its hashCode. show opens
 * a dialog only while that entry exists, and release dismisses any dialog still held in the entry
 * before removing it. Listener callbacks carry no view argument.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.jallatix.android.JallaTixAdSize.Poster;

final public class JallaTixAdPoster extends BaseAdView {

	private Poster adSize;
	
	JallaTixAdPosterListener listener;
	private AdActionListener adEventAdapter;
	
	private JallaTixAdPoster(Context context,Poster size,int width,int height)
	{
		super(context, 1, 1);
		this.adSize = size;
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	public JallaTixAdPoster(Context context,Poster size)
	{
		this(context, size, 1, 1);
	}

	@Override
	final void release()
	{
		// Also runs when the dialog's dismiss releases this view. That path has already cleared
		// entry.dialog, so no second dismiss happens here.
		if(JallaTixAdPosterDialog.entries.containsKey(this.hashCode()))
		{
			JallaTixAdPosterDialog.PosterEntry entry = JallaTixAdPosterDialog.entries.get(this.hashCode());
			if(entry != null)
			{
				if(entry.dialog != null && entry.dialog.isShowing())
					entry.dialog.dismiss();
			}
			JallaTixAdPosterDialog.entries.remove(this.hashCode());
		}
		super.release();
	}
	
	@Override
	final int getRealWidth() {
		// Reports the laid-out size rather than mRealWidth and mRealHeight, which
		// initJallaTixAdView sets to the screen size.
		return getWidth();
	}

	@Override
	final int getRealHeight() {
		return getHeight();
	}
	
	@Override
	protected final void initJallaTixAdView(Context context)
	{
		mDisplayType = 1;
		mContentType = 358L;
		mActionType = 15;
		adEventAdapter =  new AdActionListener() {
			@Override
			public void onShow(BaseAdView theAdView) {
				// Registering the entry here is what later lets show open a dialog; before onShow,
				// show does nothing.
				JallaTixAdPosterDialog.PosterEntry entry = new JallaTixAdPosterDialog.PosterEntry();
				entry.adView = theAdView;
				JallaTixAdPosterDialog.entries.put(theAdView.hashCode(),entry);
				if(listener != null)
					listener.onJallaTixPosterPreShow();
			}
			
			@Override
			public void onPopupWindow(BaseAdView theAdView) {
								
			}
			
			@Override
			public void onHideWindow(BaseAdView theAdView) {
								
			}
			
			@Override
			public void onHide(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixPosterError();
			}
			
			@Override
			public void onError(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixPosterError();
			}
			
			@Override
			public void onClose(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixPosterClose();
			}
			
			@Override
			public void onClick(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixPosterClick();
			}
		};
		super.setAdViewListener(adEventAdapter);
		// Both sizes are scaled by screen density; for example, Size_320X480 at density 1.5 gives
		// 480 by 720.
		if(adSize == Poster.Size_300X250)
		{
			mAdWidth = (int) (300 * JallaTixDeviceInfo.density);
			mAdHeight = (int)(250 * JallaTixDeviceInfo.density);
		}else  if(adSize == Poster.Size_320X480){
			mAdWidth = (int) (320 * JallaTixDeviceInfo.density);
			mAdHeight = (int)(480 * JallaTixDeviceInfo.density);
		}
		mRealWidth = JallaTixDeviceInfo.screenWidth;
		mRealHeight = JallaTixDeviceInfo.screenHeight;
		super.initJallaTixAdView(context);
		// The request goes out during construction. Events that arrive before
		// setJallaTixAdPosterListener is called see a null listener and are dropped.
		super.sendADRequest();
	}
	
	public final void show()
	{
		// Uses the view's own context, which the cast requires to be an Activity. The dialog theme
		// depends on whether that Activity's window has FLAG_FULLSCREEN set.
		if(context != null && JallaTixAdPosterDialog.entries.containsKey(this.hashCode()))
		{
			int theme = 16973840;
			boolean isFullScreen = (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			if(isFullScreen)
				theme = 16973841;
			JallaTixAdPosterDialog dialog = new JallaTixAdPosterDialog(context,this.hashCode(),theme);
			dialog.show();
		}
	}
	
	/**
	 * Same as show, but uses the Activity passed by the caller instead of the view's own context.
	 */
	public final void show(Context context)
	{
		if(context != null && JallaTixAdPosterDialog.entries.containsKey(this.hashCode()))
		{
			int theme = 16973840;
			boolean isFullScreen = (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
			if(isFullScreen)
				theme = 16973841;
			JallaTixAdPosterDialog dialog = new JallaTixAdPosterDialog(context,this.hashCode(),theme);
			dialog.show();
		}
	}
	
	public final void setJallaTixAdPosterListener(JallaTixAdPosterListener l)
	{
		listener = l;
	}
}
