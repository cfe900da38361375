/*
 * Handles code 1006. For each "file" URI in an action's LpgCache, it reads the local page, finds
 * the remote URLs in it and creates one sub action per URL. Sub actions for .html or .htm pages go
 * to code 1014 to be fetched and scanned in turn, and all others go to code 1013 for a plain
 * download. As each sub action finishes, onSubActionFinished swaps its remote URL in the owner
 * page for the local path. The parent is reported once it is finished.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;

final class ResourceCacheHandler extends ActionProcessor{
	
	ResourceCacheHandler(Handler controlHandler)
	{
		super(controlHandler);
		this.actionType = 1006;
	}
	
	@Override
	public final void handleMessage(Message msg) 
	{
		if(false == (msg.obj instanceof JallaTixAction))
			return;
		JallaTixAction action = (JallaTixAction)msg.obj;
		
		this.runningActions.put(action.actionUUID, action);
		
		// Without LpgCache there is nothing to cache, and the action is reported through
		// onActionDone rather than onSubActionFinished.
		if(false == action.params.containsKey("LpgCache"))
		{
			this.runningActions.remove(action.actionUUID);
			
			if(null != action.callback)
			{
				action.callback.onActionDone(action);
			}
			return;
		}
		
		ArrayList<String> sources = action.params.getStringArrayList("LpgCache");
			
		for(int i = 0; i < sources.size(); ++i)
		{
			URI url = URI.create(sources.get(i));
			// Entries with any other scheme are skipped; only local files are read and rewritten.
			if(false == url.getScheme().equals("file"))
				continue;
			
			String template = FileStore.readFile(new File(url));
			LinkedList<String> collection = new LinkedList<String>();
			// Sub actions are created only when both collectUrls and checkUrls accept the page.
			if(FileStore.collectUrls(template, collection) && FileStore.checkUrls(template, collection))
			{
				for(int j = 0; j < collection.size(); ++j)
				{
					URI subUrl = URI.create(collection.get(j));
					// URLs that already use the file scheme point at local copies and need no
					// download.
					if(subUrl.getScheme().equals("file"))
						continue;
					
					String subResourcePattern = collection.get(j);
					int subPos = template.indexOf(subResourcePattern);
					if(-1 != subPos)
					{
						StringBuilder sourceResourcePath=new StringBuilder();
						StringBuilder targetResourcePath = new StringBuilder();
						if(false == FileStore.resolveUrl(null, subResourcePattern,
								sourceResourcePath, targetResourcePath))
						{
							// A URL that cannot be resolved stops the scan of this page; sub
							// actions already queued are still dispatched below.
							break;
						}
						
						JallaTixAction subAction = new JallaTixAction();
						subAction.params.putString("OwnerURL", url.getPath());
						subAction.params.putString("SourceURL", subResourcePattern);
						// TargetURL takes the first path resolveUrl fills and TempURL the second,
						// the same order TemplateHandler uses.
						subAction.params.putString("TempURL", targetResourcePath.toString());
						subAction.params.putString("TargetURL", sourceResourcePath.toString());
						subAction.callback = this.callback;
						subAction.parentActionUUID = action.actionUUID;
						action.subActionQueue.add(subAction);
					}
				}
			}
		}
		
		for(JallaTixAction subAction : action.subActionQueue)
		{
			String fileExt = subAction.params.getString("SourceURL");
			// The extension is the text after the last dot, so "img/logo.png" gives "png"; a URL
			// with no dot yields the whole string and goes to code 1013.
			fileExt = fileExt.substring(fileExt.lastIndexOf(".")+1);
			if(fileExt.equals("html") || fileExt.equals("htm"))
			{
				Message nextMsg = this.handler.obtainMessage(1014);
				nextMsg.obj = subAction;
				nextMsg.sendToTarget();
			}
			else{
				Message nextMsg = this.handler.obtainMessage(1013);
				nextMsg.obj = subAction;
				nextMsg.sendToTarget();
			}
		}
		
		// Checked after dispatch, so an action whose pages produced no sub actions can be reported
		// here.
		if(true == action.isActionFinish())
		{
			this.runningActions.remove(action.actionUUID);
			if(null != action.callback)
			{
				action.callback.onSubActionFinished(action);
			}
		}
	}
	
	/*
	 * action: Must be a sub action
	 * 
	 * */
	@Override
	protected final void onSubActionFinished(JallaTixAction action)
	{
		if(false == this.runningActions.containsKey(action.parentActionUUID))
			return;
		
		JallaTixAction parentAction = this.runningActions.get(action.parentActionUUID);
		parentAction.subActionQueue.remove(action);
		
		if(true == action.params.containsKey("OwnerURL"))
		{
			String ownerPath = action.params.getString("OwnerURL");
			String content = FileStore.readFile(new File(ownerPath));
			
			String key = action.params.getString("SourceURL");
			String value = "file://"+action.params.getString("TargetURL");
			content = content.replace(key, value);
			FileStore.writeFile(new File(ownerPath), content);
		}
		
		// The parent's own callback hears of it only when its last tracked work is done.
		if(true == parentAction.isActionFinish())
		{
			this.runningActions.remove(parentAction.actionUUID);
			
			if(null != parentAction.callback)
			{
				parentAction.callback.onSubActionFinished(parentAction);
			}
		}
	}
}
