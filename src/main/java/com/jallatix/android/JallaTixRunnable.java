/*
 * Base for network work units: it holds the message and HTTP client, and destoryRunnable shuts
 * down the client's connections. Its run reports the message finished to the net module, so
 * subclasses call super.run after their own work.
 */
package com.jallatix.android;

import org.apache.http.client.HttpClient;

public abstract class JallaTixRunnable implements Runnable {
    protected JallaTixMessage msg;
    protected HttpClient client;

    protected JallaTixRunnable(JallaTixMessage msg) {
        this.msg = msg;
    }

    public void destoryRunnable() {
        if (null != client) {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public void run() {
        JallaTixNetModule.getInstance().onMessageFinished(msg);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        msg = null;
    }

}
