package net.cyneza.ad.banner.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class NetworkSettingsListener implements DialogInterface.OnClickListener {

	final NetworkChecker checker;

	NetworkSettingsListener(NetworkChecker checker) {
		this.checker = checker;
	}

	/**
	 * 打开网络设置
	 */
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		checker.context.startActivity(intent);
	}

}
