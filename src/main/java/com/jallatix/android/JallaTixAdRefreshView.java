/*
 * Adds timed re-requesting to the ad view through one JallaTixAdTask, registered with
 * JallaTixTaskModule on mainHandler. After each ad loads, the next delay comes from configuration:
 * intervaltime when intervalswitchtype is 1, otherwise
 * JallaTixEnviroment.getAdRefreshTime(adRefreshInterval). A delay of 7200 means no refresh, so a
 * task with delay 15 is registered instead, and requestADFromDE then skips the real request while
 * still re-arming that task. The task is unregistered before each re-registration, when a request
 * finishes, and on destroy.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

abstract class JallaTixAdRefreshView extends JallaTixAdView {
	private JallaTixAdTask task;
	/**
	 * Passed to getAdRefreshTime when intervalswitchtype is not 1; defaults to 4.
	 */
	private Integer adRefreshInterval = 4;

	protected JallaTixAdRefreshView(Context context,
			int affiliateId, int affiliateSourceType) {
		super(context, affiliateId, affiliateSourceType, (byte) 0);
	}

	protected JallaTixAdRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Integer getAdRefreshInterval() {
		return adRefreshInterval;
	}
	
	public void setAdRefreshInterval(Integer adRefreshInterval) {
		this.adRefreshInterval = adRefreshInterval;
	}

	@Override
	protected void initJallaTixAdView(final Context context) {
		super.initJallaTixAdView(context);

		// When the adswitch setting is false, no request is sent at construction and only the
		// delay-15 task is armed.
		if (false == (Boolean)JallaTixConfigureModule.getInstance().getConfigureData("adswitch")) {
			registerMoniterAd(15);
		} else {
			sendADRequest();
		}
		registerMoniterAd(15);
	}
	
	@Override
	void onDestroy() {
		unregisterAdTask();
		if(task != null) {
			// Clearing the handler and the reference makes any later registration build a fresh
			// task.
			task.cbHandler=null;
			task=null;
		}		
		super.onDestroy();
	}

	@Override
	protected boolean requestADFromDE() {
		unregisterAdTask();
		boolean validFlag = true;
		// validFlag stays true when checkAdInterval fails, so the task is re-armed without a
		// request; it is false only when the base request returns false, and then nothing is
		// re-armed.
		if(checkAdInterval()) {
			validFlag = super.requestADFromDE();
		}
		if(validFlag) {
			registerMoniterAd(15);
		}
		return validFlag;
	}
	
	private boolean checkAdInterval() {
		Integer intervalSwitch = (Integer)JallaTixConfigureModule
				.getInstance().getConfigureData("intervalswitchtype");		
		
		int interval = JallaTixEnviroment.getAdRefreshTime(adRefreshInterval);	
		if(intervalSwitch.intValue()==1) {
			interval = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		
		// For example, intervalswitchtype 1 with intervaltime 7200 returns false, as does
		// getAdRefreshTime returning 7200.
		if(interval==7200) {
			return false;
		}
		return true;
	}
	
	private void unregisterAdTask() {
		if (task != null) {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(
						task);
		}
	}

	private void registerRefreshAd(int interval) {

		if (task == null) {
			task = new JallaTixAdTask(mainHandler);
		} else {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(
					task);
		}
		
		task.delayTime = interval; 
		JallaTixTaskModule.getInstance().registerJallaTixTask(task);
	}

	private void registerMoniterAd(int interval) {

		if (task == null) {
			task = new JallaTixAdTask(mainHandler);
		} else {
			JallaTixTaskModule.getInstance().unregisterJallaTixTask(
					task);
		}
		
		task.delayTime = interval; 
		JallaTixTaskModule.getInstance().registerJallaTixTask(task);
	}
	
	@Override
	protected void requestADFinish(JallaTixAction action) {
		// The pending task is removed before the base handling runs; onLoadAdFinish arms the next
		// one.
		unregisterAdTask();
		super.requestADFinish(action);
	}
	
	@Override
	protected void onLoadAdFinish() {
		super.onLoadAdFinish();
		
		Integer intervalSwitch = (Integer)JallaTixConfigureModule
				.getInstance().getConfigureData("intervalswitchtype");		
		
		int interval = JallaTixEnviroment.getAdRefreshTime(adRefreshInterval);	
		if(intervalSwitch.intValue()==1) {
			interval = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("intervaltime");
		}
		
		if(interval==7200) {
			registerMoniterAd(15);
		} else {
			registerRefreshAd(interval);
		}
		
	}

	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

}
