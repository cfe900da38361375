package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class JallaTixAdWordBanner extends JallaTixAdBaseView{
	public JallaTixAdWordBanner(Context context, String publisherID, String keyword, String customData) {
		this(context, JallaTixAdSize.Size_word_Banner, publisherID, keyword, customData);
	}
	
	public JallaTixAdWordBanner(Context context, int adSizeType, String publisherID, String keyword, String customData) {
		super(context, JallaTixAdSize.Size_word_Banner, publisherID, keyword, customData);
	}
	
	public JallaTixAdWordBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBannerAttribute(int width, int height) {
		this.width = width; this.height = height;
	}
	
	public void setWordAttribute(String fontSize, String fontColor, String backgroundColor) {
		this.fontSize = fontSize;
		this.fontColor = toRgba(fontColor);
		this.backgroundColor = toRgba(backgroundColor);
	}

	@Override
	protected void switchAdView(){
		adViewState = 0;
	}
	
	@Override
	protected void onLoadAdFinish() {
    	FrameLayout.LayoutParams params = 
    			new FrameLayout.LayoutParams(width, height, 153);
    	this.viewSwitcher.setLayoutParams(params);
    	
    	AnimationFactory animFactory = JallaTixAdHelper.getAnimationFactory(68);
        this.viewSwitcher.setInAnimation(animFactory.createInAnimation(this.adSize));
        
        Animation outAnim = animFactory.createOutAnimation(this.adSize);
        outAnim.setAnimationListener(new SwapWebViewListener());
        this.viewSwitcher.setOutAnimation(outAnim);
        
		super.onLoadAdFinish();
    }
	
	final class SwapWebViewListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            JallaTixWebView tmpWebView = frontWebView;
            frontWebView = backWebView;
            backWebView = tmpWebView;
			backWebView.clearCache(true);
			backWebView.destroyDrawingCache();
            backWebView.clearView();
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
	
	private static String toRgba(String aarrggbb) {
		if(aarrggbb.length() == 9) {			
			String hex = aarrggbb.substring(1, aarrggbb.length());
			final String[] hexVal = {"a", "b", "c", "d", "e", "f" };
			int i, j;
			String tmp;
			int colorInt = 0;
			int power = 1;
			
			for (j = hex.length() - 1; j >= 0; j--) {
				tmp = hex.substring(j, j + 1);

				for (i = 0; i < hexVal.length; i++) {
					if (tmp.equalsIgnoreCase(hexVal[i])) {
						tmp = "1" + String.valueOf(i);
					}
				}
				colorInt += Integer.parseInt(tmp) * power;
				power <<= 4;
			}
			
			double alpha = (double) (Color.alpha(colorInt) / 255.0);
			int red = Color.red(colorInt);
			int green = Color.green(colorInt);
			int blue = Color.blue(colorInt);
			
			StringBuilder sb = new StringBuilder();
			sb.append("rgba(");
			sb.append(red);
			sb.append(",");
			sb.append(green);
			sb.append(",");
			sb.append(blue);
			sb.append(",");
			sb.append(alpha);
			sb.append(")");

			return sb.toString();
		}
		
		return aarrggbb;
	}
}
