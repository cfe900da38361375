/*
 * Downloads an HTML page for a cache sub-action, then hands the downloaded file back to
 * LocalCacheSlot so that the page's own resources get cached. An incoming action starts a
 * ResumableDownloadMessage on JallaTixNetModule, and mtaMap records which action the download
 * belongs to. The message callback reposts the finished message under this slot's own code 1014,
 * so the second branch of processMessage handles the result on the handler's thread. That branch
 * either fails the action or posts an LpgCache sub-action under code 1006. processSubActionFinish
 * rewrites the owner file when such a sub-action reports back.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

final class ResourceDownloadSlot extends JallaTixSlot
{
    /**
     * One shared callback serves every download this slot starts; it holds no state of its own.
     */
    private final MessageCallback callback = new MessageCallback();
    
	ResourceDownloadSlot(Handler handler)
    {
        super(handler);
        
        this.messageCode = 1014;
    }

    @Override
    public final void processMessage(Message message)
    {
        if(message.obj instanceof JallaTixAction)
        {
            JallaTixAction action = (JallaTixAction)message.obj;
            actionMap.put(action.actionUUID, action);
            
            // The download is written to the TempURL path. Its title field carries the path that
            // later becomes the single LpgCache entry of the follow-up sub-action.
            ResumableDownloadMessage downloadMessage = new ResumableDownloadMessage();
            downloadMessage.callback = this.callback;
            downloadMessage.url = action.params.getString("SourceURL");
            downloadMessage.title = action.params.getString("TragetURL");
            downloadMessage.filePath = action.params.getString("TempURL");
            action.messageQueue.add(downloadMessage);
            this.mtaMap.put(downloadMessage.messageUUID, action.actionUUID);

            JallaTixNetModule.getInstance().pushJallaTixMessage(downloadMessage);
        }
        else
        if(message.obj instanceof ResumableDownloadMessage)
        {
            ResumableDownloadMessage downloadMessage = (ResumableDownloadMessage)message.obj;
            // mtaMap maps a download's messageUUID to the UUID of its owning action, and the entry
            // is dropped here once the result is in.
            UUID actionUUID = mtaMap.get(downloadMessage.messageUUID);
            JallaTixAction action = actionMap.get(actionUUID);
            this.mtaMap.remove(downloadMessage.messageUUID);
            action.messageQueue.remove(downloadMessage);
            
            int statusCode = downloadMessage.result.getInt("StatusCode");
            // A missing status, or any status of 400 or more, fails the whole action, and no cache step follows.
            if(false == downloadMessage.result.containsKey("StatusCode") || statusCode >= 400)
            {
            	processJallaTixActionError(action);
                return;
            }
            
            // The follow-up sub-action reuses the LocalCacheSlot path: its LpgCache list holds
            // only the downloaded page, so that page's resources are cached and its links
            // rewritten in turn.
            ArrayList<String> list = new ArrayList<String>();
            list.add(downloadMessage.title);
            JallaTixAction subAction = new JallaTixAction();
            subAction.params.putString("OwnerURL", action.params.getString("TragetURL"));
            subAction.params.putStringArrayList("LpgCache", list);
            subAction.parentActionUUID = action.actionUUID;
            subAction.callback = this.subActionCallback;
            action.subActionQueue.add(subAction);
            Message cacheLayout = this.handler.obtainMessage(1006);
            cacheLayout.obj = subAction;
            cacheLayout.sendToTarget();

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

	private final class MessageCallback implements IJallaTixMessageCallback
	{
	    /**
	     * Posting to the handler, instead of handling the result here, keeps every action and map
	     * update on the handler's thread.
	     */
	    public final void onJallaTixMessageFinish(JallaTixMessage msg)
	    {
	        Message respResDownloadFinish = handler.obtainMessage(1014);
	        respResDownloadFinish.obj = msg;
	        respResDownloadFinish.sendToTarget();
	    }
	}

    @Override
    protected final void processSubActionFinish(JallaTixAction subAction)
    {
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
