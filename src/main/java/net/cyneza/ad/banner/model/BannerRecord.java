/*
 * Serializable record of one ad's key, title, date range and how many times it has been shown.
 */
package net.cyneza.ad.banner.model;

import java.io.Serializable;
import java.util.Date;

public class BannerRecord implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String adKey;
	public String title;
	public Date startDate;
	public Date endDate;
	public int showCount = 0;

	/*********************************************************************
	 * 构造函数
	 */
	public BannerRecord(String adKey, String title){
		this.adKey = adKey;
		this.title = title;		
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Counts one display. Nothing in this class caps or resets the count.
	 */
	public void incrementShowCount(){
		showCount ++;
	}
	
	/**
	 * Delegates to the RecordManager singleton, so the answer follows that manager's rules rather
	 * than any check made in this class.
	 */
	public boolean isDeliverable(){
		return RecordManager.getInstance().isDeliverable(this);
	}
	
}
