/*
 * Stand-in for the outside aggregator host (com.adsmogo): not the real SDK; only the members that
 * the JallaTix adapter calls.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class AdsMogoScreenCalc {

	/** The screen's width and height in pixels. */
	public static int[] getWidthAndHeight(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static boolean getScreenIsHorizontal(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
