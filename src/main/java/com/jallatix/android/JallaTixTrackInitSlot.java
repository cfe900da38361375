package com.jallatix.android;

import android.os.Handler;

import java.io.File;

/**
 * Resends every track file left in the Track directory. It runs as message code 2000 when the
 * module starts.
 */
class JallaTixTrackInitSlot extends JallaTixTrackSlot
{
	JallaTixTrackInitSlot(Handler handler)
	{
		super(handler);

		this.messageCode = 2000;
	}

	@Override
	protected void processJallaTixAction(JallaTixAction action)
	{
		// When the "track_on" setting is 0, stored files are left on disk and nothing is sent.
		if((Integer) JallaTixConfigureModule.getInstance().getConfigureData("track_on") == 0)
		{
			return;
		}
		
		this.actionMap.put(action.actionUUID, action);
		
		File trackDir = new File(JallaTixAppInfo.packageDataDir + "/" + "Track" + "/");
		if(!trackDir.exists())
		{
			trackDir.mkdirs();
		}
		File fileList[] = trackDir.listFiles();
		// listFiles returns null if the directory could not be read or created. In that case
		// nothing is queued.
		if(null != fileList)
		{
			for(int i = 0; i < fileList.length; i++)
			{
				JallaTixTrackMessage msg = new JallaTixTrackMessage();
				msg.trackPath = fileList[i].getPath();
				msg.callback = callback;
				action.messageQueue.add(msg);
				this.mtaMap.put(msg.messageUUID, action.actionUUID);
				JallaTixNetModule.getInstance().pushJallaTixMessage(msg);				
			}
		}
		
		// With no files queued, the action finishes at once. Otherwise it finishes when the last
		// upload succeeds.
		if(action.isActionFinish())
		{
			this.actionMap.remove(action.actionUUID);
			
			if(null != action.callback)
			{
				action.callback.onJallaTixActionFinish(action);			
			}
		}
	}
}
