/*
 * Base for the report strategies; StrategyRunner calls execute on the caller's thread.
 */
package net.cyneza.ad.banner.form;

public abstract class ReportStrategy 
{
	public abstract void execute();
}
