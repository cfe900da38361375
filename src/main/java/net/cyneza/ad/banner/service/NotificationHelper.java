package net.cyneza.ad.banner.service;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {

	/**
	 * Removes the notification of an offered app once it is installed, when
	 * BannerConfig.clearInstallNotification is on.
	 */
	public static void cancelNotification(Context context, int notificationId) {
		if (!BannerConfig.clearInstallNotification) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}
}
