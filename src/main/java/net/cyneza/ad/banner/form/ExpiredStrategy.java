/*
 * Strategy that logs its start and, when executed, asks the shared FormBucket singleton to drop
 * its expired forms.
 */
package net.cyneza.ad.banner.form;

import net.cyneza.ad.banner.service.BannerLog;

public class ExpiredStrategy extends ReportStrategy 
{
	private static final String logTag = "----->" == null ? "MyStrategyExpired" : "----->";
	
	@Override
	public void execute() 
	{
		BannerLog.logError(logTag, "MyStrategyExpired start!");
		FormBucket.getInstance().removeExpired();
	}
}
