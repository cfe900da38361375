package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jallatix.example.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The 004 splash screen: it shows full screen the ad view registered under its "adview" key, in
 * that view's orientation, keeps it up on the back key and releases it when it goes; a key it does
 * not hold closes it at once.
 */
@RunWith(SdkTestRunner.class)
public class JallaTixAdSplashActivityTest {

	private static ActivityController<JallaTixAdSplashActivity> open(JallaTixAdView adView, int key) {
		if (adView != null) {
			JallaTixAdSplashActivity.AdViewHolder holder = new JallaTixAdSplashActivity.AdViewHolder();
			holder.adView = adView;
			JallaTixAdSplashActivity.adViews.put(key, holder);
		}
		Intent intent = new Intent().putExtra("adview", key);
		return Robolectric.buildActivity(JallaTixAdSplashActivity.class, intent).setup();
	}

	@Test
	public void showsTheRegisteredAdViewUntilItIsClosed() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout appLayout = new FrameLayout(app);
		JallaTixAdView adView = new JallaTixAdView(app, 1, 1, JallaTixAdView.ORIENTATION_LANDSCAPE) {};
		appLayout.addView(adView);

		ActivityController<JallaTixAdSplashActivity> screen = open(adView, adView.hashCode());
		JallaTixAdSplashActivity shown = screen.get();
		ViewGroup content = shown.findViewById(android.R.id.content);
		assertSame(adView, content.getChildAt(0));
		assertEquals(0, appLayout.getChildCount());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shown.getRequestedOrientation());
		assertTrue((shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertSame(shown, JallaTixAdSplashActivity.adViews.get(adView.hashCode()).activity);

		shown.onBackPressed();
		assertFalse(shown.isFinishing());

		// the splash closes it as the 004 splash did: by finishing the activity held for its view
		JallaTixAdSplashActivity.adViews.get(adView.hashCode()).activity.finish();
		screen.pause().stop().destroy();
		assertFalse(JallaTixAdSplashActivity.adViews.containsKey(adView.hashCode()));
		assertNull(adView.getParent());
		assertNull(adView.context);

		// a view with no orientation of its own is shown in portrait
		JallaTixAdView plain = new JallaTixAdView(app, 1, 1) {};
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open(plain, 7).get().getRequestedOrientation());
	}

	@Test
	public void closesAtOnceForAKeyItDoesNotHold() {
		JallaTixAdSplashActivity shown = open(null, 12345).get();
		assertTrue(shown.isFinishing());
		assertFalse(JallaTixAdSplashActivity.adViews.containsKey(12345));
	}
}
