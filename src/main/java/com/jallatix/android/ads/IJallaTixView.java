/*
 * Settings an ad adapter reads from a view, such as size, interval, publisher id and keyword, plus
 * one setDeleteIndex callback.
 */
package com.jallatix.android.ads;

import android.content.Context;

/**
 * 让MobiSageViewAdapter能访问此控件的接口
 *
 */
public interface IJallaTixView {
     
	public boolean isTesting();
	
    public AdOfSize getViewSize();

    public int getInterval();

    public String getPublisherID();
    
	public String getKeyWord();
	
	public Context getContext();
	
	public String getNetWorkName();

	public void setDeleteIndex(int deleteId,boolean finalSize);
}
