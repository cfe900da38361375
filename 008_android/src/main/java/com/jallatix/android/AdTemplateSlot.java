/*
 * Turns an ad action into banner HTML. The action's params go out as a network message, and the
 * JSON reply names a template URL and a data array. The template is read from a cache file, or
 * fetched and cached, and the data is spliced into it. Each resource URL in the page is then
 * rewritten to a local file path, with one download sub-action per resource. Actions and finished
 * messages both arrive through processMessage under code 1005. The inherited mtaMap (message UUID
 * to action UUID) and actionMap (action UUID to action) link a reply back to its action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板拉取槽
 * 
 */
final class AdTemplateSlot extends JallaTixSlot {

	public AdTemplateSlot(Handler h) {
		super(h);
		messageCode = 1005;
		messageCallback = new AdMessageCallback();
		
		// The FrequencyFilter counts requests in a ten-second window against a configured limit.
		JallaTixFilter m1 = new FrequencyFilter();
		filterLinkedList.add(m1);
	}

	private final AdMessageCallback messageCallback;

	/**
	 * 模板网络通讯电文执行完毕后的回调
	 * 
	 */
	private final class AdMessageCallback implements IJallaTixMessageCallback {
		/**
		 * Reposts the finished message to the handler with code 1005, so the reply is handled in
		 * processMessage on the handler's thread.
		 */
		@Override
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message message = handler.obtainMessage(1005);
			message.obj = msg;
			message.sendToTarget();
		}
	}

	public void processMessage(Message msg) {
		if (msg.obj instanceof JallaTixAction) {
			// Ad
			JallaTixAction action = (JallaTixAction) msg.obj;
			// A true result from the inherited filter check rejects the action at once and reports
			// it as failed; nothing is registered or sent.
			if (filterJallaTixAction(action)) {
				processJallaTixActionError(action);
				return;
			}
			actionMap.put(action.actionUUID, action);

			NetMessage adMessage = new NetMessage();
			adMessage.callback = messageCallback;
			adMessage.params = action.params;
			action.messageQueue.add(adMessage);
			mtaMap.put(adMessage.messageUUID, action.actionUUID);
			JallaTixNetModule.getInstance().pushJallaTixMessage(adMessage);
		} else if (msg.obj instanceof NetMessage) {
			// Ad Template
			NetMessage adMessage = (NetMessage) msg.obj;

			if (false != mtaMap.containsKey(adMessage.messageUUID)) {
				UUID AUUID = mtaMap.get(adMessage.messageUUID);
				if (false != actionMap.containsKey(AUUID)) {
					JallaTixAction action = actionMap.get(AUUID);
					mtaMap.remove(adMessage.messageUUID);

					action.messageQueue.remove(adMessage);

					// Only status 200 or 302 is accepted; any other status reports the action as
					// failed.
					int errorCode = adMessage.result.getInt("StatusCode");
					if (errorCode == 200
							|| errorCode == 302) {
						String html = null;
						try {
							byte[] data = adMessage.result
									.getByteArray("ResponseBody");
							String jsonStr = EncodingUtils.getString(data,
									"UTF-8");
							if (jsonStr != null && jsonStr.length() != 0) {
								JSONObject json = new JSONObject(jsonStr);
								String urlTemplate = json.getString("template");
								JSONArray jsonArray = json.getJSONArray("data");
								// The template is cached per URL. An existing cache file is read
								// as it is. Otherwise the template is downloaded, its {#platform#}
								// placeholder is set to 2, and the result is written to the cache
								// file. A blank download deletes the cache file instead.
								File cacheFile = AdInfoStore.getCacheFile(null, urlTemplate);
								String htmlTemplate = null;
								if (null != cacheFile) {
									if (cacheFile.exists()) {
										htmlTemplate = JallaTixFileUtility
												.readStringFromFile(cacheFile);
									} else {
										htmlTemplate = JallaTixHtmlUtility.fetchHtml(urlTemplate);
										if (null != htmlTemplate
												&& !htmlTemplate.trim().equals(
														"")) {
											htmlTemplate = htmlTemplate.replace(
													"{#platform#}",
													String.valueOf(2));
											JallaTixFileUtility
													.writeStringToFile(
															cacheFile,
															htmlTemplate);
										} else {
											htmlTemplate = null;
											cacheFile.delete();
										}
									}
								}
								
								// The [{#data#}] placeholder becomes the data array's JSON text
								// with every backslash removed, so \/ becomes /. If no template
								// was obtained, htmlTemplate is null and this call throws into the
								// generic catch, which reports an error.
								html = htmlTemplate
										.replace("[{#data#}]", jsonArray.toString().replace("\\",""));
							} else {
								processJallaTixActionError(action);
								return;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							processJallaTixActionError(action);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							processJallaTixActionError(action);
							return;
						}

						if (null != html && html.length() != 0) {
							// 分解资源文件
							ArrayList<String> localLpgs = new ArrayList<String>();
							html = rewriteResourceUrls(html, action, localLpgs);
							if (null == html) {
								processJallaTixActionError(action);
								return;
							} else {
								// 启动子Action分析
								for (JallaTixAction sub : action.subActionQueue) {
									Message rsMessage = handler
											.obtainMessage(1013);
									rsMessage.obj = sub;
									rsMessage.sendToTarget();
								}

								action.result.putString("BannerHTML", html);
								if (0 != localLpgs.size()) {
									action.result.putStringArrayList(
											"LpgCache", localLpgs);
								}
								// The action completes here only if isActionFinish reports true;
								// otherwise it stays in actionMap.
								if (action.isActionFinish()) {
									actionMap.remove(action.actionUUID);
									if (null != action.callback) {
										action.callback
												.onJallaTixActionFinish(action);
									}
								}
							}
						} else {
							processJallaTixActionError(action);
						}
					} else {
						processJallaTixActionError(action);
						return;
					}
				}
			}
		}
	}

	/**
	 * 解析模板中的资源 并替换为本地路径
	 * 
	 * @param html
	 * @param action
	 * @param localLpgs
	 * @return
	 */
	private String rewriteResourceUrls(String html, JallaTixAction action,
			ArrayList<String> localLpgs) {
		LinkedList<String> resourceList = new LinkedList<String>();

		if (!AdInfoStore.collectResourceUrls(html, resourceList)) {
			return null;
		}

		if (!AdInfoStore.collectReferencedUrls(html, resourceList)) {
			return null;
		}

		for (int i = 0; i < resourceList.size(); i++) {
			String url = resourceList.get(i);

			// Skips URLs no longer in the text, such as a duplicate whose earlier entry already
			// replaced every occurrence, so each distinct URL yields one sub-action.
			if (html.indexOf(url) != -1) {
				StringBuilder targetUri = new StringBuilder();
				StringBuilder targetFilePath = new StringBuilder();
				if (!AdInfoStore.buildLocalPaths(null, url,
						targetUri, targetFilePath)) {
					return null;
				}
			
				String extFileName = url.substring(url.lastIndexOf(".") + 1);
				if (extFileName.equals("htm") || extFileName.equals("html")) {
					localLpgs.add("file://" + targetUri);
				}

				// Sub Slot
				JallaTixAction subAction = new JallaTixAction();
				subAction.params.putString("SourceURL", url);
				subAction.params.putString("TempURL", targetFilePath.toString());
				subAction.params.putString("TargetURL", targetUri.toString());
				subAction.callback = subActionCallback;
				subAction.parentActionUUID = action.actionUUID;
				action.subActionQueue.add(subAction);

				// html
				html = html.replace(url, "file://" + targetUri);
			}

		}

		return html;
	}

}
