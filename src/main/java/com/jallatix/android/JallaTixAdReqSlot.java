/*
 * Turns ad request actions posted with code 1005 into network messages and builds each ad's HTML
 * from the reply. A posted JallaTixAction first goes through the filters, here a
 * JallaTixAdReqFilter, and fails if filtered; otherwise actionMap keeps it and mtaMap links the
 * new message's UUID to it. When the network finishes, ReqADMessageCallback posts the message back
 * with the same code, so the reply is handled on the handler's thread. The reply's template is
 * filled with its data, remote resource URLs are swapped for local file paths, and one sub-action
 * per resource is posted with code 1013 for download.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JallaTixAdReqSlot extends JallaTixSlot {
	private final ReqADMessageCallback callback;

	public JallaTixAdReqSlot(Handler _handler) {
		super(_handler);
		this.messageCode = 1005;
		callback = new ReqADMessageCallback();
		JallaTixAdReqFilter filter = new JallaTixAdReqFilter();
		this.filterLinkedList.add(filter);
	}

	@Override
	public void processMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			if (this.filterJallaTixAction((JallaTixAction) msg.obj)) {
				this.processJallaTixActionError((JallaTixAction) msg.obj);
				return;
			}
			this.processRequestADAction((JallaTixAction) msg.obj);
		} else if (msg.obj instanceof JallaTixReqAdMessage) {
			this.processRequestADMessage((JallaTixReqAdMessage) msg.obj);
		}
	}

	private void processRequestADAction(JallaTixAction action) {
		this.actionMap.put(action.actionUUID, action);

		JallaTixReqAdMessage msg = new JallaTixReqAdMessage();
		msg.callback = callback;
		msg.params = action.params;
		action.messageQueue.add(msg);
		this.mtaMap.put(msg.messageUUID, action.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
	}

	private void processRequestADMessage(JallaTixReqAdMessage message) {
		// Replies whose message or action is no longer tracked are ignored.
		if (false == this.mtaMap.containsKey(message.messageUUID)) {
			return;
		}

		UUID actionUUID = this.mtaMap.get(message.messageUUID);
		if (false == this.actionMap.containsKey(actionUUID)) {
			return;
		}

		JallaTixAction action = this.actionMap.get(actionUUID);
		// The link is removed before any check can fail, so a repeated reply for this message is
		// ignored.
		this.mtaMap.remove(message.messageUUID);
		action.messageQueue.remove(message);

		int statusCode = message.result.getInt("StatusCode");
		// Only 200 and 302 count as success; any other status fails the action.
		if (statusCode == 200 || statusCode == 302) {

		} else {
			this.processJallaTixActionError(action);
			return;
		}
		
		String adJsonStr;
		try {
			String jsonStr = EncodingUtils.getString(
					message.result.getByteArray("ResponseBody"), "UTF-8");
			
			if(jsonStr == null || jsonStr.length()==0) {
				this.processJallaTixActionError(action);
				return;
			}
			
			JSONObject json = new JSONObject(jsonStr);
			
			String rawHtml;
			String template = json.getString("template");
			JSONArray data = json.getJSONArray("data");
			rawHtml = JallaTixAdModuleHelper.parserTemplateCacheFromSourceUrl(template);
			adJsonStr = rawHtml.replace("[{#data#}]", data.toString().replace("\\", ""));
		
		} catch (JSONException e) {
			e.printStackTrace();
			this.processJallaTixActionError(action);
			return;
		}
        catch (Exception e) {
			e.printStackTrace();
        	this.processJallaTixActionError(action);
			return;
        }

		if(adJsonStr == null || adJsonStr.length()==0) {
			this.processJallaTixActionError(action);
			return;
		}
		
		ArrayList<String> lpgList = new ArrayList<String>();
		
		String tempData = this.parserADResponseBody(adJsonStr, action, lpgList);
		
		if (null == tempData) {
			this.processJallaTixActionError(action);
			return;
		}

		// Download sub-actions are posted before the HTML is stored; they report back through the
		// subActionCallback set on each.
		for (JallaTixAction subAction : action.subActionQueue) {
			Message msg2 = handler.obtainMessage(1013);
			msg2.obj = subAction;
			msg2.sendToTarget();
		}
		
		action.result.putString("BannerHTML", tempData);
		
		// LpgCache is added only when at least one cached HTML page was found.
		if(lpgList.size()!=0) {
			action.result.putStringArrayList("LpgCache", lpgList);
		}
				
		// The callback runs only once isActionFinish reports true; until then the action stays in
		// actionMap.
		if (action.isActionFinish()) {
			this.actionMap.remove(action.actionUUID);
			if (null != action.callback)
				action.callback.onJallaTixActionFinish(action);
		}

		return;
	}
	private String parserADResponseBody(String adJsonStr,JallaTixAction action,ArrayList<String> lpgList) {
		boolean hresult = true;

		LinkedList<String> cacheList = new LinkedList<String>();
		hresult = JallaTixAdModuleHelper.parserCacheData(adJsonStr, cacheList);
		if (false == hresult) {
			return null;
		}
		hresult = JallaTixAdModuleHelper.parserAdData(adJsonStr, cacheList);
		if (false == hresult) {
			return null;
		}
		
		MessageDigest digest = null;
		for (int index = 0; index < cacheList.size(); index++) {

			String sourceURL = cacheList.get(index);
			int startPos = adJsonStr.indexOf(sourceURL);
			if (startPos != -1) {

				StringBuilder targetURL = new StringBuilder();
				StringBuilder tempURL = new StringBuilder();
				hresult = JallaTixAdModuleHelper
						.generateCacheURLFormSourceURL(digest, sourceURL, targetURL, tempURL);

				if (false == hresult) {
					return null;
				}
				
				// The extension is the text after the last dot, such as html for .../index.html;
				// the local targets of htm and html pages are collected into lpgList.
				String extName = sourceURL.substring(sourceURL.lastIndexOf(".")+1);
				if(extName.equals("htm") || extName.equals("html")) {
					lpgList.add("file://" + targetURL);
				}
				
				JallaTixAction subAction = new JallaTixAction();
				subAction.params.putString("SourceURL", sourceURL);
				subAction.params.putString("TempURL", tempURL.toString());
				subAction.params.putString("TargetURL", targetURL.toString());
				subAction.callback = subActionCallback;
				subAction.parentActionUUID = action.actionUUID;
				action.subActionQueue.add(subAction);
				adJsonStr = adJsonStr.replace(sourceURL, "file://" + targetURL);
			} 
		}
		
		return adJsonStr;
	}

	/**
	 * Re-posts the finished message to the handler with code 1005 so that processRequestADMessage
	 * handles it.
	 */
	private class ReqADMessageCallback implements IJallaTixMessageCallback {
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message message = handler.obtainMessage(1005);
			message.obj = msg;
			message.sendToTarget();
		}
	}

}
