/*
 * A dialog that hosts an ad view found in dialogHolders under the hash code given at construction.
 * onCreate moves the view out of any parent into the dialog and runs showAdView() in its front web
 * view. dismiss detaches the view, destroys it and removes the entry. JallaTixAdCorePoster fills
 * the map and reads it.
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

	static final class Holder {
		public JallaTixAdView adView;
		public Dialog dialog;
	}

	/**
	 * Holds one Holder per poster view, keyed by that view's hashCode.
	 */
	@SuppressLint("UseSparseArrays")
	static HashMap<Integer, Holder> dialogHolders = new HashMap<Integer, Holder>(4);
	
	private int adViewHashCode;
	
	public JallaTixAdPosterDialog(Context context, int hashCode, int orientation) {
		super(context, orientation);
		adViewHashCode = hashCode;
	}

	@Override
	public void dismiss() {
		super.dismiss();
        // The entry may already be gone, for example when onCreate found none.
        if (!dialogHolders.containsKey(adViewHashCode)) {
        	return;
        }
        Holder holder = dialogHolders.get(adViewHashCode);
        if (holder.adView == null) {
        	return;
        }
        // This is cleared before onDestroy, so the poster's onDestroy sees no dialog and does not
        // call dismiss again.
        holder.dialog = null;
        ViewParent oldParent = holder.adView.getParent();
        if (oldParent != null) {
        	ViewGroup parentView = (ViewGroup)oldParent;
        	parentView.removeView(holder.adView);
        	parentView.removeAllViews();
        }
        holder.adView.onDestroy();
        dialogHolders.remove(adViewHashCode);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // With nothing registered, the dialog closes at once.
        if (!dialogHolders.containsKey(adViewHashCode)) {
        	this.dismiss();
        	return;
        }
        Holder holder = dialogHolders.get(adViewHashCode);
        holder.dialog = this;
        dialogHolders.put(adViewHashCode, holder);
        ViewParent oldParent = holder.adView.getParent();
        if (oldParent != null) {
        	ViewGroup parentView = (ViewGroup)oldParent;
        	parentView.removeView(holder.adView);
        	parentView.removeAllViews();
        }
        this.setContentView(holder.adView);
        // On API 11 to 15, the front web view is drawn in a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	holder.adView.frontWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        holder.adView.frontWebView.loadUrl("javascript:showAdView()");
	}

}
