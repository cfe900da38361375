/*
 * Strategy that refills the supply of forms. When the FormBucket's count of valid forms is below
 * the low-water mark from ReportConfig, it puts the amount and the screen-derived width and height
 * in a Bundle and starts a FormRequestTask. An optional FormObserver given at construction travels
 * in the same Bundle so the task can report back. Each execute call reads the count afresh.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import net.cyneza.ad.banner.request.FormRequestTask;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class LowerWaterStrategy extends ReportStrategy 
{
	private static final String logTag = "----->" == null ? "MyStrategyLowerWater" : "----->";
	private FormObserver callback;
	
	public LowerWaterStrategy(FormObserver callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void execute() 
	{
		BannerLog.logError(logTag, "MyStrategyLowerWater start: ");
		if (isBelowLowWater()) 
		{
			// With the shown ReportConfig the amount is 3. The width is the shorter screen side
			// and the height comes from the density bucket, e.g. 72 for a density of 1.5.
			int amount = ReportConfig.getRequestAmount();
			int width = ScreenMetrics.getMinDimension();
			int height = ScreenMetrics.getSizeForDensity();
			
			BannerLog.logError(logTag, 
					  "[MyStrategyLowerWater]startRequestForms: amount=" + amount
					+ " width="  +  width
					+ " height=" + height);
			
			requestForms(amount, width, height, this.callback);
		}
	}
	
	private boolean isBelowLowWater() 
	{
		int todayCount = FormBucket.getInstance().countValid();
		int lowWaterMark = ReportConfig.getLowWaterMark();
		
		BannerLog.logError(logTag,
		          "[MyStrategyLowerWater] checkLowWaterMark(), todayCount = " + todayCount 
		        + " lowWaterMark=" + lowWaterMark );
			
		// The comparison is strict: with the mark at 8, a count of 7 triggers a request and a
		// count of 8 does not.
		if (todayCount < lowWaterMark) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	private void requestForms(int amount, int width, int height, FormObserver observer) 
	{
		Bundle args = new Bundle();
		args.putInt("amount", amount);
		args.putInt("width", width);
		args.putInt("height", height);
		if (observer != null) 
		{
			// The observer is wrapped in an ArrayList because putSerializable needs a Serializable
			// value. Without an observer, the "observer" key is absent.
			ArrayList<FormObserver> list = new ArrayList<FormObserver>();
			list.add(observer);
			args.putSerializable("observer", list);
		}
		
		Context context=SdkConfig.getInstance().getAppContext();
		FormRequestTask formTask = new FormRequestTask(context,args);
		formTask.execute(false);		
	}   
}
