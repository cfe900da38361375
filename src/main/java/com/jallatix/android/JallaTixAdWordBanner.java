/*
 * Shows a text ad in a view switcher holding two web views, sized by setBannerAttribute and styled
 * by setWordAttribute. After an ad finishes loading, the switcher gets its size and a switch
 * animation whose out-animation listener swaps the front and back web views and clears the back
 * one. The constructors seed the shared publisher ID and initialise the manager and the ad view.
 * hextorgb turns an #AARRGGBB colour into a CSS rgba() string.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class JallaTixAdWordBanner extends JallaTixAdRefreshView {
	private class SwicthAnimeListener implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		/**
		 * Swapping only after the out-animation ends leaves the outgoing view intact during the
		 * transition; the clears then drop the old ad's cache and drawing.
		 */
		public void onAnimationEnd(Animation animation) {
			// swap the web views and clear the one now in the back
			JallaTixAdWebView temp = frontWebView;
			frontWebView = backWebView;
			backWebView = temp;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
			backWebView.clearView();
		}

		public void onAnimationRepeat(Animation animation) {
		}

	}

	public JallaTixAdWordBanner(Context context, String publisherID, String keyword, String customData) {
		this(context, 26, publisherID, keyword, customData);
	}

	public JallaTixAdWordBanner(Context context, int adSize, String publisherID, String keyword, String customData) {
		super(context, AFFILIATE_ID_DEFAULT, AFFILIATE_SOURCE_TYPE_DEFAULT);
		// The shared publisher ID is set only while it is empty, so the first non-null ID wins,
		// with spaces removed and lower-cased: " AbC 12" becomes "abc12".
		if (JallaTixAppInfo.publisherID.equals("") && publisherID != null) {
			JallaTixAppInfo.publisherID = publisherID.replace(" ", "").toLowerCase();
		}
		setKeyword(keyword);
		setCustomData(customData);
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}

	public JallaTixAdWordBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}

	public void setBannerAttribute(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setWordAttribute(String fontSize, String fontColor, String backgroundColor) {
		this.fontSize = fontSize;

		// Both colours go through hextorgb, so only 9-character values are converted and any other
		// string is stored as given.
		this.fontColor = hextorgb(fontColor);
		this.backgroundColor = hextorgb(backgroundColor);
	}

	@Override
	protected void onLoadAdFinish() {
		// The size is applied on each completed load, before the animations are built and before
		// the parent handles completion.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, 153);
		viewSwitcher.setLayoutParams(params);
		generateSwitchAnime();
		super.onLoadAdFinish();
	}

	protected void switchAdView() {
		// Only resets adViewState to 0; no views are switched here.
		adViewState = 0;
	}

	private void generateSwitchAnime() {
		JallaTixSwitchAnime switchAnime = JallaTixSwitchAnimeFactory.getSwitchAnimation(68);
		viewSwitcher.setInAnimation(switchAnime.getSwichInAnime(mDisplayType, JallaTixAdSize.Banner.Size_Word));
		Animation out = switchAnime.getSwitchOutAnime(mDisplayType, JallaTixAdSize.Banner.Size_Word);
		out.setAnimationListener(new SwicthAnimeListener());
		viewSwitcher.setOutAnimation(out);
	}

	// converts "#AARRGGBB" into a CSS rgba() string; other input is returned unchanged
	String hextorgb(String str) {
		if (str.length() == 9) {
			str = str.substring(1, str.length());
			String[] myStr = {"a", "b", "c", "d", "e", "f"};
			int result = 0;
			int length = str.length();
			int j = 1;
			// Walks the digits from right to left while j grows as a power of 16; a to f in either
			// case become "10" to "15" so parseInt reads their value, and any other non-digit
			// throws NumberFormatException.
			for (int i = length - 1; i >= 0; i--) {
				String tempStr = str.substring(i, i + 1);
				for (int x = 0; x < myStr.length; x++) {
					if (tempStr.equalsIgnoreCase(myStr[x])) {
						tempStr = "1" + String.valueOf(x);
					}
				}
				int temp = Integer.parseInt(tempStr);
				temp = temp * j;
				result = result + temp;
				j = j * 16;
			}

			// For "#80FF0000" the result holds 0x80FF0000, giving alpha 128/255 (about 0.502), red
			// 255, green 0 and blue 0.
			double alpa = (double) Color.alpha(result) / 255;
			int red = Color.red(result);
			int green = Color.green(result);
			int blue = Color.blue(result);

			return "rgba(" + red + "," + green + "," + blue + "," + alpa + ")";
		} else {
			return str;
		}
	}

}
