package com.jallatix.example;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/**
 * Where Robolectric's Android differs from a device in what the SDK reads, these shadows answer as
 * a device does. Set in robolectric.properties of the packages that need them.
 */
public final class AndroidHost {

	private AndroidHost() {
	}

	/** A device names its networks from type and subtype ("WIFI", "MOBILE"; "LTE", ...); Robolectric gives null. */
	@Implements(NetworkInfo.class)
	public static class NetworkNames extends ShadowNetworkInfo {

		@Implementation
		protected String getTypeName() {
			return ConnectivityManager.getNetworkTypeName(getType());
		}

		@Implementation
		protected String getSubtypeName() {
			return TelephonyManager.getNetworkTypeName(getSubtype());
		}
	}

	/** A device always has an ANDROID_ID; Robolectric's has none unless one is put. */
	@Implements(Settings.Secure.class)
	public static class AndroidId extends ShadowSettings.ShadowSecure {

		@Implementation
		protected static String getString(android.content.ContentResolver cr, String name) {
			String value = ShadowSettings.ShadowSecure.getString(cr, name);
			return value == null && Settings.Secure.ANDROID_ID.equals(name) ? "5a1c0e3b9d7f2468" : value;
		}
	}
}
