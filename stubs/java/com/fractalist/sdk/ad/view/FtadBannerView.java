/*
 * Stand-in for the Fractalist ad SDK (com.fractalist.sdk): not the real SDK; only the members that
 * the aggregator's Adapter19 calls, plus what its parts need of each other. Its banner view shows
 * a plain placeholder ad; the manager then tells the registered status listeners on the main
 * thread that the ad was received and shown, or that it failed when no publisher id is given.
 */
package com.fractalist.sdk.ad.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FtadBannerView extends FrameLayout {

	private String adIdentify;

	public FtadBannerView(Context context) {
		super(context);
		TextView text = new TextView(context);
		text.setText("Fractalist ad");
		addView(text);
	}

	public void setShowCloseButton(boolean show) {
	}

	public void setAdIdentify(String adIdentify) {
		this.adIdentify = adIdentify;
	}

	/** Used by the stand-in manager. */
	public String getAdIdentify() {
		return adIdentify;
	}
}
