/*
 * Handles code 1005, the ad request: the action's params go out as an AdRequestMessage, and the
 * forwarder posts the response back under 1005. A 200 or 302 body is read as JSON naming a
 * template and its data, and the data is merged into the loaded template. Each URL in the result
 * is then swapped for a local file path, with a code 1013 sub action posted to download it. The
 * rewritten HTML is stored as BannerHTML, and linked .html or .htm pages are listed under
 * LpgCache.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TemplateHandler extends ActionProcessor {

	private final TemplateMessageForwarder forwarder;

	public TemplateHandler(Handler controlHandler) {
		super(controlHandler);
		this.actionType = 1005;
		this.forwarder = new TemplateMessageForwarder();

		// Added to pendingHandlers; its isEnabled turns true when more calls arrive within ten
		// seconds than "intervalcountlimit" allows.
		IntervalCountFilter intervalCounterFilter = new IntervalCountFilter();
		
		this.pendingHandlers.add(intervalCounterFilter);
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			// When hasReadyHandler is true, the action finishes at once and no network request is
			// made.
			if (this.hasReadyHandler((JallaTixAction) msg.obj)) {
				this.finishAction((JallaTixAction) msg.obj);

			} else {
				JallaTixAction action = (JallaTixAction) msg.obj;
				this.runningActions.put(action.actionUUID, action);

				AdRequestMessage adMessage = new AdRequestMessage();
				adMessage.callback = this.forwarder;
				adMessage.params = action.params;

				action.messageQueue.add(adMessage);
				this.messageActionIds.put(adMessage.messageId,
						action.actionUUID);
				RequestExecutor.getInstance().enqueue(adMessage);
			}

		} else if (msg.obj instanceof AdRequestMessage) {
			AdRequestMessage adMessage = (AdRequestMessage) msg.obj;
			// Responses for messages no longer tracked are ignored.
			if (false == this.messageActionIds
					.containsKey(adMessage.messageId))
				return;
			UUID actionId = this.messageActionIds.get(adMessage.messageId);
			if (false == this.runningActions.containsKey(actionId))
				return;
			JallaTixAction action = this.runningActions.get(actionId);
			this.messageActionIds.remove(adMessage.messageId);

			action.messageQueue.remove(adMessage);

			int resultCode = adMessage.result
					.getInt("StatusCode");

			// Only 200 and 302 are accepted; any other status, such as 204 or 404, finishes the
			// action with no banner.
			if (resultCode != 200 && resultCode != 302) {
				this.finishAction(action);
				return;
			}
			
			String adTemplate = null;
			try {
				// The body is decoded as UTF-8; a missing or empty body finishes the action.
				String html = EncodingUtils
						.getString(adMessage.result
								.getByteArray("ResponseBody"), "UTF-8");
				if (html == null || html.length() == 0) {
					this.finishAction(action);
					return;
				}
				else{
					JSONObject response = new JSONObject(html);
					String templateName = response.getString("template");
					JSONArray responseDataArray = response.getJSONArray("data");

					String template = FileStore.loadTemplate(templateName);
				    adTemplate = template.replace("[{#data#}]",responseDataArray.toString().replace("\\",""));
				}
			} catch (JSONException je) {
				// Bad JSON and any other exception both end the action with no banner.
				je.printStackTrace();
				this.finishAction(action);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				this.finishAction(action);
				return;
			}

			if (null == adTemplate || adTemplate.length() == 0) {
				this.finishAction(action);
				return;
			}

			ArrayList<String> lpgSources = new ArrayList<String>();

			// Returns null when the URLs cannot be collected, checked or resolved, which also
			// finishes the action.
			adTemplate = this.injectResourceUrls(adTemplate, action,
					lpgSources);

			if (null == adTemplate) {
				this.finishAction(action);
				return;
			}

			// Every sub action, linked pages included, is posted to code 1013 for download.
			for (JallaTixAction subAction : action.subActionQueue) {
				Message nextMsg = this.handler
						.obtainMessage(1013);
				nextMsg.obj = subAction;
				nextMsg.sendToTarget();
			}

			action.result.putString(
					"BannerHTML", adTemplate);

			// LpgCache is added only when at least one linked page was found.
			if (lpgSources.size() != 0)
				action.result.putStringArrayList(
						"LpgCache", lpgSources);
			if (true == action.isActionFinish()) {
				this.runningActions.remove(action.actionUUID);

				if (null != action.callback)
					action.callback.onSubActionFinished(action);
			}
		}
	}

	/*
	 * 这个函数输入是广告模板和\action\重构后的广告模板\需要后续处理的lpg
	 */

	private String injectResourceUrls(String html, JallaTixAction action,
			ArrayList<String> lpgSources) {

		// Works on the string as it is being rewritten: each collected URL still present gets a
		// resolved local path, a sub action and a replacement of all its occurrences, so a URL
		// listed twice is skipped the second time because indexOf then returns -1.
		LinkedList<String> collection = new LinkedList<String>();
		if (false == FileStore.collectUrls(html, collection)) {
			return null;
		}

		if (false == FileStore.checkUrls(html, collection)) {
			return null;
		}

		for (int j = 0; j < collection.size(); ++j) {
			String subResourcePattern = collection.get(j);
			int subPos = html.indexOf(subResourcePattern);
			if (-1 != subPos) {
				StringBuilder sourceResourcePath = new StringBuilder();
				StringBuilder targetResourcePath = new StringBuilder();
				if (false == FileStore.resolveUrl(null, subResourcePattern,
						sourceResourcePath, targetResourcePath)) {
					return null;
				}

				String fileExt = subResourcePattern.substring(subResourcePattern.lastIndexOf(".")+1);
				if(fileExt.equals("htm")||fileExt.equals("html")){
					lpgSources.add("file://"+sourceResourcePath);
				}
				
				JallaTixAction subAction = new JallaTixAction();
				subAction.params.putString(
						"SourceURL",
						subResourcePattern);
				subAction.params.putString(
						"TempURL",
						targetResourcePath.toString());
				subAction.params.putString(
						"TargetURL",
						sourceResourcePath.toString());
				subAction.callback = this.callback;
				subAction.parentActionUUID = action.actionUUID;
				action.subActionQueue.add(subAction);

				html = html.replace(subResourcePattern,"file://"
						+ sourceResourcePath);
			}
		}
		return html;
	}

	/**
	 * Carries the executor's completion back onto the handler under code 1005, so the response is
	 * processed by handleMessage.
	 */
	final class TemplateMessageForwarder implements IJallaTixMessageCallback {

		private TemplateHandler owner;

		private TemplateMessageForwarder() {
			super();
			this.owner = TemplateHandler.this;
		}

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage message) {
			Message nextMsg = this.owner.handler.obtainMessage(this.owner.actionType);
			nextMsg.obj = message;
			nextMsg.sendToTarget();

		}
	}
}
