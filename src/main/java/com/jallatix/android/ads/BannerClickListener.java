/*
 * Forwards a tap on the banner to the adapter's OnClickBanner, which applies the click throttle
 * and the ad's action.
 */
package com.jallatix.android.ads;

import android.view.View;
import android.view.View.OnClickListener;

class BannerClickListener implements OnClickListener {
	final JallaTixView view;

	BannerClickListener(JallaTixView jallaTixView) {
		this.view = jallaTixView;
	}

	public void onClick(View v) {
		view.adapter.OnClickBanner();
	}
}
