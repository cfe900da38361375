package com.cydenia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a web view of display mode 2 in a dialog: what activityClass shows for modes 1 and 3,
 * taken from the same Intent ("webview_id"). The dialog is the web view's host, which its
 * builder dismisses on close.
 */
public final class ActivityDialog extends Dialog {
	private final Context context;
	private final Intent intent;

	public ActivityDialog(Context context, Intent intent, int theme) {
		super(context, theme);
		this.context = context;
		this.intent = intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DraggableWebView webView = PageNavigator.getBuilder(intent.getStringExtra("webview_id")).build(context);
		webView.setHost(this);
		setContentView(webView);
	}
}
