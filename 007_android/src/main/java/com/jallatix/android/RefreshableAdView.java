/*
 * Adds timed refreshing to BaseAdView through one RefreshTask registered with JallaTixTaskModule;
 * it is built with mainHandler, whose callback turns message 1004 into onRefreshTaskTrigger.
 * Re-registering always unregisters the task first. It waits 15 while a request is pending and the
 * configured interval after an ad is shown.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

abstract class RefreshableAdView extends BaseAdView {
	private RefreshTask refreshTask;
	/**
	 * Passed through JallaTixEnviroment.resolveRefreshInterval; when 'intervalswitchtype' is 1,
	 * the 'intervaltime' config value is used instead.
	 */
	private Integer refreshInterval = 4;
	
	protected RefreshableAdView(Context context, int affiliateId, int affiliateSourceType) {
		super(context, affiliateId, affiliateSourceType, (byte)0);
	}
	
	protected RefreshableAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Integer getAdRefreshInterval() {
		return refreshInterval;
	}

	public void setAdRefreshInterval(Integer adRefreshInterval) {
		refreshInterval = adRefreshInterval;
	}
	
	@Override
	protected void initJallaTixAdView(Context context) {
		super.initJallaTixAdView(context);
		
		final boolean ad_switch = (Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		if (!ad_switch) {
			// No request is sent, but the task is scheduled so later refreshes check the switch
			// again.
			scheduleRefreshTask(15);
		} else {
			this.sendADRequest();
		}
		
		scheduleRefreshTask(15);
	}
	
	@Override
	final void release() {
		cancelRefreshTask();
		
		if (this.refreshTask != null) {
			this.refreshTask.owner = null;
			this.refreshTask = null;
		}

		super.release();
	}
	
	@Override
	protected boolean requestADFromDE() {
		cancelRefreshTask();
		
		boolean result = true;
		final Integer intervalswitchtype = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervalswitchtype");
		int ads_refresh_interval = JallaTixEnviroment.resolveRefreshInterval(this.refreshInterval);
		if (intervalswitchtype == 1) {
			ads_refresh_interval = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		
		// 7200 stops requests: the base call is skipped, result stays true, and the task checks
		// again after 15.
		if (ads_refresh_interval != 7200) {
			result = super.requestADFromDE();
		}
		
        if (result) {
        	scheduleRefreshTask(15);
        }
		
		return result;
	}
	
	/**
	 * 清空广告REFRESH的定时任务
	 */
	private void cancelRefreshTask() {
		if (this.refreshTask != null) {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(this.refreshTask);
		}
	}
	
	/**
	 * 调度一个REFRESH TASK
	 * @param refresh_interval
	 */
	private void scheduleRefreshTask(int refresh_interval) {
		if (refreshTask == null) {
			refreshTask = new RefreshTask(this.mainHandler);
		} else {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(this.refreshTask);
		}
		refreshTask.delayTime = refresh_interval;
		JallaTixTaskModule.getInstance().registerJallaTixTask(refreshTask);
	}
	
	@Override
	protected void requestADFinish(JallaTixAction action) {
		// Cancelled so no refresh fires while the new ad loads; onLoadAdFinish schedules the next
		// one.
		cancelRefreshTask();
		
		super.requestADFinish(action);
	}

	@Override
	protected void onLoadAdFinish() {
		super.onLoadAdFinish();
		
		final Integer intervalswitchtype = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervalswitchtype");
		int ads_refresh_interval = JallaTixEnviroment.resolveRefreshInterval(this.refreshInterval);
		if (intervalswitchtype == 1) {
			ads_refresh_interval = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		
		if (ads_refresh_interval != 7200) {
			this.scheduleRefreshTask(ads_refresh_interval);
		} else {
			scheduleRefreshTask(15);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
