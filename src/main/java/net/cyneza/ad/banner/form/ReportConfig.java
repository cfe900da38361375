/*
 * Static tuning values for the reporting flow: fixed caps and amounts, plus two values read from
 * BannerConfig.
 */
package net.cyneza.ad.banner.form;

import net.cyneza.ad.banner.service.BannerConfig;

public final class ReportConfig 
{
	//提交报告的数量阈值
	public static int getStoredValue () 
	{
		return BannerConfig.logWindow;
	}
	
	//报告数量上限
	public static int getMaxSize ()
	{
		return 50;
	}
	
	public static int getMinBatch ()
	{
		return 10;
	}
	
	//取值限制在20到80之间
	public static int getClampedCount () 
	{
		// Clamped to the range 20 to 80: e.g. 10 gives 20, 95 gives 80, and 45 stays 45.
		int valueWant = BannerConfig.adViewInterval;
		int timeoutTime = 0;
		
		if (valueWant < 20) 
		{
			timeoutTime = 20;
		}
		else if (valueWant >80) 
		{
			timeoutTime = 80;
		}
		else
		{
			timeoutTime = valueWant;
		}

		return timeoutTime;
	}
	
	//每次申请数量
	public static int getRequestAmount()
	{
		return 3;
		
	}
	
	//低水线
	public static int getLowWaterMark()
	{
		return 8;
	}
}
