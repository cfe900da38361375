/*
 * Banner container whose AdSchedule, created in initViews, drives ad requests and is paused or
 * resumed as window visibility changes. notifyAdReached builds a BannerView from the form, wires
 * its click runnable, and posts an AdShowRunnable with the next shared transition. It then tells
 * the listener through onSwitchAdCb. Size comes from ScreenMetrics rather than the parent, and the
 * view is centred horizontally in its parent. When the erase switch is on and stored scores reach
 * the threshold, the view is hidden instead of showing ads.
 */
package net.cyneza.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.cyneza.ad.banner.adview.AdSchedule;
import net.cyneza.ad.banner.adview.BannerView;
import net.cyneza.ad.banner.animation.Transition;
import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.ScreenMetrics;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.BannerConfig;
import net.cyneza.ad.banner.service.BannerLog;

public class AdsView extends RelativeLayout {

	private static final String TAG = "----->" == null ? 
			"AdView" : "----->";
	
	private AdSchedule adViewController;
	IAdViewNotifier adViewListener;
	
	/**
	 * Static, so transitions rotate across all AdsView instances rather than per view.
	 */
	private static AdNetworkRotator adSelector;
	/**
	 * previousView and currentView are the pair AdShowRunnable animates between.
	 */
	View previousView;
	View currentView;
	
	static {
		adSelector = new AdNetworkRotator();
	}
	
	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public AdsView(Context context) {
		super(context);
		initViews(context);
	}
	
	public int getAdViewWidth() {
		return ScreenMetrics.getMinDimension();
	}
	
	public int getAdViewHeight() {
		return ScreenMetrics.getSizeForDensity();
	}
	
	public void setAdViewListener(IAdViewNotifier listener) {
		adViewListener = listener;
	}
	
	public void requestAd() {
		if (this.adViewController != null) {
			this.adViewController.requestAd2();
		}
	}
	
	private void initViews(Context context) {
		adViewController = new AdSchedule(this);
		currentView = new ImageView(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST specs cap children at the ScreenMetrics banner size whatever the parent offers.
		int specWidth = View.MeasureSpec.makeMeasureSpec(ScreenMetrics.getMinDimension(), 
			View.MeasureSpec.AT_MOST);
		int specHeight = View.MeasureSpec.makeMeasureSpec(ScreenMetrics.getSizeForDensity(), 
			View.MeasureSpec.AT_MOST);
		
		super.onMeasure(specWidth, specHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = ScreenMetrics.getSizeForDensity();
		int width = ScreenMetrics.getMinDimension();
		// center the ad horizontally inside the parent
		int x = (((ViewGroup) this.getParent()).getWidth() - width) / 2;
		int y = top;
		super.onLayout(true, x, y, x + width, y + height);
	}
	
	public IAdViewNotifier getAdViewListener() {
		return adViewListener;
	}
	
	/**
	 * 通知广告可展示，将AdView隐藏或显示
	 */
	public void notifyAdReached(Form aForm) {
		BannerLog.logError(TAG, "[AdView]notifierOneAdsReached() aForm=" + (aForm != null ? aForm.formId : "null"));
		// When suppressed the view is set to GONE and no banner is built for this form.
		if (isSuppressed()) {
			setVisibility(View.GONE);
		} else {
			//需要显栏
			final AdsView adView = this;
			if (aForm != null) {
				// The old banner is kept so the transition can animate from it to the new one.
				previousView = currentView;
				currentView = BannerView.create(getContext(), aForm, adViewListener);
				currentView.setEnabled(true);
				currentView.setClickable(true);
				BannerView bannerView = (BannerView) currentView;
				bannerView.setClickRunnable(new AdClickRunnable(this, aForm));
				
				if(currentView != null) {
					//展示动画
					Transition adAnimatior = adSelector.nextAdPlugin();
					this.post(new AdShowRunnable(adView, adAnimatior, adView));
					// Exceptions from the listener are swallowed so they cannot stop the banner
					// switch.
					try{
						if(adViewListener!=null){
							adViewListener.onSwitchAdCb(this);
						}
					}catch(Exception e){}
				}
			}
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int aVisibility) {
		super.onWindowVisibilityChanged(aVisibility);
		// Visible windows resume scheduling; invisible or gone windows pause it.
		switch (aVisibility) {
			case View.VISIBLE:
				adViewController.resume2();
				break;
			case View.INVISIBLE:
			case View.GONE:
				adViewController.pause2();
				break;
			default:
				break;
		}
	}
	
	private boolean isSuppressed() {
		// Example: with the switch on and eraseAdCount 100, a score of 120 suppresses ads and 99
		// does not. With the switch off, ads are never suppressed.
		if (!BannerConfig.eraseAdSwitch ||
				AppPrefs.getScores(getContext()) < BannerConfig.eraseAdCount) {
			return false;
		} else {
			return true;
		}
	}
}
