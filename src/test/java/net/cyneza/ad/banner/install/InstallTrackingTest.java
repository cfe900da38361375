package net.cyneza.ad.banner.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jallatix.example.SdkTestRunner;

import net.cyneza.ad.banner.Cyneza;
import net.cyneza.ad.banner.InstallReceiver;
import net.cyneza.ad.banner.installed.InstalledAppDesc;
import net.cyneza.ad.banner.installed.InstalledAppStore;
import net.cyneza.ad.banner.model.RecordManager;
import net.cyneza.ad.banner.service.SdkConfig;
import net.cyneza.ad.banner.store.AdItem;
import net.cyneza.ad.banner.store.AdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowApplication;

@RunWith(SdkTestRunner.class)
public class InstallTrackingTest {

	private static boolean listening(Application app) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof InstallReceiver) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anOfferedAppIsLoggedAndLaunchedOnceInstalled() throws Exception {
		Application app = Cyneza.init();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cyneza.game");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.cyneza.game";
		info.activityInfo.name = "com.cyneza.game.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);

		AdItem offer = new AdItem(1);
		offer.adId = "ad7";
		offer.packageName = "com.cyneza.game";
		offer.appName = "Game";
		offer.downloadUrl = Cyneza.BASE + "game.apk";
		AdStore.getInstance().add(offer);
		assertTrue(AdStore.getInstance().contains("com.cyneza.game", null));
		assertEquals(offer.downloadUrl, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(listening(app));

		// another app's install is not the SDK's
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
		Cyneza.run(200);
		assertTrue(SdkConfig.getInstance().cache.containsKey("com.cyneza.game"));

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.cyneza.game")));
		Cyneza.run(500);
		assertFalse(SdkConfig.getInstance().cache.containsKey("com.cyneza.game"));
		assertEquals("com.cyneza.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertFalse(listening(app));
		// the install record waits in RecordManager: its log address stays encoded
		assertEquals("ad7", RecordManager.getInstance().records.get(0).adKey);
		// the installed-app list has it: the same app is not added twice
		assertFalse(new InstalledAppStore().add(new InstalledAppDesc("Game", "com.cyneza.game", null)));
		assertTrue(new InstalledAppStore().add(new InstalledAppDesc("Other", "com.other.app", null)));
	}
}
