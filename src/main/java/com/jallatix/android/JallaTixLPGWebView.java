package com.jallatix.android;

import android.content.Context;

/**
 * <ul>
 * <li>
 * ClassName: JallaTixLPGWebView.java</li>
 * <li>
 * ClassDescription: 落地页, 页面可通过"ad"接口调用广告动作</li>
 */
class JallaTixLPGWebView extends BaseWebView {

	private JallaTixJavascriptAgent jsAgent;

	JallaTixLPGWebView(Context context, IJallaTixAdViewListener listener) {
		super(context);
		jsAgent = new JallaTixJavascriptAgent(context, null, listener);
		addJavascriptInterface(jsAgent, "ad");
	}

	public void setAdID(String adID) {
		jsAgent.adID = adID;
	}

	public void setAdGroupID(String adGroupID) {
		jsAgent.adGroupID = adGroupID;
	}

	public void setToken(String token) {
		jsAgent.token = token;
	}

	public void setCustomData(String customData) {
		jsAgent.customData = customData;
	}

	public void setPublisherID(String publisherID) {
		jsAgent.publisherID = publisherID;
	}
}
