/*
 * Adds timed re-requests to the ad view through a single JallaTixAdTask registered with
 * JallaTixTaskModule. Each scheduling path unregisters that task, sets its delayTime and registers
 * it again, so one task object is reused rather than duplicated. The task is created lazily on
 * mainHandler and detached in destoryAdView. After a load finishes, the next delay comes from
 * getAdRefreshTime(adRefreshInterval), or from intervaltime when intervalswitchtype is 1. A
 * resulting delay of exactly 7200 switches to the fixed delay of 15 instead of a refresh.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

abstract class JallaTixAdRefreshView extends JallaTixAdView {
	public JallaTixAdRefreshView(Context context, String publisherID, String keyword, String customData) 
	{
		super(context, publisherID, keyword, customData);
	}
	public JallaTixAdRefreshView(Context context, int adSize, String publisherID, String keyword, String customData) 
	{
		super(context, adSize, publisherID, keyword, customData);
	}
	public JallaTixAdRefreshView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	private JallaTixAdTask task;
	/**
	 * A key passed to JallaTixEnviroment.getAdRefreshTime, not a delay itself.
	 */
	private Integer adRefreshInterval = 2;

	public Integer getAdRefreshInterval() 
	{
		return adRefreshInterval;
	}

	public void setAdRefreshInterval(Integer refreshInterval) 
	{
		this.adRefreshInterval = refreshInterval;
	}

	@Override
	protected void initJallaTixAdView(Context context) 
	{
		super.initJallaTixAdView(context);
		// When adswitch is off, only the monitor is scheduled. When it is on, a request is sent
		// first. In both cases the monitor is then registered again with delay 15.
		Boolean flag = (Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch");
		if (!flag)
		{
			// 如果没有打开，那么我们就注册监听
			this.registerMoniterAd(15);
		}
		else
		{
			this.sendADRequest();
		}
		// 广告监测
		this.registerMoniterAd(15);
	}
	
	@Override
	public void destoryAdView() 
	{
		unregisterAdTask();
		if (task != null)
		{
			// Clears the task's handler reference before dropping the task, so a run already
			// queued does not post to this view.
			task.cbHandler = null;
			task = null;
		}
		super.destoryAdView();
	}
	
	/**
	 * 此接口是自动刷新的请求
	 */
	@Override
	protected boolean requestADFromDE() 
	{
		// If checkAdInterval fails, no request is sent but flag stays true, so the monitor is
		// still rescheduled. If the base request returns false, nothing is rescheduled.
		unregisterAdTask();
		boolean flag = true;
		if (this.checkAdInterval())
		{
			flag = super.requestADFromDE();
		}
		if (flag)
		{
			this.registerMoniterAd(15);
		}
		return flag;
	}
	
	private boolean checkAdInterval()
	{
		// 如果刷新时间是7200，那么不请求广告。
		Integer switchtype = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("intervalswitchtype");
		
		int delayTime = JallaTixEnviroment.getAdRefreshTime(this.adRefreshInterval);
		if (switchtype == 1) // 动态间隔
		{
			delayTime = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		// For example, with intervalswitchtype 1 and intervaltime 7200 this returns false,
		// whatever adRefreshInterval holds.
		if (delayTime == 7200)
		{
			return false;
		}
		return true;
	}
	
	private void unregisterAdTask()
	{
		if (task != null)
		{
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		}
	}
	private void registerRefreshAd(int delayTime)
	{
		if (task == null)
		{
			task = new JallaTixAdTask(mainHandler);
		}
		else
		{
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		}
		task.delayTime = delayTime; // 修改下次执行的时间
		JallaTixTaskModule.getInstance().registerJallaTixTask(task);
	}
	
	/**
	 * 每隔一段时间检测服务器是否有广告
	 */
	private void registerMoniterAd(int delayTime)
	{
		if (task == null)
		{
			task = new JallaTixAdTask(mainHandler);
		}
		else
		{
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(task);
		}
		task.delayTime = delayTime; // 修改下次执行的时间
		JallaTixTaskModule.getInstance().registerJallaTixTask(task);
	}
	
	@Override
	protected void requestADFinish(JallaTixAction action) 
	{
		// Stops the pending task before the base class processes the result.
		unregisterAdTask();	
		super.requestADFinish(action);
	}
	
	@Override
	protected void onLoadAdFinish()
	{
		super.onLoadAdFinish();
		// 下一次请求时间
		Integer switchtype = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("intervalswitchtype");
		
		// Example: a computed delay of 60 re-registers the task with delayTime 60, while 7200
		// registers it with delayTime 15.
		int delayTime = JallaTixEnviroment.getAdRefreshTime(this.adRefreshInterval);
		if (switchtype == 1) // 动态间隔
		{
			delayTime = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		if (delayTime == 7200)
		{
			// 表示无广告
			this.registerMoniterAd(15);
		}
		else
		{
			this.registerRefreshAd(delayTime);
		}
	}

	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}
}
