/*
 * Entry points for the display and reporting flow. Each one runs a strategy at once through
 * StrategyRunner.
 */
package net.cyneza.ad.banner.form;

import java.util.Date;

//效果展示方案
public final class ReportFacade 
{
	public static void process (FormObserver observer)
	{
		// When a form is available, the observer is told directly and the refill check runs
		// without it. When no form is available, the observer travels with the refill request so
		// that the request can notify it.
		Form form = FormBucket.getInstance().pickBest();
		
		if (form != null) 
		{
			form.markShown();
			form.saveToFile();

			if (observer != null) 
			{
				observer.onFormLoaded(form);
			}
			
			if (!form.isExpired()) 
			{
				scheduleExpiry();
			}
			
			scheduleLowerWater(null);
		}
		else
		{
			scheduleLowerWater(observer);
		}
	}
	
	//上送效果
	public static void submitReport (String reportId, 
			String adType, Date startTime, Date endTime)
	{
		// A null or empty id returns before any record is built or any commit check runs.
		if (reportId==null || reportId.length()==0) 
		{
			return ;
		}
		
		FormRecord2 record = new FormRecord2(reportId);
		record.setAdType(adType);
		record.setStartTime(startTime);
		record.setEndTime(endTime);
		record.submit();
		
		scheduleCommit(ReportConfig.getStoredValue());
	}
	
	public static void scheduleLowerWater (FormObserver observer) {
		StrategyRunner.run(new LowerWaterStrategy(observer));
	}

	public static void scheduleExpiry () {
		StrategyRunner.run(new ExpiredStrategy());
	}

	public static void scheduleCommit (int minuteInterval) {
		StrategyRunner.run(new LogCommitStrategy(minuteInterval));
	}
}
