/*
 * Handles template-banner actions on the handler's thread. A client action arrives as a message
 * and is turned into a network request. The request and action UUIDs are linked through mtaMap and
 * actionMap, and the reply comes back through this same handler. The reply's JSON names a template
 * and a data array; the template is read from a cached file or fetched and saved, then the data is
 * spliced in. Resource links are rewritten to local file paths, each link gets a download
 * sub-action posted with code 1013, and the finished HTML goes into the action's result.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TemplateActionSlot extends JallaTixSlot {

	public TemplateActionSlot(Handler handler) {
		super(handler);
		// This is the same code HandlerMessageCallback posts with, so network replies re-enter
		// processMessage.
		this.messageCode = 1005;
		this.messageCallback = new HandlerMessageCallback();
		// 自身添加的filter
		ActionRequestFilter filter = new ActionRequestFilter();
		filterLinkedList.add(filter);
	}

	@Override
	public final void processMessage(Message msg) {
		// Two kinds of message arrive here: new client actions and completed network requests.
		if (msg.obj instanceof JallaTixAction) {
			if (filterJallaTixAction((JallaTixAction) msg.obj)) {
				processJallaTixActionError((JallaTixAction) msg.obj);
				return;
			}
			// 处理Client请求
			JallaTixAction action = (JallaTixAction) msg.obj;
			// The action is registered before the request is sent, so the reply lookup below can
			// find it.
			actionMap.put(action.actionUUID, action);
			// 生成请求消息块
			NetRequestMessage requestMessage = new NetRequestMessage();
			requestMessage.callback = messageCallback;
			requestMessage.params = action.params;
			// 绑定请求与动作的关系
			action.messageQueue.add(requestMessage);
			// Links the request UUID back to its action; replies with no entry here are dropped
			// below.
			mtaMap.put(requestMessage.messageUUID, action.actionUUID);
			// 发送请求
			JallaTixNetModule.getInstance().pushJallaTixMessage(requestMessage);
		} else if (msg.obj instanceof NetRequestMessage) {
			// 处理网络返回	
			NetRequestMessage requestMessage = (NetRequestMessage) msg.obj;
			// Replies for unknown or already removed actions are ignored without any callback.
			if (mtaMap.containsKey(requestMessage.messageUUID) == false) {
				return;
			}
			UUID actionUUID = mtaMap.get(requestMessage.messageUUID);
			if (actionMap.containsKey(actionUUID) == false) {
				return;
			}
			// 读取请求参数
			JallaTixAction action = actionMap.get(actionUUID);
			// 解除请求与动作的关系
			mtaMap.remove(requestMessage.messageUUID);
			// The request is unbound before the status check, so failing replies do not stay
			// queued on the action.
			action.messageQueue.remove(requestMessage);
			// 分析结果参数
			Integer statusCode = requestMessage.result.getInt("StatusCode");
			// Only 200 and 302 count as success; for example, a 404 takes the error path.
			if (statusCode != 200 && statusCode != 302) {
				// 错误,移除并回调
				processJallaTixActionError(action);
				return;
			}

			String bannerHTMLsrc = null;
			String templateContent = null;
			
			try {
				String responseString = EncodingUtils.getString(requestMessage.result.getByteArray("ResponseBody"), "UTF-8");
				if (responseString == null || responseString.length() == 0)
				{
					// 返回内容为空
					processJallaTixActionError(action);
					return;
				}
				JSONObject json = new JSONObject(responseString);
				String templateName = json.getString("template");
				JSONArray templateData = json.getJSONArray("data");
				//读取文件
				File file = ResourceLinkUtil.getTemplateFile(null, templateName);
				if (file != null)
				{
					if (file.exists()) {
						templateContent = JallaTixFileUtility.readStringFromFile(file);
					} else {
						templateContent = JallaTixHtmlUtility.getTemplateContent(templateName);
						if (templateContent != null && templateContent.trim().equals("") == false) {
							// 存起来
							templateContent = templateContent.replace("{#platform#}", String.valueOf(2));
							JallaTixFileUtility.writeStringToFile(file, templateContent);
						}
						else
						{
							// 无请求的模板
							file.delete();
							// 模板无获取
							processJallaTixActionError(action);
							return;
						}
					}
				}
				else
				{
					// 无模板
					processJallaTixActionError(action);
					return;
				}
				// All backslashes are stripped from the data JSON before it replaces the literal
				// "[{#data#}]" marker, so an escaped "\/" becomes "/".
				bannerHTMLsrc = templateContent.replace("[{#data#}]", templateData.toString().replace("\\", ""));
			} catch (JSONException e) {
				e.printStackTrace();
				// Json格式有错误
				processJallaTixActionError(action);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				processJallaTixActionError(action);
				return;
			}
			
			if (bannerHTMLsrc == null || bannerHTMLsrc.length() == 0)
			{
				// HTML片段错误
				processJallaTixActionError(action);
				return;
			}
			
			// 重写HTML内容
			ArrayList<String> lpgCache = new ArrayList<String>();
			// Fills action.subActionQueue and lpgCache as a side effect; null means link
			// collection or path building failed.
			bannerHTMLsrc = rewriteLocalLinks(bannerHTMLsrc, action, lpgCache);
			if (bannerHTMLsrc == null) {
				// 本地化过程失败,移除并回调
				processJallaTixActionError(action);
				return;
			}
			// 发送所有子动作
			Iterator<JallaTixAction> iter = action.subActionQueue.iterator();
			// Each sub-action is posted to the handler with code 1013 so its resource is fetched
			// separately.
			while (iter.hasNext()) {
				JallaTixAction subAction = iter.next();
				Message actionMessage = handler
						.obtainMessage(1013);
				actionMessage.obj = subAction;
				actionMessage.sendToTarget();
			}
			// 保存结果
			action.result.putString("BannerHTML", bannerHTMLsrc);
			if (lpgCache.size() != 0) {
				action.result.putStringArrayList("LpgCache", lpgCache);
			}
			// 结束判断
			if (action.isActionFinish()) {
				// 移除母队列
				actionMap.remove(action.actionUUID);
				// 回调
				if (action.callback != null) {
					// If the action is not finished, it stays in actionMap and no callback is made
					// here.
					action.callback.onJallaTixActionFinish(action);
				}
				return;
			}
		}
	}

	// 请求的网络回调
	final private HandlerMessageCallback messageCallback;

	/**
	 * Posts the finished network message back to this handler as code 1005, so the reply is
	 * handled on the handler's thread in the NetRequestMessage branch.
	 */
	final class HandlerMessageCallback implements IJallaTixMessageCallback {

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage message) {
			Message msg = handler
					.obtainMessage(1005);
			msg.obj = message;
			msg.sendToTarget();
		}
	}

	// ---------------- 私有实现 ------------------ //
	private String rewriteLocalLinks(String html, JallaTixAction action,
			ArrayList<String> newFiles) {
		LinkedList<String> source = new LinkedList<String>();
		if (!ResourceLinkUtil.collectLinks(html, source)) {
			return null;
		}
		if (!ResourceLinkUtil.collectExtraLinks(html, source)) {
			return null;
		}
		for (int i = 0; i < source.size(); ++i) {
			String link = source.get(i);
			// Skips links no longer in the HTML, such as a duplicate already replaced by an
			// earlier pass.
			if (html.indexOf(link) == -1) {
				continue;
			}
			StringBuilder localPath = new StringBuilder();
			StringBuilder tmpPath = new StringBuilder();
			if (!ResourceLinkUtil.buildLocalPaths(null, link, localPath,
					tmpPath)) {
				return null;
			}
			// 对HTML文件的特殊处理
			String extName = link.substring(link.lastIndexOf(".") + 1);
			// The extension is taken after the last dot, so "a/page.html" gives "html"; only HTML
			// pages are recorded in newFiles.
			if (extName.equals("htm") || extName.equals("html")) {
				newFiles.add("file://" + localPath.toString());
			}
			// 生成Action
			JallaTixAction subAction = new JallaTixAction();
			subAction.params.putString("SourceURL", link);
			subAction.params.putString("TempURL", tmpPath.toString());
			subAction.params.putString("TargetURL", localPath.toString());
			subAction.callback = subActionCallback;
			subAction.parentActionUUID = action.actionUUID;
			action.subActionQueue.add(subAction);
			// Every occurrence of the link is replaced at once.
			html = html.replace(link, "file://" + localPath.toString());
		}
		return html;
	}
}
