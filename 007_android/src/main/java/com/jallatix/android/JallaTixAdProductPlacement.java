/*
 * Builds a product placement ad view that measures itself at a preferred 300 by 250 size scaled by
 * density and requests its ad as soon as it is set up. initJallaTixAdView wires an adapter that
 * forwards base events to an optional JallaTixAdProductPlacementListener and chooses the requested
 * ad size from the screen width. When the response arrives, requestADFinish rewrites the JSON
 * between the ad data markers in the returned HTML to fit the screen height, then the base class
 * handles it.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jallatix.android.JallaTixAdSize.ProductPlacement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

public class JallaTixAdProductPlacement extends BaseAdView {

	JallaTixAdProductPlacementListener listener;
	private AdActionListener adEventAdapter;
	
	/**
	 * Preferred size, 300 by 250 times density, used only by onMeasure. It is kept apart from
	 * mAdWidth and mAdHeight, which hold the unscaled requested ad size.
	 */
	private int placementWidth;
	private int placementHeight;
	
	private JallaTixAdProductPlacement(Context context,boolean showCloseBtn,int width,int height)
	{
		super(context, 1, 1);
		mShowCloseBtn = showCloseBtn;
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	public JallaTixAdProductPlacement(Context context,boolean showCloseBtn)
	{
		this(context, showCloseBtn, 1, 1);
	}

	public JallaTixAdProductPlacement(Context context, AttributeSet attrs) {
		super(context, attrs);
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize returns the spec size for EXACTLY, the smaller of preferred and spec size
		// for AT_MOST, and the preferred size for UNSPECIFIED. For example, at density 2 with
		// AT_MOST 400 wide and EXACTLY 300 high, the result is 400 by 300.
		mRealWidth = View.resolveSize(placementWidth, widthMeasureSpec);
		mRealHeight = View.resolveSize(placementHeight, heightMeasureSpec);
		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);  
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		if(measureWidthMode == MeasureSpec.UNSPECIFIED && measureHeightMode == MeasureSpec.UNSPECIFIED && mRealWidth == 0 && mRealHeight == 0)
		{
			mRealWidth = placementWidth;
			mRealHeight = placementHeight;
		}
		// When only the width is unconstrained and came out 0, it is derived from the height at
		// the preferred 300:250 ratio, so a height of 500 gives a width of 600. The next block
		// does the reverse.
		if(measureWidthMode == MeasureSpec.UNSPECIFIED && mRealWidth == 0 && mRealHeight != 0)
		{
			mRealWidth = placementWidth * mRealHeight / placementHeight;
		}
		if(measureHeightMode == MeasureSpec.UNSPECIFIED && mRealHeight == 0 && mRealWidth != 0)
		{
			mRealHeight = placementHeight * mRealWidth / placementWidth;
		}
		// The base class is always measured with EXACTLY specs of the final size, so it cannot
		// choose a size of its own.
		int realWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mRealWidth, MeasureSpec.EXACTLY);
		int realHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mRealHeight, MeasureSpec.EXACTLY);
		super.onMeasure(realWidthMeasureSpec, realHeightMeasureSpec);
	}
		
	@Override
	public void setWindowColor(String color){
	}

	@Override
	protected void requestADFinish(JallaTixAction action) {
		String html = action.result.getString("BannerHTML");
		int start = html.indexOf("/*ad_datas_begin*/");
		int end = html.indexOf("/*ad_datas_end*/");
		// start must be above 0 and before end, so a begin marker at the very start of the HTML
		// leaves it unchanged.
		if(start > 0 && end > 0 && start < end)
		{
			String data = html.substring(start + 18, end);
			try {
				// scale the ad data to the screen height, keeping its aspect ratio
				JSONArray array = new JSONArray(data);
				JSONObject object = array.getJSONObject(0);
				// For example, adwidth 600 and adheight 500 give a ratio of 1.2, and with
				// screenHeight 1280 the first entry becomes 1536 by 1280. Only the first array
				// element is changed.
				float ratio = (float)object.getDouble("adwidth") / (float)object.getDouble("adheight");
				int height = JallaTixDeviceInfo.screenHeight;
				object.put("adwidth", (int) (height * ratio));
				object.put("adheight", height);
				array.put(0, object);
				// quoteReplacement keeps any $ and backslashes in the JSON literal, and the lazy
				// pattern stops at the first end marker.
				html = html.replaceAll("/\\*ad_datas_begin\\*/(.*?)/\\*ad_datas_end\\*/", Matcher.quoteReplacement("/*ad_datas_begin*/" + array.toString() + "/*ad_datas_end*/"));
				
			} catch (JSONException e) {
			}
			// On a JSON error, the HTML is stored back unchanged.
			action.result.putString("BannerHTML", html);
		}
		super.requestADFinish(action);
	}

	protected void initJallaTixAdView(Context context)
	{
		mDisplayType = 1;
		mContentType = 358L;
		mActionType = 15;
		adEventAdapter =  new AdActionListener() {
            
            @Override
            public void onShow(BaseAdView theAdView) {
                // The ad script starts here, once the base reports the ad shown, before the
                // listener is told.
                theAdView.frontWebView.loadUrl("javascript:showAdView()");
                if(listener != null)
                    listener.onJallaTixProductPlacementShow((JallaTixAdProductPlacement)theAdView);
            }
            
            @Override
            public void onPopupWindow(BaseAdView theAdView) {
                if(listener != null)
                    listener.onJallaTixProductPlacementPopupWindow((JallaTixAdProductPlacement)theAdView);
            }
            
            @Override
            public void onHideWindow(BaseAdView theAdView) {
                if(listener != null)
                    listener.onJallaTixProductPlacementHideWindow((JallaTixAdProductPlacement)theAdView);
            }
            
            @Override
            public void onHide(BaseAdView theAdView) {
                if(listener != null)
                    listener.onJallaTixProductPlacementHide((JallaTixAdProductPlacement)theAdView);
            }
            
            @Override
            public void onError(BaseAdView theAdView) {
                if(listener != null)
                    listener.onJallaTixProductPlacementError((JallaTixAdProductPlacement)theAdView);
            }
            
            @Override
            public void onClose(BaseAdView theAdView) {
                if(listener != null)
                    listener.onJallaTixProductPlacementClose((JallaTixAdProductPlacement)theAdView);
            }
            
            @Override
            public void onClick(BaseAdView theAdView) {
                if(listener != null)
                    listener.onJallaTixProductPlacementClick((JallaTixAdProductPlacement)theAdView);
            }
        };
		super.setAdViewListener(adEventAdapter);

        // The requested size follows the screen width through selectProductPlacement and is not
        // scaled by density, unlike placementWidth and placementHeight.
        ProductPlacement size = JallaTixAdSize.selectProductPlacement();
		mAdWidth = JallaTixAdSize.getProductPlacementWidth(size);
		mAdHeight = JallaTixAdSize.getProductPlacementHeight(size);
        placementWidth = (int) (300 * JallaTixDeviceInfo.density);
        placementHeight = (int) (250 * JallaTixDeviceInfo.density);
        
		super.initJallaTixAdView(context);
		// As with the poster, the request goes out during construction, before a listener can be
		// attached.
		sendADRequest();
	}
	
	public void setJallaTixAdProductPlacementListener(JallaTixAdProductPlacementListener l)
	{
		listener = l;
	}
}
