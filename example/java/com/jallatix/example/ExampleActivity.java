package com.jallatix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jallatix.android.ads.JallaTixView;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example host app: one screen that embeds the SDK as an app does. What it hears back from
 * the SDK is kept in {@link #events}.
 */
public class ExampleActivity extends Activity {

	public static final String PUBLISHER_ID = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

	public static final List<String> events = new CopyOnWriteArrayList<String>();

	public LinearLayout layout;
	public JallaTixView jallaTixView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		// 014: the legacy ads banner, refreshed every 10 s, and the app's launch tracked through it
		jallaTixView = new JallaTixView(this, PUBLISHER_ID);
		jallaTixView.setKeyword("game");
		jallaTixView.setInterval(10 * 1000);
		layout.addView(jallaTixView);
		jallaTixView.startRequest();
		jallaTixView.postDelayed(() -> jallaTixView.trackSystemEvent(SYSTEM_EVENT_ENUM.AppLaunchingEvent, "main"), 1000);
	}
}
