/*
 * Shows text-only ads in two web views behind a view switcher, with size, font and colours given
 * by the caller. The width and height from setBannerAttribute are read when an ad finishes
 * loading, where they size the switcher. The out animation's listener then swaps the front and
 * back web views each time an ad is replaced.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class JallaTixAdWordBanner extends AdBannerView {

	private JallaTixAdWordBanner(Context context, String publisherID,
			int adWidth, int adHeight) {
		super(context, JallaTixAdSize.Size_word_Banner, publisherID, 1, 1);
	}

	public JallaTixAdWordBanner(Context context, String publisherID) {
		this(context, publisherID, 1, 1);
	}

	public JallaTixAdWordBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initJallaTixAdView(Context context) {
		this.mDisplayType = 0;
		this.mContentType = 1L;
		this.mActionType = 15;
		super.initJallaTixAdView(context);
	}

	public void setBannerAttribute(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setWordAttribute(String size, String textColor,
			String backgroudColor) {
		this.fontSize = size;
		// Colours pass through toRgbaColor, so "#AARRGGBB" values become CSS rgba() strings while
		// any other form is kept as given.
		this.fontColor = toRgbaColor(textColor);
		this.backgroundColor = toRgbaColor(backgroudColor);
	}

	@Override
	protected void onLoadAdFinish() {

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width,
				height, Gravity.CENTER | Gravity.CLIP_VERTICAL
						| Gravity.CLIP_HORIZONTAL);
		viewSwitcher.setLayoutParams(params2);

		AnimationFactory animationFactory = AdInfoCache
				.getAnimationFactory(68);

		viewSwitcher.setInAnimation(animationFactory.getInAnimation(
				mDisplayType, adSize));
		Animation animation = animationFactory.getOutAnimation(mDisplayType,
				adSize);
		animation.setAnimationListener(new WebViewSwapListener());

		viewSwitcher.setOutAnimation(animation);

		super.onLoadAdFinish();
	}

	@Override
	protected void switchAdView() {
		// Only resets adViewState; the web views are swapped in WebViewSwapListener when the out
		// animation ends.
		adViewState = 0;
	}

	// swaps the front and back web views once the out animation ends
	final class WebViewSwapListener implements Animation.AnimationListener {

		private JallaTixAdWordBanner owner = JallaTixAdWordBanner.this;

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			AdWebView webView = owner.frontWebView;
			owner.frontWebView = owner.backWebView;
			owner.backWebView = webView;
			// The view that just moved to the back is cleared so it starts empty for the next ad.
			owner.backWebView.clearCache(true);
			owner.backWebView.destroyDrawingCache();
			owner.backWebView.clearView();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	// converts "#AARRGGBB" to a css "rgba(r,g,b,a)" string
	private static String toRgbaColor(String argbColor) {
		if (argbColor.length() == 9) {

			String hexStr = argbColor.substring(1, argbColor.length());
			String hexDigits[] = { "a", "b", "c", "d", "e", "f" };
			int base = 1;
			int value = 0;

			String hexBit;

			// Walks the digits from the right with base 1, 16, 256 and so on; letters a to f
			// become "10" to "15" and are parsed as decimal, so each digit adds its value times
			// base. A character outside 0-9 and a-f makes Integer.parseInt throw
			// NumberFormatException.
			for (int i = hexStr.length() - 1; i >= 0; i--, base <<= 4) {
				hexBit = hexStr.substring(i, i + 1);
				for (int j = 0; j < hexDigits.length; j++) {
					if (hexBit.equalsIgnoreCase(hexDigits[j])) {
						hexBit = "1" + String.valueOf(j);
					}
				}
				value += Integer.parseInt(hexBit) * base;
			}

			// Example: "#80FF0000" sums to 0x80FF0000, which wraps to a negative int with its bits
			// intact, giving alpha 128/255 (about 0.502), red 255, green 0, blue 0.
			double alpha = Color.alpha(value) / 255.0;
			int red = Color.red(value);
			int green = Color.green(value);
			int blue = Color.blue(value);

			return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
		} else {
			return argbColor;
		}
	}
}
