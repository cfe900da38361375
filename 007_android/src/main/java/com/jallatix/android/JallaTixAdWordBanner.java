package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Text banner that swaps between the front and back web views on each out-animation.
 */
public class JallaTixAdWordBanner extends AdBannerBase {

	private AdEventListener adListener;

	JallaTixAdWordBannerListener wordBannerListener;

	private JallaTixAdWordBanner(Context context, int adPlace, int displayType) {
		super(context, JallaTixAdSize.Size_word_Banner, 1, 1);
	}

	public JallaTixAdWordBanner(Context context) {
		this(context, 1, 1);
	}

	public JallaTixAdWordBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initJallaTixAdView(Context context) {

		mDisplayType = 0;
		mContentType = 1;
		// Allows all four action bits, matching the mask used by the splash.
		mActionType = 0xf;

		adListener = new AdEventListener() {

			@Override
			public final void onAdShow(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerShow((JallaTixAdWordBanner) adView);
				}
			}

			@Override
			public final void onAdPopupWindow(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerPopupWindow((JallaTixAdWordBanner) adView);
				}
			}

			@Override
			public final void onAdHideWindow(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerHideWindow((JallaTixAdWordBanner) adView);
				}
			}

			@Override
			public final void onAdHide(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerHide((JallaTixAdWordBanner) adView);
				}
			}

			@Override
			public final void onAdError(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerError((JallaTixAdWordBanner) adView);
				}
			}

			@Override
			public final void onAdClose(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerClose((JallaTixAdWordBanner) adView);
				}
			}

			@Override
			public final void onAdClick(final BaseAdView adView) {
				if (wordBannerListener != null) {
					wordBannerListener.onJallaTixWordBannerClick((JallaTixAdWordBanner) adView);
				}
			}

		};
		super.setListener(adListener);
		//数据初始化
		super.initJallaTixAdView(context);
	}

	/**
	 * Width and height are applied to the view switcher when the ad finishes loading.
	 */
	public void setBannerAttribute(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setWordAttribute(String fontSize, String fontColor, String backgroundColor) {
		this.fontSize = fontSize;
		this.fontColor = toRgba(fontColor);
		this.backgroundColor = toRgba(backgroundColor);
	}

	/**
	 * Turns "#AARRGGBB" into a CSS rgba() string. Any string not 9 characters long is returned
	 * unchanged. For example, "#80FF0000" gives "rgba(255,0,0,0.50196...)".
	 */
	private static String toRgba(String sixteenHex) {
		if (sixteenHex.length() == 9) {
			sixteenHex = sixteenHex.substring(1, sixteenHex.length());
			String[] basicArray = { "a", "b", "c", "d", "e", "f" };
			int total = 0;
			int _16 = 1;
			// Reads hex digits from right to left, multiplying by 16 at each step. Letters a to f
			// become "10" to "15" before parsing.
			for (int i = sixteenHex.length() - 1; i >= 0; i--) {
				String key = sixteenHex.substring(i, i + 1);
				for (int j = 0; j < basicArray.length; j++) {
					if (key.equalsIgnoreCase(basicArray[j])) {
						key = "1" + String.valueOf(j);
					}
				}
				// A non-hex character makes parseInt throw NumberFormatException.
				total += Integer.parseInt(key) * _16;
				_16 <<= 4;
			}
			// The int may go negative once the top digit is 8 or above. Color.alpha still reads
			// the top byte correctly.
			double alpha = android.graphics.Color.alpha(total) / 255D;
			int red = android.graphics.Color.red(total);
			int green = android.graphics.Color.green(total);
			int blue = android.graphics.Color.blue(total);
			return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
		}
		return sixteenHex;
	}

	@Override
	protected void onLoadAdFinish() {
		// Rebuilds the layout params from the current width and height on every load.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, height, 153);
		viewSwitcher.setLayoutParams(fl);
		AnimationFactory af = AdInfoLookup.getAnimationFactory(68);
		viewSwitcher.setInAnimation(af.createInAnimation(adSize));
		Animation outAnim = af.createOutAnimation(adSize);
		outAnim.setAnimationListener(new WordBannerAnimationListener());
		viewSwitcher.setOutAnimation(outAnim);
		super.onLoadAdFinish();
	}

	@Override
	protected void switchAdView() {
		// Leaves the view swap to the animation listener, instead of swapping here.
		adViewState = 0;
	}

	final class WordBannerAnimationListener implements Animation.AnimationListener {

		private JallaTixAdWordBanner banner;

		private WordBannerAnimationListener() {
			banner = JallaTixAdWordBanner.this;
		}

		@Override
		public final void onAnimationStart(final Animation arg0) {
		}

		@Override
		public final void onAnimationEnd(final Animation arg0) {
			// The swap waits for the out-animation to end, so the visible view is never cleared
			// while it is still animating.
			AdWebView temp = banner.frontWebView;
			banner.frontWebView = banner.backWebView;
			banner.backWebView = temp;

			// The old front view becomes the back view, and is cleared so it can take the next ad.
			banner.backWebView.clearCache(true);
			banner.backWebView.destroyDrawingCache();
			banner.backWebView.clearView();
		}

		@Override
		public final void onAnimationRepeat(final Animation arg0) {
		}

	}

	public void setJallaTixAdWordBannerListener(JallaTixAdWordBannerListener listener) {
		wordBannerListener = listener;
	}

}
