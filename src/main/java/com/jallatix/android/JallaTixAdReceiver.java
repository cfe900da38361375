package com.jallatix.android;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a package install, reports the install for an ad recorded under that package name. If
 * enabled, it also launches the installed app.
 */
public class JallaTixAdReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("android.intent.action.PACKAGE_ADDED".equalsIgnoreCase(action)) {
			String packageName = intent.getData().getSchemeSpecificPart();

			// A null result means no ad is recorded for this package, and nothing is reported.
			JSONObject jsonObj = JallaTixAdModuleHelper.getJSON(packageName, true);
			if (null != jsonObj) {

				try {
					String adgroupid = jsonObj.getString("adgroupid");
					String adid = jsonObj.getString("adid");
					String token = jsonObj.getString("token");
					String pid = jsonObj.getString("pid");
					// iso is stored as a string. A non-numeric value is caught below before any
					// event has been pushed.
					int adISO = Integer.parseInt(jsonObj.getString("iso"));
					
					int configISO = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("iso");
					
					JallaTixAction jallaTixAction = new JallaTixAction();
					jallaTixAction.params.putString("event", "2");
					jallaTixAction.params.putString("adgroupid", adgroupid);
					jallaTixAction.params.putString("adid", adid);
					jallaTixAction.params.putString("token", token);
					jallaTixAction.params.putString("pid", pid);
					// Event "2" records the install and is sent whether or not the app is
					// launched.
					JallaTixTrackModule.getInstance().pushJallaTixAction(2012, jallaTixAction);
					
					// The app is launched only when both the ad and the configuration set iso to
					// 1. Event "3" is pushed only if startActivity did not throw.
					if (adISO == 1 && configISO == 1) {
						
						PackageManager localPackageManager = context.getPackageManager();
						Intent localIntent1 = localPackageManager.getLaunchIntentForPackage(packageName);
						if (null == localIntent1) {
							throw new ActivityNotFoundException("No launch intent for " + packageName);
						}
						// a receiver context can only start activities in a new task
						localIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(localIntent1);

						JallaTixAction jallaTixAction1 = new JallaTixAction();
						jallaTixAction1.params.putString("event", "3");
						jallaTixAction1.params.putString("adgroupid", adgroupid);
						jallaTixAction1.params.putString("adid", adid);
						jallaTixAction1.params.putString("token", token);
						jallaTixAction1.params.putString("pid", pid);
						JallaTixTrackModule.getInstance().pushJallaTixAction(2012, jallaTixAction1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch(ActivityNotFoundException ae) {
					ae.printStackTrace();
				}
				catch(NumberFormatException ne){
					ne.printStackTrace();
				}
			}
		}
	}

	
}
