/*
 * Describes one file download, which RequestExecutor recognises by messageType 2 and DownloadTask
 * runs. DownloadTask first calls createHttpRequest, which sets resumable and existingLength, and
 * then reads those fields to decide how to treat the response.
 */
package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

class DownloadMessage extends JallaTixMessage
{
    public String url;
    public String partialPath;
    public String targetPath;
    Boolean resumable;
    long existingLength;
    
    public DownloadMessage()
    {
    	messageType = 2;
    }
    
    @Override
    public HttpRequestBase createHttpRequest()
    {
    	HttpGet request = new HttpGet(url);
    	// An existing partial file means an earlier attempt stopped partway, so the request asks
    	// only for the remaining bytes; with 1000 bytes on disk the header is "bytes=1000-".
    	File partFile = new File(partialPath);
    	if (partFile.exists())
    	{
    		resumable = true;
    		existingLength = partFile.length();
    		request.setHeader("Range", String.format("bytes=%d-", partFile.length()));
    	}
    	else
    	{
    		resumable = false;
    	}
    	return request;
    }
    
    @Override
    public Runnable createMessageRunnable()
    {
    	return new DownloadTask(this);
    }
}
