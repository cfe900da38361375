/*
 * A message slot with code 1006 that points cached HTML pages at local copies of their resources.
 * For each file URL in an action's LpgCache list, it reads the page and gathers remote URLs with
 * loadCacheList and loadAdDataUrls. It queues one sub-action per URL that appears in the page
 * text, carrying owner, source, temp and target paths. Sub-actions go to the handler as message
 * 1013, or 1014 for .html and .htm sources. Each finished sub-action rewrites its URL in the owner
 * page, and then the parent is checked with isActionFinish.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;

final class LpgCacheSlot extends JallaTixSlot {
	LpgCacheSlot(Handler handler) {
		super(handler);
		this.messageCode = 1006;
	}

	@Override
	public final void processMessage(Message message) {
		// Messages without a JallaTixAction are ignored.
		if (message.obj instanceof JallaTixAction) {
			JallaTixAction action = (JallaTixAction)message.obj;
			// Registered before any sub-actions are queued, so processSubActionFinish can find the
			// parent by UUID.
			this.actionMap.put(action.actionUUID, action);
			if (true == action.params.containsKey("LpgCache")) {
				ArrayList<String> paths = action.params.getStringArrayList("LpgCache");
				for (int pathIdx = 0; pathIdx < paths.size(); pathIdx++) {
					String urlString = paths.get(pathIdx);
					URI uri = URI.create(urlString);
					if (true == uri.getScheme().equals("file")) {
						File file = new File(uri);
						String fileContent = JallaTixFileUtility.readStringFromFile(file);
						LinkedList<String> cacheResList = new LinkedList<String>();
						boolean additionalCache = true;
						additionalCache = JallaTixAdHelper.loadCacheList(fileContent, cacheResList);
						
						// loadAdDataUrls runs only if loadCacheList succeeded, and both add to the
						// same list.
						if (additionalCache) {
							additionalCache = JallaTixAdHelper.loadAdDataUrls(fileContent, cacheResList);
						}
						
						if (additionalCache) {
							for (int i = 0; i < cacheResList.size(); i++) {
								URI cacheTarget = URI.create(cacheResList.get(i));
								// Resources that are already file URIs are skipped. So are URLs
								// not found literally in the page, because the later rewrite
								// replaces that exact text.
								if (!cacheTarget.getScheme().equals("file")) {
									String oldPath = cacheResList.get(i);
									int location = fileContent.indexOf(oldPath);
									if (location == -1)
										continue;
									
									StringBuilder targetUrl = new StringBuilder();
									StringBuilder tempPath = new StringBuilder();
									// If buildCachePaths fails, the loop stops and no further
									// resources of this page are queued.
									if (!JallaTixAdHelper.buildCachePaths(null, oldPath, targetUrl, tempPath)) {
										break;
									}
									
									JallaTixAction subAction = new JallaTixAction();
									subAction.params.putString("OwnerURL", uri.getPath());
									subAction.params.putString("SourceURL", oldPath);
									subAction.params.putString("TempURL", tempPath.toString());
									subAction.params.putString("TargetURL", targetUrl.toString());
									subAction.callback = this.subActionCallback;
									subAction.parentActionUUID = action.actionUUID;
									action.subActionQueue.add(subAction);
								}
							}
						}
					}
				}
				
				for (JallaTixAction subAction : action.subActionQueue) {
					Message subMessage;
					String suffix = subAction.params.getString("SourceURL").substring(subAction.params.getString("SourceURL").lastIndexOf(".") + 1);
					if (false == suffix.equals("html") && false == suffix.equals("htm")) {
						subMessage = this.handler.obtainMessage(1013);
						subMessage.obj = subAction;
						subMessage.sendToTarget();
					} else {
						subMessage = this.handler.obtainMessage(1014);
						subMessage.obj = subAction;
						subMessage.sendToTarget();
					}
				}

				// Checked here as well, so an action with no queued sub-actions can finish without
				// waiting for a sub-action callback.
				if (action.isActionFinish()) {
					this.actionMap.remove(action.actionUUID);
					if (action.callback != null) {
						action.callback.onJallaTixActionFinish(action);
					}
				}
			} else {
				// An action without an LpgCache entry is dropped from the map and reported as an
				// error.
				this.actionMap.remove(action.actionUUID);
				if (action.callback != null) {
					action.callback.onJallaTixActionError(action);
				}
			}
		}
	}

	@Override
	protected final void processSubActionFinish(JallaTixAction subAction) {
		// A sub-action whose parent is no longer tracked is ignored.
		if (false == this.actionMap.containsKey(subAction.parentActionUUID)) {
			return;
		}
		
		JallaTixAction parentAction = this.actionMap.get(subAction.parentActionUUID);
		parentAction.subActionQueue.remove(subAction);
		
		if (subAction.params.containsKey("OwnerURL")) {
			String owner = subAction.params.getString("OwnerURL");
			File cacheFile = new File(owner);
			String contentString = JallaTixFileUtility.readStringFromFile(cacheFile);
			contentString = contentString.replace(subAction.params.getString("SourceURL"), 
					"file://" + subAction.params.getString("TargetURL"));
			JallaTixFileUtility.writeStringToFile(cacheFile, contentString);
			
		}
		
		if (parentAction.isActionFinish()) {
			this.actionMap.remove(parentAction.actionUUID);
			if (parentAction.callback != null) {
				parentAction.callback.onJallaTixActionFinish(parentAction);
			}
		}
	}

}
