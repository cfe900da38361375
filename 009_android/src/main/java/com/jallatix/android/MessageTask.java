/*
 * Base for the runnables that RequestExecutor starts on new threads; it holds the message and,
 * once a subclass sets it, the HTTP client. Subclasses must call super.run last so the executor
 * removes the task and starts queued work. abort shuts down the client's connections.
 */
package com.jallatix.android;

import org.apache.http.client.HttpClient;

abstract class MessageTask implements Runnable
{
	protected HttpClient client;
	protected JallaTixMessage message;
	
	protected MessageTask(JallaTixMessage task)
	{
		this.message = task;
	}
	
	public void abort()
	{
		if (client != null)
		{
			client.getConnectionManager().shutdown();
		}
	}
	
	public void run()
    {
		RequestExecutor.getInstance().taskFinished(message);
    }
	
	@Override
    protected void finalize() throws Throwable
    {
    	super.finalize();
    	message = null;
    }
}
