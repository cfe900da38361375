package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;

final class LocalCacheSlot extends JallaTixSlot
{
    LocalCacheSlot(Handler handler)
    {
        super(handler);
        
        this.messageCode = 1006;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public final void processMessage(Message message)
    {
        if(message.obj instanceof JallaTixAction)
        {
            JallaTixAction action = (JallaTixAction)message.obj;
            // Stored before validation; the error path removes it again so no entry outlives a
            // failed action.
            actionMap.put(action.actionUUID, action);
            
            if(false == action.params.containsKey("LpgCache"))
            {
                actionMap.remove(action.actionUUID);

                if(action.callback != null)
                {
                    action.callback.onJallaTixActionError(action);
                }
                return;
            }

            ArrayList<String> lpgCacheList = action.params.getStringArrayList("LpgCache");
            
            // Non-file entries are skipped, as is any page for which either AdInfoStore loader
            // returns false, so one bad page does not stop the rest.
            for(int i = 0; i < lpgCacheList.size(); ++i)
            {
                URI lpgCacheURI = URI.create(lpgCacheList.get(i));
                if(false == lpgCacheURI.getScheme().equals("file"))
                {
                    continue;
                }
                
                String lpgContent = JallaTixFileUtility.readStringFromFile(new File(lpgCacheURI));
                LinkedList<String> cacheList = new LinkedList<String>();
                if(false == AdInfoStore.loadCacheList(lpgContent, cacheList))
                {
                    continue;
                }
                
                if(false == AdInfoStore.loadAdDataCacheItems(lpgContent, cacheList))
                {
                    continue;
                }
                
                for(int j = 0; j < cacheList.size(); ++j)
                {
                    URI cacheURI = URI.create(cacheList.get(j));
                    if(cacheURI.getScheme().equals("file"))
                    {
                        continue;
                    }
                    
                    String sourceURL = cacheList.get(j);
                    // Only remote URLs that occur literally in the page text are queued, because
                    // the owner file is later rewritten by plain string replacement.
                    if(-1 == lpgContent.indexOf(sourceURL))
                    {
                        continue;
                    }
                    StringBuilder targetURL = new StringBuilder();
                    StringBuilder tempURL = new StringBuilder();
                    // A failed path build ends this page's scan with break, so its later entries
                    // stay uncached; the outer loop still moves on to the next page.
                    if(false == AdInfoStore.buildCachePaths(null, sourceURL, targetURL, tempURL))
                        break;
                    
                    JallaTixAction subAction = new JallaTixAction();
                    subAction.params.putString("OwnerURL", lpgCacheURI.getPath());
                    subAction.params.putString("SourceURL", sourceURL);
                    subAction.params.putString("TempURL", tempURL.toString());
                    subAction.params.putString("TargetURL", targetURL.toString());
                    subAction.callback = this.subActionCallback;
                    subAction.parentActionUUID = action.actionUUID;
                    action.subActionQueue.add(subAction);
                }
            }
            
            // Every sub-action is queued before any is dispatched, and sendToTarget only enqueues,
            // so the finish check below already sees the full set.
            for(JallaTixAction subAction : action.subActionQueue)
            {
                String key = subAction.params.getString("SourceURL");
                // The text after the last dot decides the route: index.htm gives htm and goes to
                // 1014, while img.png gives png and goes to 1013.
                String extension = key.substring(key.lastIndexOf(".") + 1);
                if(extension.equals("html") || extension.equals("htm"))
                {
                    Message respDownloadPage = this.handler.obtainMessage(1014);
                    respDownloadPage.obj = subAction;
                    respDownloadPage.sendToTarget();
                }
                else
                {
                    Message respCacheRes = this.handler.obtainMessage(1013);
                    respCacheRes.obj = subAction;
                    respCacheRes.sendToTarget();
                }
            }
            
            if(action.isActionFinish())
            {
                actionMap.remove(action.actionUUID);

                if(action.callback != null)
                {
                    action.callback.onJallaTixActionFinish(action);
                }
            }
        }
    }

    @Override
    protected final void processSubActionFinish(JallaTixAction subAction)
    {
        // A parent that has already finished or failed is gone from actionMap, so its late
        // completions do nothing.
        if(false == actionMap.containsKey(subAction.parentActionUUID))
        {
            return;
        }
        
        JallaTixAction action = actionMap.get(subAction.parentActionUUID);
        action.subActionQueue.remove(subAction);
        
        if(subAction.params.containsKey("OwnerURL"))
        {
            String ownerURL = subAction.params.getString("OwnerURL");
            String ownerContent = JallaTixFileUtility.readStringFromFile(new File(ownerURL));
            String targetContent = ownerContent.replace(subAction.params.getString("SourceURL"), "file://" + subAction.params.getString("TargetURL"));
            JallaTixFileUtility.writeStringToFile(new File(ownerURL), targetContent);
        }
        
        if(action.isActionFinish())
        {
            actionMap.remove(action.actionUUID);

            if(action.callback != null)
            {
                action.callback.onJallaTixActionFinish(action);
            }
        }
    }

}
