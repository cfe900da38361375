package com.jallatix.android;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class JallaTixTrackPostMessage extends JallaTixTrackMessage {

    @Override
    public HttpRequestBase createHttpRequest() {
        File file = new File(trackPath);
        String content  = JallaTixFileUtility.readStringFromFile(file);

        HttpPost post = new HttpPost(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
        try {
            StringEntity entity = new StringEntity(content);
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            
        }
        post.setHeader("Connection","close");
        return post;
    }

    @Override
    public Runnable createMessageRunnable() {
        Runnable runnable = new TrackRunnable(this);
        return runnable;
    }

}
