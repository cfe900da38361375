package com.jallatix.android;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用安装监听器
 */
public class JallaTixAdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
			Uri uri = intent.getData();
			String pkgName = uri.getSchemeSpecificPart();
			JSONObject json = JallaTixAdHelper.getAdInfo(pkgName, true);
			if (json == null) {
				return;
			}
			
			try {
				String adgroupid = json.getString("adgroupid");
				String adid = json.getString("adid");
				String token = json.getString("token");
				String pid = json.getString("pid");
				// 应用安装完成，上报
				JallaTixAction action = new JallaTixAction();
				action.params.putString("event", "2");
				action.params.putString("adgroupid", adgroupid);
				action.params.putString("adid", adid);
				action.params.putString("token", token);
				action.params.putString("pid", pid);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2012, action);
				
				int iso = Integer.parseInt(json.getString("iso"));
				int deviceIsoState = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("iso");

				if (iso == 1 && deviceIsoState == 1) { // 打开新安装的应用
					PackageManager pm = context.getPackageManager();
					// 根据包名，查询出具体的Activity的信息
					Intent intentLaunch = pm.getLaunchIntentForPackage(pkgName);

					// 开始跳转
					context.startActivity(intentLaunch);
					//安装完成 报告active
					JallaTixAction actionInstalled = new JallaTixAction();
					actionInstalled.params.putString("event", "3");
					actionInstalled.params.putString("adgroupid", adgroupid);
					actionInstalled.params.putString("adid", adid);
					actionInstalled.params.putString("token", token);
					actionInstalled.params.putString("pid", pid);
					JallaTixTrackModule.getInstance().pushJallaTixAction(2012, actionInstalled);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

}
