/*
 * Runs a strategy at once on the calling thread and ignores a null one.
 */
package net.cyneza.ad.banner.form;

public class StrategyRunner 
{
	public static void run(ReportStrategy strategy) 
	{
		if (strategy != null) 
		{
			strategy.execute();
		}
	}
}
