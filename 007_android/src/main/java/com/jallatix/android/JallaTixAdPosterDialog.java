/*
 * Shows a poster ad view as a dialog's whole content. The static entries map, keyed by the view's
 * hashCode and shared with JallaTixAdPoster, links each view to its dialog. onCreate moves the
 * view in and starts its ad script. dismiss takes the view out, releases it and drops the entry,
 * so each shown poster is used once.
 */
package com.jallatix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;

public class JallaTixAdPosterDialog extends Dialog {

	static final class PosterEntry
	{
		public Dialog dialog;
		public BaseAdView adView;
	}
	
	@SuppressLint("UseSparseArrays")
	static HashMap<Integer, PosterEntry> entries = new HashMap<Integer, JallaTixAdPosterDialog.PosterEntry>(4);
	
	private int adViewHashCode;
	
	public JallaTixAdPosterDialog(Context context,int hashCode,int theme) {
		super(context,theme);
		adViewHashCode = hashCode;
	}
	
	@Override
    public void dismiss() {
		super.dismiss();
		if(entries.containsKey(adViewHashCode))
		{
			PosterEntry entry = entries.get(adViewHashCode);
			if(entry.adView != null)
			{
				// Cleared before release so JallaTixAdPoster.release finds no dialog to dismiss a
				// second time.
				entry.dialog = null;
				ViewParent p = entry.adView.getParent();
				if(p != null)
				{
					((ViewGroup)p).removeView(entry.adView);
					((ViewGroup)p).removeAllViews();
				}
				entry.adView.release();
				entries.remove(adViewHashCode);
			}
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(entries.containsKey(adViewHashCode))
		{
			PosterEntry entry = entries.get(adViewHashCode);
			entry.dialog = this;
			entries.put(adViewHashCode, entry);
			// A view can have only one parent, so it is detached before setContentView.
			ViewParent p = entry.adView.getParent();
			if(p != null)
			{
				((ViewGroup)p).removeView(entry.adView);
			}
			setContentView(entry.adView);
			if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16)
				entry.adView.frontWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			entry.adView.frontWebView.loadUrl("javascript:showAdView()");
		}else{
			// No entry means the ad has not reported onShow, so the dialog closes at once.
			dismiss();
		}
	}
}
