package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

/**
 * The "baidu" mode of JallaTixActivity: shows the search result for the "keyword" extra that
 * JallaTixBaiduBar sends, and reports the keyword (2006).
 */
final class BaiduWebView extends BaseWebView {

	BaiduWebView(Activity context, Intent intent) {
		super(context);
		String keyword = intent.getStringExtra("keyword");
		// Links of the result page open in this view, so the back / forward menu walks them.
		setWebViewClient(new WebViewClient());

		JallaTixAction action = new JallaTixAction();
		action.params.putString("keyword", keyword);
		JallaTixTrackModule.getInstance().pushJallaTixAction(2006, action);

		loadUrl("http://www.baidu.com/s?wd=" + URLEncoder.encode(keyword));
	}
}
