/*
 * Stand-in for the outside aggregator host (com.adsmogo): not the real SDK; only the members that
 * the JallaTix adapter and the example host call. A plain host: it holds the activity, the
 * configuration and the layout that banners go into, and counts clicks.
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public class AdsMogoInterstitialCore implements AdsMogoConfigInterface {

	private final WeakReference<Activity> activityReference;
	private final AdsMogoConfigCenter configCenter;
	private final RelativeLayout layout;

	public AdsMogoInterstitialCore(Activity activity, RelativeLayout layout, AdsMogoConfigCenter configCenter) {
		this.activityReference = new WeakReference<Activity>(activity);
		this.layout = layout;
		this.configCenter = configCenter;
	}

	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	public AdsMogoConfigCenter getAdsMogoConfigCenter() {
		return configCenter;
	}

	public void addMogoView(View view, RelativeLayout.LayoutParams layoutParams) {
		layout.addView(view, layoutParams);
	}

	public void countClick(Ration ration) {
		Log.d("AdsMogoInterstitialCore", "click: " + ration.name);
	}
}
