/*
 * Serializable record of one ad report: an id, an ad type that defaults to "banner", and start and
 * end times. submit hands the record to the ReportCollector singleton.
 */
package net.cyneza.ad.banner.form;

import java.io.Serializable;
import java.util.Date;

public class FormRecord2 implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String reportId;
	public String adType = "banner";
	public Date startTime;
	public Date endTime;
	
	public FormRecord2(String reportId) 
	{
		this.reportId = reportId;
	}
	
	/**
	 * A null argument is replaced by the current time, so a record whose start time is set here
	 * never carries a null startTime; setEndTime works the same way.
	 */
	public void setStartTime(Date startTime) 
	{
		if (startTime!=null) 
		{
			this.startTime = startTime;
		}
		else
		{
			this.startTime = new Date(System.currentTimeMillis());
		}
	}
	
	public void setEndTime(Date endTime)
	{
		if (endTime!=null) 
		{
			this.endTime = endTime;
		}
		else
		{
			this.endTime = new Date(System.currentTimeMillis());
		}
	}
	
	public void setAdType(String adType) 
	{
		this.adType = adType;
	}
	
	/**
	 * Returns whatever add2 returns, which is false when the collector already holds its maximum
	 * number of records.
	 */
	public boolean submit()
	{
		return ReportCollector.getInstance().add2(this);
	}
}
