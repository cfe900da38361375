package com.jallatix.android;

import android.os.Bundle;

public class JallaTixReqMessage extends JallaTixMessage{

    public Bundle params;
    public JallaTixReqMessage(){
        messageType = 1;
        params = new Bundle();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        params.clear();
    }

    
    @Override
    public Runnable createMessageRunnable(){
        Runnable runnable = new HttpRequestRunnable(this);
        return runnable;
    }
}
