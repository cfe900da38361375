/*
 * Dialog that hosts a poster ad view found in the static sAdViewMap by hash code. onCreate links
 * the dialog to the entry, detaches the view from any old parent, makes it the content and calls
 * the page's showAdView script. If there is no entry, it dismisses itself at once. dismiss
 * detaches and destroys the view and removes the entry, so a later show() on the same poster finds
 * nothing to open.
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

	private int mAdViewHashCode;
	
	public JallaTixAdPosterDialog(Context context, int adViewHashCode, int theme) {
		super(context, theme);
		this.mAdViewHashCode = adViewHashCode;
	}
	
	/**
	 * 在窗口移除时回收内存
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (sAdViewMap.containsKey(mAdViewHashCode)) {
			PosterEntity entity = sAdViewMap.get(mAdViewHashCode);
			if (entity.mAdView != null) {
				// mDialog is cleared before onDestroy, so a JallaTixAdPoster's onDestroy does not
				// try to dismiss this dialog again.
				entity.mDialog = null;
				
				ViewParent view = entity.mAdView.getParent();
				if (view != null) {
					ViewGroup viewGroup = (ViewGroup) view;
					viewGroup.removeView(entity.mAdView);
					viewGroup.removeAllViews();
				}
				entity.mAdView.onDestroy();
				sAdViewMap.remove(mAdViewHashCode);
			}			
		}
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (sAdViewMap.containsKey(mAdViewHashCode)) {
			PosterEntity entity = sAdViewMap.get(mAdViewHashCode);
			entity.mDialog = this;
			sAdViewMap.put(Integer.valueOf(mAdViewHashCode), entity);
			
			// A view can have only one parent, so it is removed from any earlier container before
			// setContentView.
			ViewParent viewParent = entity.mAdView.getParent();
			if (viewParent != null) {
				ViewGroup viewGroup = (ViewGroup)viewParent;
				viewGroup.removeView(entity.mAdView);
			}
			
			setContentView(entity.mAdView);
			
			// The software layer is forced only on API levels from HONEYCOMB up to, but not
			// including, JELLY_BEAN.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				entity.mAdView.frontWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			//call javascript function
			entity.mAdView.frontWebView.loadUrl("javascript:showAdView()");
		} else {
			dismiss();
		}
		
	}
	
	final static class PosterEntity {
		public Dialog mDialog;
		public JallaTixAdView mAdView;
	}
	
	// Key : JallaTixAdView hash code
	@SuppressLint("UseSparseArrays")
	static HashMap<Integer, PosterEntity> sAdViewMap = new HashMap<Integer, PosterEntity>(4);
}
