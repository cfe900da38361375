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
 * On a package install, reports the install if the package is a known ad target. It may also
 * launch the new app and report that launch.
 */
public class JallaTixAdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(event)) {
			Uri data = intent.getData();
			// For package broadcasts the data URI is "package:<name>", so the scheme-specific part
			// is the package name.
			String packageName = data.getSchemeSpecificPart();
			JSONObject json;
			// A null lookup result means the package is not tracked, and the broadcast is ignored.
			json = AdInfoLookup.lookup(packageName, true);
			if (json != null) {
				try {
					String adgroupid = json.getString("adgroupid");
					String adid = json.getString("adid");
					String token = json.getString("token");
					String pid = json.getString("pid");
					// "iso" is stored as a string. A non-numeric value ends handling through the
					// NumberFormatException catch, before any event is pushed.
					int iso = Integer.parseInt(json.getString("iso"));
					int configuredIso = (Integer) JallaTixConfigureModule.getInstance().getConfigureData("iso");
					JallaTixAction ma = new JallaTixAction();
					ma.params.putString("event", "2");
					ma.params.putString("adgroupid", adgroupid);
					ma.params.putString("adid", adid);
					ma.params.putString("token", token);
					ma.params.putString("pid", pid);
					JallaTixTrackModule.getInstance().pushJallaTixAction(2012, ma);
					// Both the ad's own flag and the configured flag must equal 1 for the app to
					// be launched.
					if (iso == 1 && configuredIso == 1) {
						PackageManager pm;
						pm = context.getPackageManager();
						// getLaunchIntentForPackage returns null for packages without a launcher
						// activity.
						Intent i = pm.getLaunchIntentForPackage(packageName);
						context.startActivity(i);
						// The launch event ("3") is pushed only after startActivity returns. A
						// failed launch leaves only the install event ("2").
						ma = new JallaTixAction();
						ma.params.putString("event", "3");
						ma.params.putString("adgroupid", adgroupid);
						ma.params.putString("adid", adid);
						ma.params.putString("token", token);
						ma.params.putString("pid", pid);
						JallaTixTrackModule.getInstance().pushJallaTixAction(2012, ma);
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

}
