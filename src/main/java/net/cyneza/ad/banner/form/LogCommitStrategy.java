/*
 * Strategy that starts a CommitLogTask with the app context once the ReportCollector holds at
 * least the threshold number of records.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;

import net.cyneza.ad.banner.request.CommitLogTask;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class LogCommitStrategy extends ReportStrategy 
{
	private static final String logTag = "----->" == null ? "MyStrategyLogCommit" : "----->";
	/**
	 * The constructor's value is compared against the record count, not against a time.
	 */
	private int threshold = 0;
	
	public LogCommitStrategy (int interval) 
	{
		threshold = interval;
	}
	
	@Override
	public void execute() 
	{
		BannerLog.logError(logTag, "MyStrategyLogCommit start!");
		// With a threshold of 0 or less, this check passes even when the collector is empty.
		if (ReportCollector.getInstance().size() >= threshold)
		{
			sendLogs();
		}
	}
	
	private void sendLogs() 
	{
		Context context=SdkConfig.getInstance().getAppContext();
		CommitLogTask task = new CommitLogTask(context,null);
		task.execute(false);
		
	}
}
