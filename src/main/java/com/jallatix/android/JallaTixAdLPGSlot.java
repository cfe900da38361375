/*
 * Handles messages with code 1006, whose actions list local landing-page files under "LpgCache".
 * Each file is parsed for resource URLs, and every remote one becomes a queued sub-action. Each
 * sub-action is then posted to code 1014 if it points at an html or htm page, or to 1013
 * otherwise. When a sub-action finishes, its URL in the owner file is replaced with the local file
 * path, and the parent finishes once isActionFinish reports true. Parents are kept in actionMap by
 * UUID between these steps.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

class JallaTixAdLPGSlot extends JallaTixSlot {

	JallaTixAdLPGSlot(Handler handler)
	{
		super(handler);
		// The module stores this slot in slotMap under this code.
		messageCode = 1006;
	}
	
	@Override
	public void processMessage(Message message)
	{
		if (message.obj instanceof JallaTixAction)
		{
			processRequestLPGCacheAction((JallaTixAction)message.obj);
		}
	}
	
	private void processRequestLPGCacheAction(JallaTixAction action)
	{
		// Registered first so processSubActionFinish can find the parent through parentActionUUID.
		actionMap.put(action.actionUUID, action);
		
		if (false == action.params.containsKey("LpgCache"))
		{
			actionMap.remove(action.actionUUID);
			if (null != action.callback)
			{
				action.callback.onJallaTixActionError(action);
			}
			return;
		}
		
		ArrayList<String> lpgList = action.params.getStringArrayList("LpgCache");

		for(int index = 0; index < lpgList.size(); index++)
		{
			URI lpgURI = URI.create(lpgList.get(index));
			// Only local files are parsed, and other schemes are skipped.
			if (false == lpgURI.getScheme().equals("file"))
			{
				continue;
			}
			parserLPGResponseBody(lpgURI,action);
		}
		
		// The sub-actions are posted to the handler rather than run here, so they are processed
		// after this method returns.
		Iterator<JallaTixAction> subActionIterator = action.subActionQueue.iterator();
		while(subActionIterator.hasNext())
		{
			JallaTixAction subAction = subActionIterator.next();
			
			String sourceURL = subAction.params.getString("SourceURL");
			
			// Example: "page.html" gives "html" and goes to 1014, while "img.png" gives "png" and
			// goes to 1013.
			String extName = sourceURL.substring(sourceURL.lastIndexOf(".")+1);
			
			if (!(extName.equals("html") || extName.equals("htm")))
			{
				Message subMessage = handler.obtainMessage(1013);
				subMessage.obj = subAction;
				subMessage.sendToTarget();
			}
			else
			{
				Message subMessage = handler.obtainMessage(1014);
				subMessage.obj = subAction;
				subMessage.sendToTarget();
				
			}
		}
		
		// Checked here as well as in processSubActionFinish, so a parent can complete without
		// waiting for a sub-action callback.
		if (action.isActionFinish())
		{
			actionMap.remove(action.actionUUID);
			if (null != action.callback)
			{
				action.callback.onJallaTixActionFinish(action);
			}
			return;
		}
	}
	
	/**
	 * Returns false at the first failing step, and any sub-actions queued before that point stay
	 * on the action.
	 */
	private boolean parserLPGResponseBody(URI ownerURL,JallaTixAction action)
	{
		boolean hresult = true;
		
		MessageDigest digest = null;		
		
		String responseBody = JallaTixFileUtility.readStringFromFile(new File(ownerURL));
		
		LinkedList<String> cacheList = new LinkedList<String>();
		
		/*解析MCD*/
		hresult = JallaTixAdModuleHelper.parserCacheData(responseBody, cacheList);
		if (false == hresult)
		{
			return hresult;
		}
		
		/*解析AdData*/
		hresult = JallaTixAdModuleHelper.parserAdData(responseBody,cacheList);
		if (false == hresult)
		{
			return hresult;
		}
		
		for(int index = 0; index< cacheList.size();index++)
		{
			// Entries that already use the file scheme are local and need no download.
			URI sourceURI = URI.create(cacheList.get(index));
			if (sourceURI.getScheme().equals("file"))
			{
				continue;
			}
			
			String sourceURL = cacheList.get(index);
			
			// Only URLs that appear literally in the body are queued, since the later rewrite
			// replaces that exact text.
			int startPos = responseBody.indexOf(sourceURL);
			if (startPos == -1)
			{
				continue;
			}
			
			StringBuilder targetURL  = new StringBuilder();
			StringBuilder tempURL    = new StringBuilder();
			
			// Fills targetURL and tempURL from sourceURL.
			hresult =   JallaTixAdModuleHelper.generateCacheURLFormSourceURL(digest,sourceURL,targetURL,tempURL);
			if (false == hresult)
			{
				return hresult;
			}
			
			JallaTixAction subAction = new JallaTixAction();
			// The owner file's path is kept so processSubActionFinish knows which file to rewrite.
			subAction.params.putString("OwnerURL", ownerURL.getPath());
			subAction.params.putString("SourceURL", sourceURL);
			subAction.params.putString("TempURL", tempURL.toString());
			subAction.params.putString("TargetURL", targetURL.toString());
			subAction.callback = subActionCallback;
			subAction.parentActionUUID = action.actionUUID;
			action.subActionQueue.add(subAction);
		}
		
		return hresult;
	}
	
	@Override
	protected void processSubActionFinish(JallaTixAction subAction)
	{
		// The parent is gone once it has finished or failed, so late sub-action results are
		// ignored.
		if (false == actionMap.containsKey(subAction.parentActionUUID))
		{
			return;
		}
		
		JallaTixAction action = actionMap.get(subAction.parentActionUUID);
		
		action.subActionQueue.remove(subAction);
		
		if (subAction.params.containsKey("OwnerURL"))
		{
			String ownerURL = subAction.params.getString("OwnerURL");
			String ownerData = JallaTixFileUtility.readStringFromFile(new File(ownerURL));
			ownerData = ownerData.replace(subAction.params.getString("SourceURL"),
					"file://" + subAction.params.getString("TargetURL"));
			JallaTixFileUtility.writeStringToFile(new File(ownerURL), ownerData);
		}
		if (action.isActionFinish())
		{
			actionMap.remove(action.actionUUID);
			if (null != action.callback)
			{
				action.callback.onJallaTixActionFinish(action);
			}
			return;
		}
	}
}
