/*
 * Ad view that keeps one RefreshTimer for fetching new ads. Each request first cancels that timer,
 * and onLoadAdFinish arms it again with the refresh interval, or with 15 when the interval is
 * 7200. The interval comes from getRefreshIntervalSeconds on adRefreshInterval, unless
 * "intervalswitchtype" is 1, in which case "intervaltime" is used. destoryAdView cancels the timer
 * and detaches its handler.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

abstract class RefreshingAdView extends AdViewBase {
	/**
	 * Passed to getRefreshIntervalSeconds, which decides the interval it stands for.
	 */
	private Integer adRefreshInterval = 2;
	private RefreshTimer refreshTimer;

	public RefreshingAdView(Context context, String id, String uuid, String plan) {
		super(context, id, uuid, plan);
	}

	public RefreshingAdView(Context context, int mode, String id, String uuid,
			String plan) {
		super(context, mode, id, uuid, plan);
	}

	public RefreshingAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Integer getAdRefreshInterval() {
		return this.adRefreshInterval;
	}

	public void setAdRefreshInterval(Integer adRefreshInterval) {
		this.adRefreshInterval = adRefreshInterval;
	}

	@Override
	protected void initJallaTixAdView(Context context) {
		super.initJallaTixAdView(context);
		Boolean adSwitch = (Boolean) ConfigManager.getInstance().getConfigValue(
				"adswitch");
		// With "adswitch" false no request is sent here and the view only waits for the timer.
		if (false == adSwitch) {
			this.scheduleRefresh(15);
		} else {
			this.sendADRequest();
		}

		this.scheduleRefresh(15);
	}
	
	@Override
	public void destoryAdView()
	{
		this.cancelRefreshTimer();
		if(null != this.refreshTimer)
		{
			// A timer already handed to the scheduler may still run; with no handler it posts
			// nothing.
			this.refreshTimer.handler = null;
			this.refreshTimer = null;
		}
		super.destoryAdView();
	}
	
	@Override
	protected boolean requestADFromDE() {
		// Cancelled so that no timed refresh fires while this request is in flight.
		this.cancelRefreshTimer();
		boolean forceADRequest = true;
		Integer intervalType = (Integer) ConfigManager.getInstance()
				.getConfigValue("intervalswitchtype");
		int interval = JallaTixEnviroment
				.getRefreshIntervalSeconds(this.adRefreshInterval);
		if (intervalType == 1) {
			interval = (Integer) ConfigManager.getInstance().getConfigValue(
					"intervaltime");
		}

		// 7200 means no automatic refresh: skip the request but keep the timer
		if (interval != 7200) {
			forceADRequest = super.requestADFromDE();
		}

		// The 7200 case leaves forceADRequest true, so a retry with delay 15 is still armed; a
		// false result from the base request arms nothing here.
		if (true == forceADRequest) {
			this.scheduleRefresh(15);
		}

		return forceADRequest;
	}

	private void cancelRefreshTimer() {
		if (this.refreshTimer != null) {
			TaskScheduler.getInstance().cancel2(this.refreshTimer);
		}
	}

	/**
	 * Creates the timer on first use, otherwise cancels the pending one so it is never queued
	 * twice, then schedules it with a fixed delay of 15.
	 */
	private void scheduleRefresh(int defaultInterval) {
		if (this.refreshTimer == null)
			this.refreshTimer = new RefreshTimer(this.mainHandler);
		else {
			TaskScheduler.getInstance().cancel2(this.refreshTimer);
		}

		this.refreshTimer.delay = 15;
		TaskScheduler.getInstance().schedule(this.refreshTimer);
	}

	@Override
	protected void requestADFinish(JallaTixAction action) {
		this.cancelRefreshTimer();
		super.requestADFinish(action);
	}

	@Override
	protected void onLoadAdFinish() {
		super.onLoadAdFinish();

		Integer intervalType = (Integer) ConfigManager.getInstance()
				.getConfigValue("intervalswitchtype");
		int interval = JallaTixEnviroment
				.getRefreshIntervalSeconds(this.adRefreshInterval);
		if (intervalType == 1) {
			interval = (Integer) ConfigManager.getInstance().getConfigValue(
					"intervaltime");
		}
		// With 7200 the view only checks again after 15; otherwise an "intervaltime" of 30
		// schedules the next refresh with delay 30.
		if (interval == 7200) {
			this.scheduleRefresh(15);
		} else {
			if (this.refreshTimer == null)
				this.refreshTimer = new RefreshTimer(this.mainHandler);
			else {
				TaskScheduler.getInstance().cancel2(this.refreshTimer);
			}

			this.refreshTimer.delay = interval;
			TaskScheduler.getInstance().schedule(this.refreshTimer);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
