/*
 * Shows a fixed 300x250 density-scaled ad view that fetches its content when it is constructed and
 * passes its events to an optional product-placement listener. Each constructor initialises
 * JallaTixManager and then calls initJallaTixAdView. That call sets the content and action types,
 * installs an adapter listener, computes sizes and sends the first ad request. When a response
 * arrives, requestADFinish rewrites the JSON block between the ad_datas markers in BannerHTML so
 * the ad's size matches the screen height, then hands the action to the base view. onMeasure
 * forces an exact size worked out from the base size and the parent's constraints.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JallaTixAdProductPlacement extends JallaTixAdView {
	/**
	 * Content and action type codes, assigned to the base view's mContentType and mActionType
	 * during initialisation.
	 */
	private static final long CONTENT_TYPE = 358;
	private static final int ACTION_TYPE = 15;
	/**
	 * Preferred view size in pixels, 300x250 multiplied by screen density; set in
	 * initJallaTixAdView and used by onMeasure.
	 */
	private int mAdViewWidth;
	private int mAdViewHeight;
	/**
	 * The manager is initialised before initJallaTixAdView, because that call ends by sending the
	 * first ad request.
	 */
	private JallaTixAdProductPlacement(Context context,
			boolean showCloseBtn, int affiliateId,
			int affiliateSourceType) {
		super(context, affiliateId, affiliateSourceType);
		this.mShowCloseBtn = showCloseBtn;
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	/**
	 * Public constructor that uses 1 for both the affiliate id and the affiliate source type.
	 */
	public JallaTixAdProductPlacement(Context context,
			boolean showCloseBtn) {
		this(context,showCloseBtn, 1, 1);
	}
	
	/**
	 * Inflation constructor; unlike the private one, it does not assign mShowCloseBtn.
	 */
	public JallaTixAdProductPlacement(Context context, AttributeSet attrs) {
		super(context, attrs);
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		
		// resolveSize keeps the preferred size under UNSPECIFIED, caps it under AT_MOST and takes
		// the spec's size under EXACTLY; for a 600px preferred width, AT_MOST 400 gives 400 and
		// EXACTLY 800 gives 800.
		mRealWidth = View.resolveSize(mAdViewWidth, widthMeasureSpec);
		mRealHeight = View.resolveSize(mAdViewHeight, heightMeasureSpec);

		int measureModeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
		int measureModeHeight = View.MeasureSpec.getMode(heightMeasureSpec);
	
		if (measureModeWidth == View.MeasureSpec.UNSPECIFIED
				&& measureModeHeight == View.MeasureSpec.UNSPECIFIED
				&& mRealWidth == 0 && mRealHeight == 0) {
			mRealWidth = mAdViewWidth;
			mRealHeight = mAdViewHeight;
		}

		// If one dimension resolved to zero under UNSPECIFIED while the other is known, it is
		// derived with the 300:250 ratio: a height of 500 with a 600x500 base gives a width of
		// 600*500/500, which is 600.
		if (measureModeWidth == View.MeasureSpec.UNSPECIFIED
				&& mRealWidth == 0 && mRealHeight != 0) {
			mRealWidth = mAdViewWidth * mRealHeight
					/ mAdViewHeight;
		}
		if (measureModeHeight == View.MeasureSpec.UNSPECIFIED
				&& mRealHeight == 0 && mRealWidth != 0) {
			mRealHeight = mAdViewHeight * mRealWidth
					/ mAdViewWidth;
		}

		// The final size is passed down as EXACTLY specs, so the base view lays out at precisely
		// mRealWidth by mRealHeight.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(mRealWidth,
				View.MeasureSpec.EXACTLY), View.MeasureSpec
				.makeMeasureSpec(mRealHeight, View.MeasureSpec.EXACTLY));
	}
	
	/**
	 * Empty override: window colour requests have no effect on this view.
	 */
	@Override
	public void setWindowColor(String windowColor) {
	}
	
	@Override
	protected void requestADFinish(JallaTixAction action) {
		String htmlContent = action.result.getString("BannerHTML");
		int startPos = htmlContent.indexOf("/*ad_datas_begin*/");
		int endPos = htmlContent.indexOf("/*ad_datas_end*/");

		// Only a block whose begin marker sits after index 0 and before the end marker is
		// rewritten; otherwise BannerHTML is left unchanged.
		if (startPos > 0 && endPos > 0 && startPos < endPos) {

			try {
				String string = htmlContent.substring(startPos+"/*ad_datas_begin*/".length(), endPos);
				JSONArray jsonArray = new JSONArray(string);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				
				// rescale the ad to the screen height, keeping its aspect ratio
				float width = (float)jsonObject.getDouble("adwidth");
				float height = (float)jsonObject.getDouble("adheight");
				// Width follows the ad's own ratio: a 300x250 ad on a 1920px-high screen gives p
				// of 1.2 and a size of 2304x1920.
				float p = width / height;
				
				int destHeight = JallaTixDeviceInfo.screenHeight;
				int destWidth = (int)(destHeight * p);
				
				jsonObject.put("adwidth", destWidth);
				jsonObject.put("adheight", destHeight);
				
				jsonArray.put(0, jsonObject);
		
				// The lazy DOTALL pattern matches each marker pair, even across line breaks, and
				// replaces it with the rewritten first array; quoteReplacement keeps any $ or
				// backslash in the JSON as literal text.
				htmlContent = Pattern.compile("/\\*ad_datas_begin\\*/(.*?)/\\*ad_datas_end\\*/", Pattern.DOTALL).matcher(htmlContent).replaceAll(Matcher.quoteReplacement("/*ad_datas_begin*/" + jsonArray.toString() + "/*ad_datas_end*/"));
				
			} catch (JSONException e) {

			}
			// Also reached after a JSONException, in which case htmlContent still holds the
			// original text.
			action.result.putString("BannerHTML", htmlContent);
		}
		
		// The base view receives the action whether or not the HTML was rewritten.
		super.requestADFinish(action);
	}
	
	@Override
	protected void initJallaTixAdView(final Context context) {
		// The type fields are assigned first so they are already set when the base initialisation
		// and sendADRequest run at the end of this method.
		this.mDisplayType = 1;
		this.mContentType = CONTENT_TYPE;
		this.mActionType = ACTION_TYPE;
	
		// Adapter that turns the base view's generic events into calls on the product-placement
		// listener, casting the view back to this class; any event is dropped while mDevListener
		// is null.
		mMyListener = new IJallaTixAdViewListener(){
			
			public void onJallaTixAdViewShow(JallaTixAdView adView) {
				// Showing also runs the page's showAdView script in the front web view, whether or
				// not a listener is set.
				adView.frontWebView.loadUrl("javascript:showAdView()");
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementShow((JallaTixAdProductPlacement)adView);
				}						
			}
			
			public void onJallaTixAdViewHide(JallaTixAdView adView) {
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementHide((JallaTixAdProductPlacement)adView);
				}						
			}
			
			public void onJallaTixAdViewError(JallaTixAdView adView) {
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementError((JallaTixAdProductPlacement)adView);
				}						
			}
			
			public void onJallaTixAdViewClose(JallaTixAdView adView) {
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementClose((JallaTixAdProductPlacement)adView);
				}						
			}
			
			public void onJallaTixAdViewClick(JallaTixAdView adView) {
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementClick((JallaTixAdProductPlacement)adView);
				}						
			}
			
			public void onJallaTixAdViewPopupWindow(JallaTixAdView adView) {
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementPopupWindow((JallaTixAdProductPlacement)adView);
				}						
			}
			
			public void onJallaTixAdViewHideWindow(JallaTixAdView adView) {
				if(mDevListener != null) {
					mDevListener.onJallaTixProductPlacementHideWindow((JallaTixAdProductPlacement)adView);
				}						
			}

		};
		super.setJallaTixAdViewListener(mMyListener);
		
		JallaTixAdSize.ProductPlacement adSize = JallaTixAdSize.getProductPlacementSize();
		this.mAdWidth = JallaTixAdSize.getProductPlacementWidth(adSize);
		this.mAdHeight = JallaTixAdSize.getProductPlacementHeight(adSize);
		
		// Density-scaled base size: density 1.5 gives 450x375 pixels, and the int cast drops any
		// fraction.
		this.mAdViewWidth = (int)(300 * JallaTixDeviceInfo.density);
		this.mAdViewHeight = (int)(250 * JallaTixDeviceInfo.density);
		
		super.initJallaTixAdView(context);
		sendADRequest();

	}
	
	IJallaTixAdViewListener mMyListener;
	JallaTixAdProductPlacementListener mDevListener;
	
	/**
	 * Events raised before a listener is set, including those from the request sent during
	 * construction, reach no listener.
	 */
	public void setJallaTixAdProductPlacementListener(JallaTixAdProductPlacementListener listener) {
		mDevListener = listener;
	}
}
