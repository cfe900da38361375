/*
 * Assembles one banner: a content layer holds the ad's image, text or web view, and a FrameView
 * laid over it carries the logo, the close overlay and click handling. create chooses the content
 * view from the form's type and gives the form to the frame so its click listener can act on it.
 */
package net.cyneza.ad.banner.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.cyneza.ad.banner.IAdViewNotifier;
import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.WebForm;

public class BannerView extends RelativeLayout{
	private RelativeLayout contentLayout;
	private FrameView frameView;

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BannerView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context){
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentLayout = new RelativeLayout(context);
        // contentLayout is added first, so frameView is drawn above it and covers the whole banner
        // for touches.
        addView(contentLayout, params);
        frameView = new FrameView(context);
        addView(frameView, params);
	}

	public void setData(Form bannerVO){
		frameView.setBannerVO(bannerVO);
	}
	
	public void setClickRunnable(Runnable r){
		// Runs when the close button is tapped or when a banner with a non-mcpa click effect is
		// tapped.
		frameView.clickRunnable = r;
	}
	
	public void addContent(View view){
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentLayout.addView(view, params);
	}
	
	public static BannerView create(Context context, Form bannerVO, IAdViewNotifier logHelper){
		BannerView bannerView = new BannerView(context);
		// A null form returns an empty banner whose frame has no data, so taps on it do nothing.
		if(bannerVO != null){
			bannerView.setData(bannerVO);
			View view = null;
			// 0 = image, 1 = text, 2 = web page
			switch (bannerVO.getType()) {
				case 0:
					view = ImageAdView.create(context, bannerVO);
					break;
				case 1:
					view = TextAdView.create(context, bannerVO);
					break;
				case 2:
					// Web banners hide the frame entirely so the WebView gets the touches; a type
					// 2 form that is not a WebForm throws ClassCastException on the cast.
					bannerView.frameView.setVisibility(View.GONE);
					view = new WebView(context);
					WebForm webData = (WebForm)bannerVO;
					((WebView)view).loadUrl(webData.buildUrl());
					break;
				default:
					break;
			}
			if(view != null){
				bannerView.addContent(view);
			}
		}
		return bannerView;
	}
}
