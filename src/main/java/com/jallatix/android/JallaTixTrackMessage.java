package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class JallaTixTrackMessage extends JallaTixMessage {

    public String trackPath;

    public JallaTixTrackMessage() {
        messageType = 3;
    }

    @Override
    public HttpRequestBase createHttpRequest() {
        
        File file = new File(trackPath);
        String url = JallaTixFileUtility.readStringFromFile(file);
        HttpGet get = new HttpGet(url);
        get.setHeader("Connection", "close");
        return get;
    }

    @Override
    public Runnable createMessageRunnable() {
        Runnable runnable = new TrackRunnable(this);
        return runnable;
    }

}
