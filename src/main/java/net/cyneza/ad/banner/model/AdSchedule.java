/*
 * Pairs one ad with the start and end dates that bound its schedule.
 */
package net.cyneza.ad.banner.model;

import java.util.Date;

public class AdSchedule {
	
	
	public AdData ad;
	
	public Date startDate;
	
	public Date endDate;

}
