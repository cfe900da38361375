/*
 * Progress dialog that treats Back or Home as a cancel. It stops the running download through
 * DownloadUtils and dismisses itself, then still passes the key on to the normal dialog handling.
 */
package com.jallatix.android.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.jallatix.android.ads.msg.JallaTixUtility;

public class DownloadProgressDialog extends ProgressDialog
{

    public DownloadProgressDialog(Context context)
    {
        super(context);

    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        
        JallaTixUtility.DebugLog("ProgressDialog", Integer.toString(keyCode));
        
        if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode)
        {
            DownloadUtils.downloadInterrupt();
            dismiss();
            
            JallaTixUtility.DebugLog("ProgressDialog", "close");
        }
        return  super.dispatchKeyEvent(event);
    }

}
