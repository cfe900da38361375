package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.cydenia.DeviceInfo;
import com.cydenia.PluginManager;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class JallaTixManager {

	private static JallaTixManager ourInstance = new JallaTixManager();

	public static JallaTixManager getInstance() {
		if (ourInstance == null) {
			ourInstance = new JallaTixManager();
		}
		return ourInstance;
	}

	private JallaTixManager() {
	}
	private boolean mIsInited = false;
	private Context mContext = null;
	private static String sPublisherID;	
	static {
		sPublisherID = "";
	}
	public final void initJallaTixManager(Context context, String publisherID) {
		sPublisherID = (TextUtils.isEmpty(publisherID)) ? "" : publisherID.trim();
		JallaTixAppInfo.publisherID = sPublisherID;
		if (mIsInited) {
			return;
		}
		mIsInited = true;
		mContext = context.getApplicationContext();
		JallaTixAppInfo.initJallaTixInfo(mContext);
		DeviceInfo.getInstance(mContext);
		loadSdk();
	}
	private void loadSdk() {
		boolean canLoad = AsauLoadConfiguer.getInstance(mContext).canLoad();
		if (canLoad) {
			try {
				loadExternaManager();
				sendSuccessTrack();
			} catch (Exception e) {
				AsauLoadConfiguer.getInstance(mContext).setCanLoad(false);
				JallaTixCoreManager.getInstance().initJallaTixManager(mContext, sPublisherID);
				sendFailTrack(e);
			}
		} else {
			AsauLoadConfiguer.getInstance(mContext).setCanLoad(false);
			JallaTixCoreManager.getInstance().initJallaTixManager(mContext, sPublisherID);
		}
		JallaTixEntryService.getInstace(mContext).setOnResultListener(new JallaTixEntryService.OnResultListener() {
			@Override
			public void onSuccess() {
				reLoadExternaManager();
			}

			@Override
			public void onNoChange() {
			}

			@Override
			public void onFail() {
			}
		});
		JallaTixEntryService.getInstace(mContext).update();
	}

	public final void loadExternaManager() throws Exception {
		String coreJarPath = JallaTixEntryService.getInstace(mContext).getJarDexPath();
		File coreJar = new File(coreJarPath);
		coreJar.delete();
		AsauClass asauClass = AsauClass.getNewInstance(mContext);
		final AsauClass.DexClass newClass = asauClass.getExternalClass("com.jallatix.android.JallaTixCoreManager");
		
		Method getInstanceMethod = newClass.getDeclaredMethod("getInstance");
		Object inst = getInstanceMethod.invoke(null);
		
		Method reloadMethod = newClass.getDeclaredMethod("initJallaTixManager", new Class<?>[] { Context.class, String.class });
		reloadMethod.invoke(inst, mContext, sPublisherID);
	}

	public final void reLoadExternaManager() {
		boolean canLoad = AsauLoadConfiguer.getInstance(mContext).canLoad();
		if (canLoad) {
			try {
				AsauClass asauClass = AsauClass.getInstance(mContext);
				AsauClass.DexClass newClass = asauClass.getExternalClass("com.jallatix.android.JallaTixCoreManager");
				Method getInstanceMethod = newClass.getDeclaredMethod("getInstance");
				Object inst = getInstanceMethod.invoke(null);
				if (inst != null){
					Method stop_method = newClass.getDeclaredMethod("destroy");
					stop_method.setAccessible(true);
					stop_method.invoke(inst);
				}
				loadExternaManager();
				AsauLoadConfiguer.getInstance(mContext).setCanLoad(true);
				sendSuccessTrack();
			} catch (Exception e) {
				AsauLoadConfiguer.getInstance(mContext).setCanLoad(false);
				JallaTixCoreManager.getInstance().initJallaTixManager(mContext, sPublisherID);
				sendFailTrack(e);
			}
		} else {
			if (JallaTixEntryService.getInstace(mContext).isSwitch()) {
				try {
					JallaTixCoreManager.getInstance().destroy();
					loadExternaManager();
					AsauLoadConfiguer.getInstance(mContext).setCanLoad(true);
					sendSuccessTrack();
				} catch (Exception e) {
					AsauLoadConfiguer.getInstance(mContext).setCanLoad(false);
					JallaTixCoreManager.getInstance().initJallaTixManager(mContext, sPublisherID);
					sendFailTrack(e);
				}
			}
		}
	}

	private void invokeManagerMethod(Context context, String methodName, Class<?>[] parameterTypes, Object... args) {
		AsauClass.DexClass newClass = null;
		boolean canLoad = AsauLoadConfiguer.getInstance(mContext).canLoad();
		if (canLoad) {
			try {
				AsauClass asauClass = AsauClass.getInstance(mContext);
				newClass = asauClass.getExternalClass("com.jallatix.android.JallaTixCoreManager");
			} catch (Exception e) {
			}
		} else {
			try {
				AsauClass asauClass = AsauClass.getInstance(context);
				newClass = asauClass.getCoreClass("com.jallatix.android.JallaTixCoreManager");
			} catch (Exception e) {
			}
		}
		try {
			Method getInstanceMethod = newClass.getDeclaredMethod("getInstance");
			Object inst = getInstanceMethod.invoke(null);
			Method method = newClass.getDeclaredMethod(methodName, parameterTypes);
			method.invoke(inst, args);
		} catch (Exception e) {
		}
	}

	public final void trackSystemEvent(Activity activity, final String appID, int action) {
		invokeManagerMethod(activity, "trackSystemEvent", new Class[] { Activity.class, String.class, int.class }, activity, appID, action);
	}

	public final void trackCustomEvent(Activity activity, final String appID, final String key, final String value) {
		invokeManagerMethod(activity, "trackCustomEvent", new Class[] { Activity.class, String.class, String.class, String.class }, activity, appID, key, value);
	}

	public final String getSdkVersion() {
		boolean canLoad = AsauLoadConfiguer.getInstance(mContext).canLoad();
		if (canLoad) {
			return JallaTixEntryService.getInstace(mContext).getVersion();
		} else {
			return "6.4.1";
		}
	}

	private void sendSuccessTrack() {
		sendFailTrack(null);
	}

	private void sendFailTrack(Exception e) {
		JSONObject object = new JSONObject();
		try {
			object.put("data", getTrackData(e));
			object.put("method", "post");
		} catch (JSONException e1) {
		}
		boolean canLoad = AsauLoadConfiguer.getInstance(mContext).canLoad();
		if (canLoad) {
			try {
				AsauClass.DexClass clz = AsauClass.getInstance(mContext).getExternalClass("com.cydenia.CydeNiaJSManager");
				Method getInstanceMethod = clz.getDeclaredMethod("getInstance");
				Object inst = getInstanceMethod.invoke(null);
				Method noticeJsMethod = clz.getDeclaredMethod("noticeJs", new Class<?>[] { String.class, Object.class });
				noticeJsMethod.invoke(inst, "sendTrack", object);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {
			PluginManager.getInstance().notifyJs("sendTrack", object);
		}
	}

	private JSONObject getTrackData(Exception e) {
		JSONObject object = new JSONObject();
		StringBuilder builder = new StringBuilder();
		builder.append("ver=M10_02");
		builder.append("&devt=" + android.os.Build.MODEL);
		builder.append("&pf=2");
		builder.append("&ijb=");
		if (DeviceInfo.getInstance().isJailbroken()) {
			builder.append(1);
		} else {
			builder.append(0);
		}
		builder.append("&mid=" + DeviceInfo.getInstance().getMacAddress2());
		builder.append("&uid=" + DeviceInfo.getInstance().getDeviceId());
		builder.append("&ssn=" + DeviceInfo.getInstance().getSerialNumber());
		builder.append("&adrid=" + DeviceInfo.getInstance().getAndroidId());
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			builder.append("&srn=" + android.os.Build.SERIAL);
		} else {
			builder.append("&srn=");
		}
		builder.append("&imei=" + DeviceInfo.getInstance().getImei());
		builder.append("&devn=");
		builder.append("&uidt=3");
		builder.append("&midt=1");
		builder.append("&mac=" + DeviceInfo.getInstance().getMacAddress2());
		builder.append("&osv=" + DeviceInfo.getInstance().getOsVersion());
		builder.append("&nws=");
		String networkType = DeviceInfo.getInstance().getNetworkType();
		if ("none".equals(networkType) || "unknown".equals(networkType)) {
			builder.append(0);
		} else if ("wifi".equals(networkType)) {
			builder.append(1);
		} else if ("2g".equals(networkType)) {
			builder.append(2);
		} else if ("3g".equals(networkType)) {
			builder.append(3);
		} else if ("4g".equals(networkType)) {
			builder.append(4);
		}
		builder.append("&opers=" + DeviceInfo.getInstance().getOperator());

		builder.append("&pid=" + sPublisherID);
		builder.append("&sid=" + JallaTixEntryService.getInstace(mContext).getSid());
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		builder.append("&time=" + t.format("%Y%m%d%H%M%S"));
		builder.append("&sdkv=6.4.1");
		builder.append("&lsdkv=" + JallaTixEntryService.getInstace(mContext).getVersion());
		builder.append("&ils=");
		builder.append((e == null) ? 1 : "0");
		StringBuilder err = new StringBuilder();
		if (e != null) {
			err.append(e.getMessage());
			StackTraceElement[] eArray = e.getStackTrace();
			for (StackTraceElement sTE : eArray) {
				err.append("\r\n");
				err.append(sTE.toString());
			}
		}
		builder.append("&err=" + err.toString());
		try {
			object.put("type", 1);
			object.put("data", builder);
		} catch (JSONException e1) {
			e1.getMessage();
		}
		return object;
	}
	final void destroy(){
		JallaTixCoreManager.getInstance().destroy();
		mIsInited = false;
		ourInstance = null;
	}
}
