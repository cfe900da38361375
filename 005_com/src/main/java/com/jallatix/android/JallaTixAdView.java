package com.jallatix.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.PageNavigator;
import com.cydenia.PluginManager;

import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class JallaTixAdView extends FrameLayout {
	
	protected Context mContext;
	public static final byte ORIENTATION_PORTRAIT = 1;
	public static final byte ORIENTATION_LANDSCAPE = 2;
	static final byte ORIENTATION_NONE = 0;
	
	//视图状态
	static final int ADVIEW_INVALID = -1;
	static final int ADVIEW_HIDEN = 0;
	static final int ADVIEW_VISABLE = 1;
	
	//显示类型：广告条
	static final int DISPLAY_TYPE_BANNER = 0;
	//显示类型：漂浮窗
	static final int DISPLAY_TYPE_FLOAT_WINDOW = 1;
	//显示类型：开屏
	static final int DISPLAY_TYPE_SPLASH_SCREEN = 2;
	//显示类型：通知栏
	static final int DISPLAY_TYPE_NOTIFICATION = 3;
	//显示类型：弹窗
	static final int DISPLAY_TYPE_POPUP = 4;
	//显示类型：原生
	static final int DISPLAY_TYPE_NATIVE = 8;
	static final int DISPLAY_TYPE_PRODUCT_PLACEMENT = 10;
	//下载事件
	static final int DOWNLOAD_EVENT = 100;
	
	protected int mAdSize;
	
	protected String mSlotId;
	protected int mDisplayType;
	protected int mAnimeType;
	protected int mIntervalTime;
	protected int mAffiliateId;
	protected int mAffiliateSourceType;
	protected byte mScreenOrientation;
	protected boolean mCached;
	
	protected String mSlotToken;
	protected JallaTixEnviroment.AdvItem mAdvItem;
	
	protected JallaTixAdView(Context context, String slotToken, int displayType, int intervalTime, int animeType, int affiliateId, int affiliateSourceType, byte screenOrientation){
		this(context, slotToken, displayType, intervalTime, animeType, affiliateId, affiliateSourceType, screenOrientation, false, -1);
	}
	
	protected JallaTixAdView(Context context, String slotToken, int displayType, int intervalTime, int animeType, int affiliateId, int affiliateSourceType, byte screenOrientation, int adSize){
		this(context, slotToken, displayType, intervalTime, animeType, affiliateId, affiliateSourceType, screenOrientation, false, adSize);
	}
	
	protected JallaTixAdView(Context context, String slotToken, int displayType, int intervalTime, int animeType, int affiliateId, int affiliateSourceType, byte screenOrientation, boolean cached){
		this(context, slotToken, displayType, intervalTime, animeType, affiliateId, affiliateSourceType, screenOrientation, cached, -1);
	}
	
	protected JallaTixAdView(Context context, String slotToken, int displayType, int intervalTime, int animeType, int affiliateId, int affiliateSourceType, byte screenOrientation, boolean cached, int adSize){
		super(context);
		mContext = context;
		mSlotId = UUID.randomUUID().toString();
		
		mDisplayType = displayType;
		mIntervalTime = intervalTime;
		mAnimeType = animeType;
		mAffiliateId = affiliateId;
		mAffiliateSourceType =  affiliateSourceType;
		mScreenOrientation = screenOrientation;
		mCached = cached;
		mAdSize = adSize;
		
		mSlotToken = slotToken;
		initPid(context);	//initiate PID from shared preferences if not set.
		initJallaTixAdView();
	}
	
	protected void sendAdvInfo(){
		JSONObject adSlot = new JSONObject();
		JSONObject para = new JSONObject();
		try {
			para.put("intervaltime", JallaTixEnviroment.getAdRefreshTime(mIntervalTime));
			para.put("adanimation", mAnimeType);
			para.put("displayType", mDisplayType);
			para.put("slotToken", mSlotToken);
			para.put("adsMaxCount", 1);
			
			para.put("affiliateId", mAffiliateId);
			para.put("affiliateSourceType", mAffiliateSourceType);
			para.put("orientation", mScreenOrientation);
			
			para.put("cached", mCached);
			
			if(mAdSize != -1){
				para.put("adSize", mAdSize);
			}
			
			adSlot.put(mSlotId, para);
		} catch (JSONException e) {
		}
		PluginManager.getInstance().notifyJs("advSlot", adSlot);
	}
	
	protected void sendDestroyAdv(){
		PluginManager.getInstance().notifyJs("destroyAdv", mSlotId);
	}
	
	protected void initJallaTixAdView(){
		JallaTixCoreManager.getInstance().initJallaTixManager(mContext);
		PageNavigator.start(mContext, mSlotId);
		
		Log.i("JallaTix SDK", "SDK Version 6.4.1");
		Log.i("JallaTix SDK", "Your JallaTix's Publish_ID is " + JallaTixAppInfo.sAppKey);
	}
	
	void onDestroy() {
		if (getParent() != null) {
			((ViewGroup)getParent()).removeView(this);
		}

		removeAllViews();
		PageNavigator.clear(mSlotId);
		PageNavigator.remove(mSlotId);

		System.gc();
	}
	
	public void destroyAdView(){
		sendDestroyAdv();
	}
	
	protected void invodMethod(Object obj, String method, String param) {
		try {
			Class<?> cls = obj.getClass();
			Method m = cls.getDeclaredMethod(method, String.class);
			m.invoke(obj, param);
		} catch (Exception e) {
			this.getClass();
		}
	}

	protected void invodMethod(Object obj, String method, int id, int status) {
		try {
			Class<?> cls = obj.getClass();
			Method m = cls.getDeclaredMethod(method, int.class, int.class);
			m.invoke(obj, id, status);
		} catch (Exception e) {
			this.getClass();
		}
	}

	protected void invodMethod(Object obj, String method) {
		try {
			Class<?> cls = obj.getClass();
			Method m = cls.getDeclaredMethod(method);
			m.invoke(obj);
		} catch (Exception e) {
			this.getClass();
		}
	}
	
	private void initPid(Context context){
		if(TextUtils.isEmpty(JallaTixAppInfo.sAppKey)){
			JallaTixAppInfo.sAppKey = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE).getString("pid", "");
		}
	}
	
}
