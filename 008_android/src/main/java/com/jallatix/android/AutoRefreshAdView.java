/*
 * An ad view that keeps a single HeartbeatTask registered with JallaTixTaskModule, either to
 * refresh the ad after the effective interval or to re-check after 15. Every registration first
 * unregisters the existing task, so at most one schedule is pending. An effective interval of 7200
 * disables refreshing: requests are skipped and only the 15 monitor runs.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

abstract class AutoRefreshAdView extends JallaTixAdView {
	
	private Integer adRefreshInterval = 4;
	private HeartbeatTask task;
	
	protected AutoRefreshAdView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}
	
	protected AutoRefreshAdView(Context context, int adtype, int adstyle) {
		super(context, adtype, adstyle, (byte) 0);
	}
	
	public Integer getAdRefreshInterval() {
		return adRefreshInterval;
	}
	
	public void setAdRefreshInterval(Integer adRefreshInterval) {
		this.adRefreshInterval = adRefreshInterval;
	}
	
	/**
	 * With adswitch false no request is sent; otherwise one is sent at once. Either way the
	 * monitor is registered, and since registering unregisters first, the repeat only reschedules.
	 * A missing config value would throw when unboxed.
	 */
	protected void initJallaTixAdView(Context context) {
		super.initJallaTixAdView(context);
		Boolean adswitch = (Boolean) JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		if(adswitch == false) {
			registerMoniterAd(15);
		}
		else {
			sendADRequest();
		}
		registerMoniterAd(15);
	}
	
	/**
	 * After unregistering, the handler reference is cleared and the task dropped, so any later
	 * registration builds a new task.
	 */
	@Override
	void onDestroy() {
        unregisterAdTask();
        if(task != null) {
        	task.handler = null;
        	task = null;
        }
		super.onDestroy();
	}
	
	/**
	 * The pending task is cancelled first. When the interval check fails, no request is made and
	 * state stays true, so the monitor keeps polling. If the super request returns false, nothing
	 * is re-registered and polling stops.
	 */
	protected boolean requestADFromDE() {
		unregisterAdTask();
		boolean state = true;
		// 当返回 false 时，直接停止
		if(checkAdInterval()){
			state = super.requestADFromDE();
		}
		if(state) {
			registerMoniterAd(15);
		}
		return state;
	}
	
	// 广告切换策略
	private boolean checkAdInterval(){
		Integer interval = JallaTixEnviroment.getRefreshSeconds(adRefreshInterval);
		Integer intervalswitch = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervalswitchtype");
		if(intervalswitch.intValue() == 1) {
			interval = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		if(interval.intValue() == 7200) {
			return false;
		}
		return true;
	}
	
	private void unregisterAdTask() {
		if(task != null) {
        	JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		}
	}
	
	/**
	 * Creates the task on first use, otherwise unregisters it, then registers it again with the
	 * new delay. The body matches registerMoniterAd, and only the delay callers pass differs.
	 */
	private void registerRefreshAd(int delayTime) {
		if(task == null) {
			task = new HeartbeatTask(mainHandler);
		}
		else {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		}
		task.delayTime = delayTime;
        JallaTixTaskModule.getInstance().registerJallaTixTask(task);
    }
	
	private void registerMoniterAd(int delayTime) {
		if(task == null) {
			task = new HeartbeatTask(mainHandler);
		}
		else {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		}
		task.delayTime = delayTime;
		JallaTixTaskModule.getInstance().registerJallaTixTask(task);
    }
	
	/**
	 * Any pending refresh or monitor task is cancelled before the finished action is handled.
	 */
	protected void requestADFinish(JallaTixAction action) {
		unregisterAdTask();
		super.requestADFinish(action);
	}
	
	@Override
	protected void onLoadAdFinish() {
		super.onLoadAdFinish();
		// 进入自动刷新
		Integer interval = JallaTixEnviroment.getRefreshSeconds(adRefreshInterval);
		Integer intervalswitch = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervalswitchtype");
		if(intervalswitch.intValue() == 1) {
			interval = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		if(interval.intValue() == 7200) {			
			registerMoniterAd(15);
			return;
		}
		registerRefreshAd(interval);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
