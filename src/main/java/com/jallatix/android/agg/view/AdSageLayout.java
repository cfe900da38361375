/*
 * Rotates ads from several ad networks inside one RelativeLayout. It asks a decision service for
 * the next network, falls back to a local weighted pick and then to a priority-ordered rollover,
 * builds an adapter for the chosen ration and swaps its view in. Control moves through tasks
 * registered with JallaTixTaskModule (rotate, rollover, network check) and through runnables
 * posted to the constructor's handler, and each of these holds the layout only weakly. One round's
 * state (masks, weight sum, tokens, the copied ration list, nextRation) is shared by rotate,
 * rollover, requestFromDE and handleAd, and rorateStatus decides whether a new round may start. No
 * round runs until a non-empty ration list arrives through onReceiveConfigChanged and the window
 * has focus.
 */
package com.jallatix.android.agg.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.domob.android.ads.DomobRTSplashAd;
import cn.domob.android.ads.DomobSplashAd;

import com.jallatix.android.JallaTixConfigureModule;
import com.jallatix.android.JallaTixDeviceInfo;
import com.jallatix.android.JallaTixTask;
import com.jallatix.android.JallaTixTaskModule;
import com.jallatix.android.agg.adapter.Adapter0;
import com.jallatix.android.agg.bean.AdSageAggAnimation;
import com.jallatix.android.agg.bean.AdSageAggDeVo;
import com.jallatix.android.agg.bean.AdSageAggExtra;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.service.AdSageAggDeService;
import com.jallatix.android.agg.utils.AdSageAggADUtils;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.utils.AdSageAggUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("NewApi") public class AdSageLayout extends RelativeLayout {

	/**
	 * Lifecycle states of the rotation. tryStartRotate only acts in Stop and StopInRotate, so a
	 * call while a round is running, waiting or ended schedules nothing new.
	 */
	private static enum RotateStatus { 
		
		/*Stop:此值仅在初始化或轮换终止时值*/
		RotateStatus_Stop,
		/*Running:此值通常处于请求URL和处理数据阶段，一定不会处于展示广告等待轮换的时候*/
		RotateStatus_Running,
		/*WaitingForNextRotate:此值仅在展示广告、等待轮换的时候出现*/
		RotateStatus_WaitingForNextRotate,
		/*StopInRotate:此值仅在回合内检查网络被暂停时出现*/
		RotateStatus_StopInRotate,
		/*切换至全屏或是插屏或是开屏广告时，此时停止轮换*/
		RotateStatus_End,
		
		
	}

	/**
	 * Posted to the handler to put an adapter's view into the layout. It keeps the layout only
	 * weakly, so a queued runnable does nothing once the layout has been collected. The push type
	 * picks the placement: normal replaces and shows the view, hidden adds it as GONE, and behind
	 * inserts it at index 0.
	 */
	public static class ViewAdRunnable implements Runnable {

		private WeakReference<AdSageLayout>	adLayoutReference	= null;
		private ViewGroup					nextView			= null;

		public enum PushSubViewType {
			PushSubViewTypeNormal,
			PushSubViewTypeHidden,
			PushSubViewTypeBehind
		}

		private PushSubViewType				pushType			= PushSubViewType.PushSubViewTypeNormal;

		public ViewAdRunnable(AdSageLayout adLayout, ViewGroup nextView) {

			this(adLayout, nextView, PushSubViewType.PushSubViewTypeNormal);
		}

		public ViewAdRunnable(AdSageLayout adLayout, ViewGroup nextView, PushSubViewType pushType) {

			adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
			this.nextView = nextView;
			this.pushType = pushType;

			// 未指定类型时按常规view处理
			if (this.pushType == null) {
				this.pushType = PushSubViewType.PushSubViewTypeNormal;
			}
		}

		@Override
		public void run() {

			AdSageLayout adLayout = adLayoutReference.get();

			if (adLayout != null) {

				if (pushType == PushSubViewType.PushSubViewTypeNormal) {

					AdSageAggLog.i("准备加载常规view", "ViewAdRunnable_run");
					if (nextView != null) {
						adLayout.pushSubView(nextView);
					}
				} else if (pushType == PushSubViewType.PushSubViewTypeHidden) {

					AdSageAggLog.i("准备加载隐藏view", "ViewAdRunnable_run");
					if (nextView != null) {
						adLayout.pushSubViewHidden(nextView);
					}
				} else if (pushType == PushSubViewType.PushSubViewTypeBehind) {

					AdSageAggLog.i("准备加载后层view", "ViewAdRunnable_run");
					if (nextView != null) {
						adLayout.pushSubViewBehindCurAdView(nextView);
					}
				}
			}
		}
	}

	/*TAG：用于输出log标记*/
	private String						tag								= "AdSageLayout";

	/*初始化配置参数*/
	private WeakReference<Activity>		activityReference				= null;
	private String						publishId						= null;
	/**
	 * Size of this layout, set once in the constructor.
	 */
	private AdSageSize				adSageSize						= null;

	/*handler相关*/
	private Handler						handler							= null;
	/**
	 * Current rotation state. tryStartRotate reads it; rotate, tryNextRotate, addCheckNetworkTask
	 * and rolloverFailEnd move it.
	 */
	private RotateStatus				rorateStatus 		= RotateStatus.RotateStatus_Stop;

	/*广告轮换管理相关采集数据*/
	private boolean						isWindowFocus					= false;
	/**
	 * isWindowFocus, isPause and isCycleZeroSecond are checked before each round and each network
	 * check. isCycleZeroSecond is only ever set to true in this class, so once a zero cycle time
	 * is seen this layout never rotates again.
	 */
	private boolean						isPause							= false;
	private boolean						isCycleZeroSecond				= false;

	/*当前展示广告的层级结构：nextRation-nextAdapter-nextAdView->当前层*/
	AdSageAggRation							nextRation							= null;
	/**
	 * curAdapter owns the view on screen and is destroyed when pushSubView replaces it.
	 * nextAdapter is built by handleAd for nextRation and becomes curAdapter inside pushSubView.
	 */
	public Adapter0						curAdapter						= null;
	public Adapter0						nextAdapter						= null;

	/*此member来自于adSageManager，保存的是config文件中的动画效果、interval等参数*/
	public AdSageAggExtra							extra							= null;

	/*相关平台及控制参数*/
	private List<AdSageAggRation>					baseRationList					= null;
	/**
	 * rotateRationList is a per-round copy of baseRationList. The round changes its weights,
	 * priorities and order, and getRolloverRation removes entries from its head, so baseRationList
	 * stays intact for the next round.
	 */
	private List<AdSageAggRation>					rotateRationList				= null;

	/**
	 * totalNetworkMask ORs the mask of every network allowed this round and errNetworkMask ORs
	 * those that failed; both are sent to the decision service. totalWeight sums the weights that
	 * getRation draws against.
	 */
	private long						totalNetworkMask				= 0;
	private long						errNetworkMask					= 0;
	private double						totalWeight						= 0;
	/**
	 * nextToken comes from the decision service, or from a token made from the device MAC when a
	 * local pick is used. nextAggToken is made once per round and set on every adapter that
	 * handleAd builds.
	 */
	private String						nextToken						= null;
	private String						nextAggToken					= null;

	/*点击优化相关*/
	private boolean						isNeedClickOptimize				= false;
	/**
	 * Type of the network that click optimization dropped from the round; it stays -1 until that
	 * first happens.
	 */
	private int							ignoreNetworkType				= -1;

	/*当前应用是否被服务器配置为不可使用Mobisage*/
	private boolean						isAppLevelLow					= false;

	/*是否允许发送点击track*/
	public boolean						isCanClick						= false;

	/*layout回调相关*/
	public static ImageButton						btnClose						= null;
	private AdSageListener					adListener						= null;
	FrameLayout.LayoutParams fTvParmars = null;
	FrameLayout.LayoutParams fBtnParmars = null;
	RelativeLayout.LayoutParams rTvParmars = null;
	RelativeLayout.LayoutParams rBtnParmars = null;
	public boolean isShowBtn = false;
	private boolean						domobIsRtSplash					= true;
	public DomobSplashAd					splashAd						= null;
	public DomobRTSplashAd					rtSplashAd						= null;
	private DomobSplashAd.DomobSplashMode	domobSplashMode;
	/**
	 * Set from the manager's key check in the constructor, and cleared by the splash timeout when
	 * no ration had been found by then.
	 */
	public Boolean							mIsCanReadOffLineConfigFile		= false;
	
	/**
	 * Receives HANDLE4WHAT1, which is sent with a DALAYTIME (3000 ms) delay before every request
	 * to the decision service, in both rotate and rollover.
	 */
	private Handler handle4Splash = null;
	private final int HANDLE4WHAT1 = 1;	     //时间到了如果开屏广告还没准备好则通知用户  		
	private final int HANDLE4WHAT2 = 2;
	private final int DALAYTIME=3000;		 //开屏最长等待多少毫秒
    
	
	public AdSageLayout(Activity activity, String activityPublishID) {

		
		this(activity, activityPublishID, AdSageSize.AdSageSize_Auto);
	}

	public AdSageLayout(Activity activity, String activityPublishID, final AdSageSize adSageViewSizeType) {

		super(activity);
		String versionStr="L-2.2.2";
		Log.i("当前聚合版本     ：",versionStr);
		// With a null activity or an empty publish id the constructor returns early, so the
		// handlers stay null and the layout is never registered with the manager.
		if (activity == null) {
			AdSageAggLog.e("[check] 参数activity不应为空", tag);
			return;
		}

		if (TextUtils.isEmpty(activityPublishID)) {
			AdSageAggLog.e("[check] 参数publishId不应为空", tag);
			return;
		}

		if (adSageViewSizeType == null) {
			AdSageAggLog.i("[check] 参数adSageViewSizeType为空，默认使用AdSageViewSize_Auto", tag);
		}

		activityReference = new WeakReference<Activity>(activity);

		publishId = activityPublishID.trim();

		adSageSize = (adSageViewSizeType == null) ? (AdSageSize.AdSageSize_Auto) : adSageViewSizeType;

		// The publish id is also written to a static constant, so with several layouts that
		// constant holds the id of the one constructed last.
		AdSageAggConstants.Publish_Id = publishId;

		handler = new Handler();

		handle4Splash = new Handler(){
			@Override
			public void handleMessage(Message msg) {
			       
				// Both message codes run the same check. If this is a splash layout and neither
				// Domob splash object exists when the delay ends, the listener hears that the
				// splash is not ready. If no ration was found either, the next try skips the
				// offline config file.
				switch(msg.what){
					 case HANDLE4WHAT1:      //3秒时间到了,通知准备好请求广告
						 
						 if (adSageViewSizeType == AdSageSize.AdSageSize_SplashScreen
								 && splashAd==null && rtSplashAd==null) {
							 //当前没有广告展示
							 if (nextRation==null) {	//没有获取到平台，再次尝试的时候不读取离线配置
								 mIsCanReadOffLineConfigFile=false;
							 }
							 if(adListener != null) {
								 adListener.onSplshScreenNoReady();
							 }
						 }
						 
					    break;
						
					 case HANDLE4WHAT2:
						 if (adSageViewSizeType == AdSageSize.AdSageSize_SplashScreen
								 && splashAd==null && rtSplashAd==null) {
							 //当前没有广告展示
							 if (nextRation==null) {	//没有获取到平台，再次尝试的时候不读取离线配置
								 mIsCanReadOffLineConfigFile=false;
							 }
							 if(adListener != null) {
								 adListener.onSplshScreenNoReady();
							 }
						 }
						 
						 break;
				}
			}
		};
		
		
		
		AdSageManager adSageManager = AdSageManager.getInstance().initAggManager(activity);
		adSageManager.registerLayout(this);
	    // Whether the offline config file may be read depends on the manager's check of this
	    // publish id.
	    mIsCanReadOffLineConfigFile=adSageManager.checkKeyisRight(activity, activityPublishID);
		AdSageAggLog.d("[init] layout构造完毕，准备结束对主线程的占用", tag);
		AdSageAggLog.d("[init] ","mIsCanReadOffLineConfigFile="+mIsCanReadOffLineConfigFile);
	}

	/**
	 * Losing focus only records the flag. The next rotate or network check then fails its checks
	 * and parks the state, and regaining focus resumes through tryStartRotate.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		AdSageAggLog.i("[window focus] " + this.hashCode() + ":window的焦点状态变化为：" + (hasWindowFocus ? "获取焦点" : "失去焦点"), "onWindowFocusChanged");

		isWindowFocus = hasWindowFocus;

		if (isWindowFocus) {

			tryStartRotate();
		}
	}

	/**
	 * Stop starts a fresh round at once. StopInRotate resumes a round that was parked during its
	 * network check by running that check immediately.
	 */
	private void tryStartRotate() {

		AdSageAggLog.i("[try start] 尝试启动轮换流程", "tryStartRotate");

		if (rorateStatus == RotateStatus.RotateStatus_Stop) {

			AdSageAggLog.d("[try start] " + this.hashCode() + ":主流程的状态为（轮换暂停），准备启动主流程", "tryStartRotate");

			addRotateTask(true);

		} else if (rorateStatus == RotateStatus.RotateStatus_StopInRotate) {

			AdSageAggLog.d("[try start] " + this.hashCode() + ":主流程的状态为（回合内暂停，目前唯一可能是回合内检查网络状态时被暂停），准备恢复该轮换回合", "tryStartRotate");

			addCheckNetworkTask(0);
		}
	}

	/**
	 * Schedules rotate as a task: zero delay when isNow, otherwise extra.cycleTime. Nothing is
	 * scheduled while extra is null, so the state stays as the caller left it until a later config
	 * triggers another try.
	 */
	private void addRotateTask(boolean isNow) {

		if (extra != null) {
			int delay = isNow ? 0 : extra.cycleTime;

			RotateRunnable rotateTask = new RotateRunnable(this);
			rotateTask.delayTime = delay;

			JallaTixTaskModule.getInstance().registerJallaTixTask(rotateTask);

			AdSageAggLog.d("[add rotate] 添加轮换任务，轮换任务于（" + delay + "秒）后启动", "addRotateTask");
		}
	}

	private class RotateRunnable extends JallaTixTask {

		private WeakReference<AdSageLayout> adLayoutReference	= null;

		public RotateRunnable(AdSageLayout adLayout) {

			adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
		}

		@Override
		public void run() {

			AdSageLayout adSageLayout = adLayoutReference.get();

			if (adSageLayout != null) {
				adSageLayout.rotate();
			}
		}
	}

	/**
	 * Runs one round. It checks focus, pause, the zero-cycle flag, the config and a non-empty
	 * list, then takes a ration from the decision service, else a weighted local pick, else hands
	 * over to rollover. A failed check sets Stop so a later tryStartRotate can begin again; an
	 * empty list also tells the listener of failure.
	 */
	private void rotate() {

		AdSageAggLog.d("[check] 进行轮换前的例行检查", "rotate");

		if (isWindowFocus && (!isPause) && (!isCycleZeroSecond) && (extra != null) && (baseRationList != null) && (baseRationList.size() != 0)) {

			rorateStatus = RotateStatus.RotateStatus_Running;

			AdSageAggLog.d("[check] 例行检查成功，开始轮换", "rotate");

			// Working copy for this round, because initCurrentRotateData zeroes weights and
			// re-sorts the list and rollover removes entries from it.
			rotateRationList = cloneRationList(baseRationList);

			initCurrentRotateData(rotateRationList, extra.clickOn == 1);
			AdSageAggLog.d("[rotate] 准备向DE请求平台", "rotate");
	        /*发送一个消息延时3秒，时间到时通知用户当前加载的情况*/
			Message message = handle4Splash.obtainMessage();
			message.what = HANDLE4WHAT1;
		    handle4Splash.sendMessageDelayed(message, DALAYTIME);
			    	 
			nextRation = requestFromDE();

			if (nextRation == null) {

				AdSageAggLog.i("[rotate] DE请求失败，准备从本地获取平台", "rotate");

				// requestFromDE may have stored the token of a reply whose network was not in the
				// list, so a MAC-based token replaces it for the local pick.
				nextRation = getRation();
				nextToken = AdSageAggUtils.createToken(AdSageAggUtils.nvl(JallaTixDeviceInfo.mac));

				if (nextRation == null) {

					AdSageAggLog.i("[rotate] 本地获取失败，准备进入补余阶段", "rotate");

					rollover();

					return;
				}
			}

			AdSageAggLog.i("[rotate] 获取nextRation.type=" + nextRation.type + "成功，准备生成Adapter", "rotate");
			
			// Adapter creation and view changes go through the handler made in the constructor,
			// while this method runs from a JallaTixTask.
			handler.post(new HandleAdRunnable(this));

		} else {

			if ((baseRationList == null) || (baseRationList.size() == 0)) {
				AdSageAggLog.d("[check] 平台列表为空，终止轮换，并通知用户；", "rotate");
				notifyFail();
			}

			rorateStatus = RotateStatus.RotateStatus_Stop;

			AdSageAggLog.d("[check] 例行检查失败，终止轮换", "rotate");
		}
	}

	/**
	 * Resets the round state and builds the masks and weight sum. Click optimization applies only
	 * with at least two rations and an ad already showing: that ad's network gets weight 0 and the
	 * largest priority and stays out of totalNetworkMask. Example: weights A 40 and B 60 with A
	 * showing give totalWeight 60 and only B's mask in the total. The list is then sorted by the
	 * rations' own ordering, which getRation and getRolloverRation walk.
	 */
	private void initCurrentRotateData(List<AdSageAggRation> rationList, boolean isClickOptimizeOn) {

		AdSageAggLog.d("[rotate] 准备初始化本次轮换回合所需的数据", "initCurrentRotateData");

		totalNetworkMask = 0;
		errNetworkMask = 0;
		totalWeight = 0;
		nextAggToken = AdSageAggUtils.createToken(AdSageAggUtils.nvl(JallaTixDeviceInfo.mac));

		isNeedClickOptimize = isClickOptimizeOn && (rationList.size() >= 2) && (curAdapter != null) && (curAdapter.getRation() != null);

		if (isNeedClickOptimize) {
			ignoreNetworkType = curAdapter.getRation().type;
			AdSageAggLog.i("[rotate][点击优化] 本回合剔除的平台type = " + ignoreNetworkType, "initCurrentRotateData");
		}

		AdSageAggRation tempRation = null;

		for (int i = 0; i < rationList.size(); i++) {

			tempRation = rationList.get(i);

			if (isNeedClickOptimize && ignoreNetworkType == tempRation.type) {

				tempRation.weight = 0;
				tempRation.priority = Integer.MAX_VALUE;
			} else {

				totalNetworkMask |= AdSageAggADUtils.networkTypeToMask(tempRation.type);
			}

			totalWeight += tempRation.weight;
		}

		Collections.sort(rationList);
	}

	private static class HandleAdRunnable implements Runnable {

		private WeakReference<AdSageLayout>	adLayoutReference	= null;

		public HandleAdRunnable(AdSageLayout adLayout) {

			adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
		}

		@Override
		public void run() {

			AdSageLayout adLayout = adLayoutReference.get();

			if (adLayout != null) {

				adLayout.handleAd();
			}
		}
	}

	/**
	 * Builds nextAdapter for nextRation with nextToken. Any Throwable, including the
	 * NullPointerException raised when handle returns null, sends the round to rollover as a new
	 * task.
	 */
	private void handleAd() {
		
		try {

			AdSageAggLog.d("[handle] 准备生成nextAdapter", "handleAd");
			nextAdapter = Adapter0.handle(this, nextRation, nextToken);
			nextAdapter.setAggToken(nextAggToken);

		} catch (Throwable t) {

			AdSageAggLog.i("[handle] 生成nextAdapter异常，准备进入补余阶段", "handleAd");
			addRollOverTask();
		}
	}

	/**
	 * Decides what follows a finished round. Full-screen, interstitial and splash layouts end for
	 * good. A banner with cycleTime 0 stops and sets the zero-cycle flag. Any other banner waits
	 * and schedules the next rotate after cycleTime.
	 */
	public void tryNextRotate() {

		if ((adSageSize == AdSageSize.AdSageSize_FullScreen)|| (adSageSize == AdSageSize.AdSageSize_Interstitial) || (adSageSize == AdSageSize.AdSageSize_SplashScreen)) {

			rorateStatus = RotateStatus.RotateStatus_End;
			
	
		} else {

			if (extra.cycleTime == 0) {

				isCycleZeroSecond = true;

				rorateStatus = RotateStatus.RotateStatus_Stop;

			} else {

				rorateStatus = RotateStatus.RotateStatus_WaitingForNextRotate;

				/*开屏广告不进行二次轮换*/

				AdSageSize getAdSageSize = getAdSageSize();

				if (getAdSageSize == AdSageSize.AdSageSize_SplashScreen) {
					
				
				} else {

					addRotateTask(false);
				}
			}
		}
	}

	public void addRollOverTask() {

		AdSageAggLog.i("[rollover] 准备添加rollover任务", "addRollOverTask");

		RollOverRunnable rolloverTask = new RollOverRunnable(this);
		JallaTixTaskModule.getInstance().registerJallaTixTask(rolloverTask);
	}

	class RollOverRunnable extends JallaTixTask {

		private WeakReference<AdSageLayout>	adLayoutReference	= null;

		public RollOverRunnable(AdSageLayout adLayout) {

			adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
		}

		@Override
		public void run() {

			AdSageLayout adLayout = adLayoutReference.get();

			if (adLayout != null) {

				adLayout.rollover();
			}
		}
	}

	/**
	 * Marks nextRation's network as failed, then picks another one: first from the decision
	 * service with the updated masks, else from the head of the priority-ordered list. It ends the
	 * round through rolloverFailEnd when every allowed network has failed or the list runs out.
	 */
	private void rollover() {

		AdSageAggLog.i("[rollover] 进入补余阶段", "rollover");

		if (nextRation != null) {
			errNetworkMask |= AdSageAggADUtils.networkTypeToMask(nextRation.type);
		}

		// The masks are compared as numbers, and an error mask not below the total counts as
		// exhausted. With click optimization the dropped network is then added back. Example:
		// total 0b0110, error 0b0110 and a dropped mask of 0b0001 give a total of 0b0111, which is
		// above the error mask, so the round goes on. If the dropped bit is already in the total,
		// the round ends.
		if ((totalNetworkMask <= errNetworkMask) && isNeedClickOptimize) {

			long tempTotalNetworkMask = totalNetworkMask | AdSageAggADUtils.networkTypeToMask(ignoreNetworkType);

			if (tempTotalNetworkMask == totalNetworkMask) {

				rolloverFailEnd();
				return;
			} else {

				AdSageAggLog.i("[rollover][点击优化] 加回剔除的平台：" + ignoreNetworkType);

				totalNetworkMask = tempTotalNetworkMask;
			}
		}

		// 服务器关闭了Mobisage
		if (isAppLevelLow) {
			// When the app level is low, the lowest mask bit is counted as failed, so it is
			// excluded from the exhaustion test and sent as failed to the decision service.
			errNetworkMask |= (long) 1;
			AdSageAggLog.i("[rollover] 需要剔除mobisage：errNetworkMask额外加上了mobisage；", "rollover");
		}

		// 如果所有平台都出现错误，结束
		if (totalNetworkMask <= errNetworkMask) {

			rolloverFailEnd();
		} else {

			AdSageAggLog.d("[rollover] 向DE请求；", "rollover");
			
			Message message = handle4Splash.obtainMessage();
			message.what = HANDLE4WHAT1;
		    handle4Splash.sendMessageDelayed(message, DALAYTIME);

			nextRation = requestFromDE();
			
			if (nextRation == null) {
				AdSageAggLog.i("[rollover] DE请求失败，准备本地补余", "rollover");

				nextToken = AdSageAggUtils.createToken(AdSageAggUtils.nvl(JallaTixDeviceInfo.mac));
				nextRation = getRolloverRation();
				
				// If the head ration's network already failed this round, one more ration is taken
				// from the head; this happens once, not in a loop.
				if (nextRation != null){
					long nextMask = AdSageAggADUtils.networkTypeToMask(nextRation.type);
					if ((errNetworkMask | nextMask) == errNetworkMask){
						nextRation = getRolloverRation();
						AdSageAggLog.i("[rollover] roll到的平台是本次请求失败的平台，忽略本次结果，重新roll；","rollover");
					} 					
				}
				
				if ((nextRation != null) && isAppLevelLow && nextRation.type == 0) {
					// app被服务器关闭了Mobisage，重新roll
					nextRation = getRolloverRation();
					AdSageAggLog.i("[rollover] 补余时需要剔除mobisage：本次roll到了mobisage，重新roll；", "rollover");
				}
				
				
				
				if (nextRation == null) {
					rolloverFailEnd();
					return;
				}
								
			}
			
			AdSageAggLog.i("[rollover] 获取nextRation.type=" + nextRation.type + "成功，准备生成Adapter", "rotate");
			
			handler.post(new HandleAdRunnable(this));
		}
	}

	/**
	 * Weighted random pick. A threshold in [0, totalWeight) is drawn, and the first ration whose
	 * running weight sum reaches it is returned. Example: weights 30, 50 and 20 with a threshold
	 * of 65 give sums 30 then 80, so the second ration wins. A zero total makes the threshold 0,
	 * so the first ration wins. If no sum reaches the threshold the loop ends on the last ration,
	 * and an empty list gives null.
	 */
	AdSageAggRation getRation() {

		AdSageAggLog.i("[rotate] 执行本地策略（权重）", "getRation");

		AdSageAggRation ration = null;
		double threadhold = new Random().nextDouble() * totalWeight;
		double counter = 0;

		for (Iterator<AdSageAggRation> iterator = rotateRationList.iterator(); iterator.hasNext();) {

			ration = iterator.next();

			counter += ration.weight;

			if (counter >= threadhold) {

				break;
			}
		}

		return ration;
	}

	/**
	 * Priority pick: takes and removes the first ration of the sorted round list, so repeated
	 * rollovers walk down it. Returns null when the list is empty or not yet built.
	 */
	private AdSageAggRation getRolloverRation() {

		AdSageAggLog.i("[rollover] 执行本地策略（优先级）", "getRolloverRation");

		if (rotateRationList != null && rotateRationList.size() > 0) {

			AdSageAggRation ration = rotateRationList.get(0);
			rotateRationList.remove(0);
			return ration;
		}

		return null;
	}

	/**
	 * Ends a failed round. It sends the aggregate failure track when an adapter exists and tells
	 * the listener. Then it ends single-shot sizes, stops a zero-cycle banner for good, or for any
	 * other banner runs a network check at once; a successful check leads to the next rotate after
	 * cycleTime.
	 */
	private void rolloverFailEnd() {
		
	
		AdSageAggLog.d("[rollover] 补余失败，准备通知用户广告请求失败", "rolloverFailEnd");
		AdSageAggLog.i("[track] 补余失败，发送-聚合-失败track","rolloverFailEnd");
		// nextAdapter is set by handleAd only after a ration was found, so it may still be null.
		if (nextAdapter != null) {
			nextAdapter.trackAggOnFailedToReceiveAd();
		}
		
		
		notifyFail();

		AdSageAggLog.w("本回合展示广告失败", "endRollover");

		if ((adSageSize == AdSageSize.AdSageSize_FullScreen) || (adSageSize == AdSageSize.AdSageSize_Interstitial) || (adSageSize == AdSageSize.AdSageSize_SplashScreen)) {

			rorateStatus = RotateStatus.RotateStatus_End;

		} else {

			if (extra.cycleTime == 0) {

				isCycleZeroSecond = true;

				rorateStatus = RotateStatus.RotateStatus_Stop;

			} else {

				addCheckNetworkTask(0);
			}
		}
	}

	/**
	 * Chooses the failure callback by layout size: full-screen and interstitial share one, splash
	 * has its own, and every other size uses the banner one.
	 */
	private void notifyFail() {

		if (adListener != null) {

			if ((adSageSize == AdSageSize.AdSageSize_FullScreen) || (adSageSize == AdSageSize.AdSageSize_Interstitial)) {

				adListener.onFailedReceiveFullScreenAd();
			} else {

				if (adSageSize == AdSageSize.AdSageSize_SplashScreen) {

					adListener.onSplashLoadFailed();

				} else {

					adListener.onFailedReceiveAd();
				}
			}
		}
	}

	/**
	 * Asks the decision service for a network, passing this round's masks and the server URL
	 * configured under juhedesvr. The reply's mask is turned into a type and matched against the
	 * round list. The reply token is kept in nextToken even when no ration matches. Returns null
	 * when there is no reply or its network is not in the list.
	 */
	private AdSageAggRation requestFromDE() {

		AdSageAggLog.d("[de] 准备向DE请求", "requestFromDE");

		AdSageAggLog.i("[de] 向DE发送的totalNetworkMask=" + totalNetworkMask, "requestFromDE");
		AdSageAggLog.i("[de] 向DE发送的errNetworkMask=" + errNetworkMask, "requestFromDE");
		Log.i("tmask", totalNetworkMask+" ");
		
		AdSageAggRation result = null;

		AdSageAggDeVo devo = AdSageAggDeService.getDeResult(activityReference.get(), publishId, adSageSize, totalNetworkMask, errNetworkMask, JallaTixConfigureModule.getInstance().getSVRUrl("juhedesvr"));

		if (devo == null) {
			return result;
		}

		int networkType = AdSageAggADUtils.networkMaskToType(devo.getNetworkMask());
		nextToken = devo.getToken();
		AdSageAggRation curRation = null;

		AdSageAggLog.d("[de] 从DE获取到的平台ID =" + networkType, "requestFromDE");

		for (Iterator<AdSageAggRation> iterator = rotateRationList.iterator(); iterator.hasNext();) {

			curRation = iterator.next();

			if (networkType == curRation.type) {

				result = curRation;

				break;
			}
		}

		if (result != null) {
			AdSageAggLog.i("[de] 从DE获取到的平台ID =" + networkType + "合法", "requestFromDE");
		}

		return result;
	}

	/**
	 * Runs the same checks as rotate. On failure the state becomes StopInRotate, so tryStartRotate
	 * later resumes here with zero delay. Otherwise the check runs after the given delay, and an
	 * offline result reschedules it with 15.
	 */
	public void addCheckNetworkTask(int delay) {

		if (!isWindowFocus || isPause || isCycleZeroSecond || (baseRationList == null) || (baseRationList.size() == 0)) {

			AdSageAggLog.i("[check network] 例行检查失败，终止检查网络", "addCheckNetworkTask");

			rorateStatus = RotateStatus.RotateStatus_StopInRotate;
		} else {

			rorateStatus = RotateStatus.RotateStatus_Running;

			CheckNetworkRunnable checkNetworkTask = new CheckNetworkRunnable(this);
			checkNetworkTask.delayTime = delay;
			JallaTixTaskModule.getInstance().registerJallaTixTask(checkNetworkTask);
			AdSageAggLog.i("[check network] 网络检查于（" + delay + "秒）后开始", "addCheckNetworkTask");
		}
	}

	class CheckNetworkRunnable extends JallaTixTask {

		private WeakReference<AdSageLayout>	adLayoutReference	= null;

		CheckNetworkRunnable(AdSageLayout adLayout) {

			adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
		}

		@Override
		public void run() {

			AdSageLayout adLayout = adLayoutReference.get();

			if (adLayout != null) {

				boolean isConnectOk = checkNetwork();

				if (isConnectOk) {

					AdSageAggLog.i("[check network] 网络连接正常，等待一个轮换周期后执行轮换", "CheckNetworkRunnable");

					adLayout.tryNextRotate();
				} else {

					AdSageAggLog.i("[check network] 网络连接异常，等待一个检查周期后再次检查", "CheckNetworkRunnable");
					adLayout.addCheckNetworkTask(15);
				}
			}
		}

		/**
		 * Counts as online when any of three fixed sites answers a HEAD request with 200. They are
		 * tried in order and checking stops at the first success.
		 */
		private boolean checkNetwork() {

			AdSageAggLog.d("[check network] 开始检查网络", "checkNetwork");

			boolean isCheckOk = false;

			isCheckOk = ping("http://www.baidu.com");

			if (!isCheckOk) {

				isCheckOk = ping("http://www.sina.com");
			}

			if (!isCheckOk) {

				isCheckOk = ping("http://www.163.com");
			}

			return isCheckOk;
		}

		/**
		 * Allows 5000 ms to connect and 10000 ms to read. Protocol and I/O errors leave the
		 * response null and count as failure, as does any final status other than 200.
		 */
		private boolean ping(String url) {

			boolean isPingOk = false;

			HttpHead request = new HttpHead(url);
			HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(request.getParams(), 10000);

			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = null;

			AdSageAggLog.i("[check network] ping：" + url, "ping");

			try {

				httpResponse = httpClient.execute(request);
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}

			int statusCode = -1;

			if (httpResponse != null) {
				statusCode = httpResponse.getStatusLine().getStatusCode();

				AdSageAggLog.i("[check network] ping:" + url + "返回码为:" + statusCode, "ping");

				if (statusCode == 200) {
					isPingOk = true;
				}
			}

			return isPingOk;
		}
	}

	

	/**
	 * Replaces the shown ad with subView and makes nextAdapter current. For ration types 2, 10 and
	 * 31 the first child stays, and children are removed by index from 1 up to the count taken
	 * beforehand, skipping positions that are already empty; other types clear everything. The old
	 * adapter is destroyed before nextAdapter takes its place, and isCanClick is reset so the new
	 * ad can send one click track.
	 */
	public void pushSubView(ViewGroup subView) {

		if (subView == null) {
			
			return;
		}

		AdSageAggLog.d("[handle] 准备移除所有子view", "@pushSubView");

		// 部分平台保留第一个子view，只移除其余的
		if (nextAdapter != null&& (nextAdapter.getRation() != null)
				&& ((nextAdapter.getRation().type == 2) 
				  ||(nextAdapter.getRation().type == 10)
				  	||(nextAdapter.getRation().type == 31))) {
				int count = getChildCount();
			if ((this.getChildCount()) >= 2) {
				for (int i = 1; i < count; i++) {
					if (this.getChildAt(i) != null) {
						this.removeViewAt(i);
							}
						}
			
			
				}
		} else {
			removeAllViews();
		}

		AdSageAggLog.d("上个平台view已经移除，准备执行后续操作", "pushSubView");

		// 将adapter中分配的资源释放
		if (curAdapter != null) {
			AdSageAggLog.i("上个平台view已经移除，准备销毁当前平台的Adapter", "pushSubView");
			curAdapter.adapterWillDestroy();
		} else {
			AdSageAggLog.i("上个平台view已经移除，当前平台的Adapter为null，无需操作", "pushSubView");
		}

		AdSageAggLog.d("将下个平台Adapter作为当前Adapter； @pushSubView");
		curAdapter = nextAdapter;

		AdSageAggLog.d("isCanClick置位true； @pushSubView");
		isCanClick = true;

		RelativeLayout.LayoutParams layoutParam = null;
		// Type 14 spans the full width and every other type wraps its content; either way the ad
		// is centered.
		if ((nextAdapter != null)
				&& (nextAdapter.getRation() != null)
				&& ((nextAdapter.getRation().type == 10)
				    || (nextAdapter.getRation().type == 3) 
				    || (nextAdapter.getRation().type == 31)) ){
			layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		} else if((nextAdapter != null)
				&& (nextAdapter.getRation() != null)
				&& ((nextAdapter.getRation().type == 14))){
				layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}else {
			layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		AdSageAggLog.d("准备添加新的广告view", "pushSubView");

		if (subView != null) {
			subView.setVisibility(View.VISIBLE);
		}
		
		// curAdapter is nextAdapter by now, so types 2, 10 and 31 are not added here; for those
		// types the removal step above also left the first child in place.
		if((curAdapter == null) || (curAdapter.getRation() == null)
				|| ((curAdapter.getRation().type != 2)
						&& (nextAdapter.getRation().type != 10) && (curAdapter.getRation().type != 31))
				)
		{
			addView(subView, layoutParam);
		}
	
		
		//部分平台不在此处执行展开动画
		if((curAdapter == null) || (curAdapter.getRation() == null)
				|| ((curAdapter.getRation().type != 16)
						&& curAdapter.getRation().type != 31
						))
		{

			subView.startAnimation(getCurrentAnimation());
		}

	}
	
	/**
	 * Adds a countdown label to the top left of subView and removes subView from this layout when
	 * the count reaches zero; a setfsTimeUp of 0 turns this off. The timer starts at setfsTimeUp +
	 * 2 and, after one second, sends each decremented value once per second to a handler on the
	 * calling thread. That handler ignores values above setfsTimeUp and the value 1. Example with
	 * 5: values 6 to 0 arrive; 6 and 1 are ignored, 5 to 2 show 4 to 1, and at 0 the view is
	 * removed and the current adapter destroyed.
	 */
	public void closeFullScreenAd(ViewGroup subView){
		if (subView == null) {
			return;
		}
	    String btnBgPath = "";
		final int closeTime = AdSageManager.getInstance().getExtra().setfsTimeUp;
		if (closeTime == 0) {
			return;
		}

	    fTvParmars = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, // 设置内容显示位置
				FrameLayout.LayoutParams.WRAP_CONTENT);
	    fTvParmars.gravity=(Gravity.TOP|Gravity.LEFT);
	    String tvBgPath = "/com/jallatix/android/drawable/tv_bg.png";
		InputStream tvInputStream = getClass().getResourceAsStream(tvBgPath);
		Drawable  tvBg =  new BitmapDrawable(tvInputStream);
		final TextView textView = new TextView(activityReference.get());
        /*设置文本内容*/
		textView.setText("剩余:"+closeTime+"秒"); // 设置内容
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundDrawable(tvBg);
		
		
		subView.addView(textView, fTvParmars); // 添加到布局中
		
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg!=null) {
					int time = (Integer) msg.obj;
					if (time <= closeTime && time != 1) {
						textView.setVisibility(View.VISIBLE);
						textView.setText("剩余:"+ (time-1)+"秒" ); // 设置内容
					
						if (time <= 0) {
							AdSageLayout.this.removeView(subView);
							
							//将adapter中分配的资源释放
							if (curAdapter != null) {
								AdSageAggLog.i("销毁全屏广告的adapter", "pushSubView");
								curAdapter.adapterWillDestroy();
							}
						}
					}
					
				}
				
			}; 
		}; 
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() { 
			int tempTime = closeTime+2;
			@Override 
			public void run() { 
				tempTime -- ;
				Message message = handler.obtainMessage();
				message.obj = tempTime;
				// An uptime of 0 is already in the past, so each message is queued for immediate
				// delivery.
				handler.sendMessageAtTime(message, 0);
				if (tempTime <= 0){ 
					timer.cancel();
				}
			}
		}, 1000,1000 ); 
	}
	
	/**
	 * Runs only when btnBannerClose is on. It moves adLayout out of its parent into a new
	 * FrameLayout with a close button at the right center; when adLayout had a parent, the frame
	 * goes into that parent. A click notifies the listener for banner sizes only, clears the ad
	 * views, removes the frame, pauses rotation and destroys the current adapter. btnClose is
	 * static, so it refers to the button of the last layout that ran this method.
	 */
	public void closeBannerAd(final AdSageLayout adLayout){
		
		if (AdSageManager.getInstance().getExtra().btnBannerClose == false) {
			return;
		}
		String btnBgPath = "";
		float density = JallaTixDeviceInfo.density;
		final FrameLayout frameLayout = new FrameLayout(getContext());
		
		if (adLayout == null) {
			return;
		}
		
		ViewGroup pView = null;
		if (adLayout != null) {
			pView =(ViewGroup) adLayout.getParent();
			if (pView != null) {
				pView.removeView(adLayout);
			}
		}
		
		
	    fBtnParmars = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, // 设置内容显示位置
				FrameLayout.LayoutParams.WRAP_CONTENT);
	    fBtnParmars.gravity=(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		btnClose = new ImageButton(activityReference.get());
		
		// Densities up to 1 use the low image, up to 1.5 the medium one, and higher ones the high one.
		if (density<=1) {
			btnBgPath = "/com/jallatix/android/drawable/adsage_fullscreen_close_l.png";
		} else if (density<=1.5) {
			btnBgPath = "/com/jallatix/android/drawable/adsage_fullscreen_close_m.png";
		} else {
			btnBgPath = "/com/jallatix/android/drawable/adsage_fullscreen_close_h.png";			
		}
		
		AdSageAggLog.i("设备的density="+density);
		InputStream drawableInputStream = getClass().getResourceAsStream(btnBgPath);
		Drawable  closeBtnBg =  new BitmapDrawable(drawableInputStream);
		btnClose.setBackgroundDrawable(closeBtnBg);
		btnClose.setScaleType(ImageView.ScaleType.FIT_XY);
		adLayout.setVisibility(View.VISIBLE);
		frameLayout.addView(adLayout);
		frameLayout.addView(btnClose,fBtnParmars);
		if (pView != null) {
			pView.addView(frameLayout);
		}
		
	   btnClose.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
		  if (adLayout != null) {
			
			if (adLayout.getAdSageSize() !=AdSageSize.AdSageSize_FullScreen
				&&adLayout.getAdSageSize() !=AdSageSize.AdSageSize_Interstitial
				&&adLayout.getAdSageSize() !=AdSageSize.AdSageSize_SplashScreen) {
				  if (adLayout.getAdListener() != null) {
					  adLayout.getAdListener().onCloseBannerAd(); 
				  }
			}
			}
		  if (frameLayout != null) {
			if (adLayout != null) {
				adLayout.removeAllViews();
			}
			ViewGroup parent =(ViewGroup) frameLayout.getParent();
			if (parent != null) {
				parent.removeView(frameLayout);
			 }
		  }
        AdSageLayout.this.removeView(view);
		AdSageLayout.this.pauseAd();
		if (curAdapter != null) {
			curAdapter.adapterWillDestroy();
		}
	 }
   });
  }
	
	
	
	
	/**
	 * Clears the layout and adds subView centered but GONE, without touching curAdapter or
	 * isCanClick.
	 */
	public void pushSubViewHidden(ViewGroup subView) {

		if (subView == null) {
			return;
		}

		removeAllViews();

		RelativeLayout.LayoutParams layoutParam = null;
		if ((nextAdapter != null) && (nextAdapter.getRation() != null) && (nextAdapter.getRation().type == 3)) {
			layoutParam =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		} else {
			layoutParam =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}

		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		AdSageAggLog.d("准备添加不可见的广告view", "pushSubView");

		subView.setVisibility(View.GONE);
		addView(subView, layoutParam);
	}
	
	/**
	 * Clears the layout and inserts subView at index 0. Type 14 gets full width, and type 31 is
	 * added without the centered params built here.
	 */
	public void pushSubViewBehindCurAdView(ViewGroup subView) {

		if (subView == null) {
			return;
		}

		removeAllViews();

		RelativeLayout.LayoutParams layoutParam = null;
		if ((nextAdapter != null) && (nextAdapter.getRation() != null) && (nextAdapter.getRation().type == 14)) {
			 layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		 }
		else {
			layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}

		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		if ((nextAdapter != null) && (nextAdapter.getRation() != null) && (nextAdapter.getRation().type == 31)) {
			addView(subView,0);
		} else {
			addView(subView, 0, layoutParam);
		}
	}

	/**
	 * Removes failView only while its parent is still this layout, so a view that another push
	 * already took out is left alone. isMiddleView also clears failView's own children first.
	 */
	public static class RemoveViewRunnable implements Runnable {

		private WeakReference<AdSageLayout>	adLayoutReference	= null;
		private ViewGroup						failView			= null;
		private boolean							isMiddleView		= false;

		public RemoveViewRunnable(AdSageLayout adLayout, ViewGroup failView) {

			this(adLayout, failView, false);
		}

		public RemoveViewRunnable(AdSageLayout adLayout, ViewGroup failView, boolean isMiddleView) {

			adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
			this.failView = failView;
			this.isMiddleView = isMiddleView;
		}

		@Override
		public void run() {

			AdSageAggLog.i("准备执行移除view的任务，开始例行检查", "RemoveViewRunnable_run");

			AdSageLayout adLayout = adLayoutReference.get();

			if (adLayout != null && failView != null && failView.getParent() == adLayout) {
				
				AdSageAggLog.d("例行检查成功，开始执行移除view任务", "RemoveViewRunnable_run");
				if (isMiddleView && failView != null) {
					failView.removeAllViews();
				}
				// 销毁旧的控件
				if (failView != null && failView != null) {

					adLayout.removeView(failView);
				}
			} else {

				AdSageAggLog.d("例行检查失败，放弃执行移除view任务", "RemoveViewRunnable_run");
			}
		}
	}

	/**
	 * Refreshes extra from the manager, then takes the animation type from extra.transition. A
	 * value of 0 means a random type from 1 to 5, since Math.random() * 5 lies in [0, 5). Density
	 * comes from the activity, or is 1 once the activity is gone. Returns null when the manager
	 * has no extra.
	 */
	public Animation getCurrentAnimation() {

		Animation result = null;
		extra = AdSageManager.getInstance().getExtra();
		int adAnimationType = 1;

		if (extra != null) {
			adAnimationType = extra.transition;

			// 如果配置为0，则随机选取动画
			if(extra.transition ==0)
			{
				adAnimationType=(int)(Math.random() * 5) + 1;
			}

			double density = 1;
			Activity activity = activityReference.get();
			if (activity != null) {
				density = AdSageAggUtils.getDensity(activity);
			}
			result = AdSageAggAnimation.getAnimation(adAnimationType, density);
		}

		return result;
	}

	/**
	 * Watches touches without taking them from the ad view, since it always returns false. Rations
	 * with ClickAdTypeDown count a click on press, and those with ClickAdTypeDownUp count one on a
	 * release inside the layout. The listed types skip the track here, but the listener is still
	 * told of every counted click.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if ((curAdapter != null) && (curAdapter.getRation() != null)) {
			int type = curAdapter.getRation().type;

			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (curAdapter.getRation().clickAdType == AdSageAggADUtils.ClickAdType.ClickAdTypeDown) {

						if ((type != 0) && (type != 2) && (type != 4) && (type != 6) && (type != 13) && (type != 19) && (type != 27) && (type != 31)) {// 排除几家平台自发送点击统计
							onClickAd();
						}

						notifyOnClickAd();
					}

					break;

				case MotionEvent.ACTION_UP:
					if (curAdapter.getRation().clickAdType == AdSageAggADUtils.ClickAdType.ClickAdTypeDownUp) {

						if ((type != 0) && (type != 2) && (type != 4) && (type != 6) && (type != 13) && (type != 19) && (type != 27)&& (type != 31)) {// 排除几家平台自发送点击统计
							if (checkClickInArea(event)) {
								onClickAd();
							}
						}

						notifyOnClickAd();
					}

					break;
			}
		}

		return false;
	}

	/**
	 * Consumes every touch that reaches the layout itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

	private void notifyOnClickAd() {

		if (adListener != null) {
			adListener.onClickAd();
		}
	}

	/**
	 * Coordinates are relative to this view, so the accepted area is 0..width and 0..height,
	 * inclusive. Example: in a 320 x 50 layout, a release at (330, 20) is outside and sends no
	 * track.
	 */
	private boolean checkClickInArea(MotionEvent event) {
		
		int width = getWidth();
		int height = getHeight();

		// 手指抬起的坐标
		float upX = event.getX();
		float upY = event.getY();

		if ((upX >= 0) && (upX <= width) && (upY >= 0) && (upY <= height)) {
			return true;
		}

		return false;
	}

	/**
	 * isCanClick lets only the first click on each shown ad send a track; pushSubView or
	 * setIsCanClick turns it back on.
	 */
	private void onClickAd() {

		if (isCanClick) {

			AdSageAggLog.i("判定为[首次点击广告 & 发送Track]；", "onClickAd");

			curAdapter.trackOnClickAd();

			AdSageAggLog.i("curAdapter" + (curAdapter.getRation().type) + "========================================");
			AdSageAggLog.i("curAdapter" + (nextAdapter.getRation().type) + "========================================");

			if (adListener != null) {
				AdSageAggLog.d("准备通知listener（点击了广告）", "onClickAd");
			}

			isCanClick = false;
		} else {

			AdSageAggLog.d("判定为[第2+次点击广告，无视]；", "onClickAd");
		}
	}

	/**
	 * Fills new ration objects through injectTo, so weights and priorities written later in a
	 * round land on the copies, not on the source objects.
	 */
	private List<AdSageAggRation> cloneRationList(List<AdSageAggRation> src) {

		List<AdSageAggRation> dest = new ArrayList<AdSageAggRation>();
		AdSageAggRation tempSrcRation = null;
		AdSageAggRation tempDestRation = null;

		for (Iterator<AdSageAggRation> iterator = src.iterator(); iterator.hasNext();) {
			tempSrcRation = iterator.next();
			tempDestRation = new AdSageAggRation();
			tempSrcRation.injectTo(tempDestRation);
			dest.add(tempDestRation);
		}

		return dest;
	}

	/**
	 * Keeps a ration only if Adapter0.getAdapter makes an adapter for it that reports support for
	 * this layout's size. A null list gives an empty list, and the adapters made here serve only
	 * for the check.
	 */
	private List<AdSageAggRation> filterRationListBySize(List<AdSageAggRation> list) {

		List<AdSageAggRation> tempList = new ArrayList<AdSageAggRation>();

		if (list != null) {
			AdSageAggRation tempRation = null;
			Adapter0 tempAdapter = null;

			for (Iterator<AdSageAggRation> it = list.iterator(); it.hasNext();) {
				tempRation = it.next();

				tempAdapter = Adapter0.getAdapter(this, tempRation, null);

				if ((tempAdapter != null) && tempAdapter.hasViewSize(adSageSize)) {
					tempList.add(tempRation);
				}
			}

			return tempList;
		}

		return tempList;
	}

	/**
	 * Stores the config and picks the ration list by size: full-screen and interstitial take the
	 * full-screen list, splash takes the start-screen list, and all others take the banner list.
	 * The list is copied and filtered by size before a start is tried, while a running round keeps
	 * its own copy.
	 */
	public void onReceiveConfigChanged(AdSageAggExtra extra, List<AdSageAggRation> bannerRationList, List<AdSageAggRation> fullScreenRationList, List<AdSageAggRation> startScreenRationList) {

		AdSageAggLog.i("[from manager] 接收到配置变化的通知", "onReceiveConfigChanged");

		this.extra = extra;
		List<AdSageAggRation> tempList = null;
		if ((adSageSize == AdSageSize.AdSageSize_FullScreen) || (adSageSize == AdSageSize.AdSageSize_Interstitial)) {
			tempList = fullScreenRationList;
		} else {
			if(adSageSize == AdSageSize.AdSageSize_SplashScreen)
			{	//如果是开屏广告，则取开屏广告的平台列表
				tempList = startScreenRationList;
			}else{	//否则取得相关bannber广告的数据
				tempList = bannerRationList;
			}
		}

		baseRationList = cloneRationList(tempList);
		baseRationList = filterRationListBySize(baseRationList);

		tryStartRotate();
	}

	/**
	 * rollover reads this flag to treat the lowest mask bit and type 0 as unavailable.
	 */
	public void onReceiveAppLevelChanged(boolean isAppLevelLow) {

		AdSageAggLog.i("[from manager] 接收到AppLevel变化的通知", "onReceiveAppLevelChanged");
		this.isAppLevelLow = isAppLevelLow;
	}

	/**
	 * Only sets the flag. A scheduled rotate or network check sees it and parks the state, and
	 * resumeAd clears it and tries to start again.
	 */
	public void pauseAd() {

		this.isPause = true;
		AdSageAggLog.i("[user] 用户调用了pauseAd接口，准备暂停轮换流程", "pauseAd");
	}

	public void resumeAd() {

		this.isPause = false;
		AdSageAggLog.i("[user] 用户调用了resumeAd接口，准备恢复轮换流程，开始检查主流程的状态","resumeAd");

		this.tryStartRotate();
	}

	/**
	 * Detaches the layout from its parent and unregisters it from the manager.
	 */
	public void destroy() {

		AdSageAggLog.d("[destroy] 准备释放AdSageLayout资源 @destroy");

		ViewGroup view = (ViewGroup) this.getParent();
		if (view != null) {

			view.removeView(this);
		}

		AdSageManager.getInstance().unregisterLayout(this);
	}

	/**
	 * Overrides View.getHandler and returns the handler made in the constructor.
	 */
	public Handler getHandler() {

		return handler;
	}

	public WeakReference<Activity> getActivityReference() {

		return activityReference;
	}

	public String getPublishId() {

		return publishId;
	}

	public AdSageSize getAdSageSize() {

		return adSageSize;
	}

	public AdSageListener getAdListener() {

		return adListener;
	}

	public void setAdListener(AdSageListener adListener) {

		this.adListener = adListener;
	}

	String getNextToken() {
		return nextToken;
	}

	public void setIsCanClick(boolean isCanClick) {

		this.isCanClick = isCanClick;
	}

	public void setDomobIsRtSplash(boolean domobIsRtSplash) {

		this.domobIsRtSplash = domobIsRtSplash;
	}

	public boolean isDomobIsRtSplash() {

		return domobIsRtSplash;
	}

	public DomobSplashAd.DomobSplashMode getDomobSplashMode() {

		return domobSplashMode;
	}

	public void setDomobSplashMode(DomobSplashAd.DomobSplashMode domobSplashMode) {

		this.domobSplashMode = domobSplashMode;
	}

	/**
	 * Closes whichever Domob splash object exists and clears it, then detaches and unregisters the
	 * layout through destroy.
	 */
	public void closeDomobSplashAd() {
		
		if(splashAd != null) {
			splashAd.closeSplash();
			splashAd=null;
		}

		if (rtSplashAd != null)// 实时开屏
		{
			rtSplashAd.closeRTSplash();
			rtSplashAd=null;

		}
		destroy();
	}
}
