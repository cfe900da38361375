/*
 * Runs a general request message on its own thread. It builds a client with http and https schemes
 * and five-second connect and read timeouts, executes the message's request and reads the whole
 * body into memory. StatusCode and ResponseBody are stored in the message result. A body whose
 * size disagrees with Content-Length is reported as status 400 with ErrorText, and any exception
 * leaves only ErrorText. The callback runs before the inherited run tells RequestExecutor the task
 * is done.
 */
package com.jallatix.android;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class HttpRequestTask extends MessageTask
{
	public HttpRequestTask(JallaTixMessage message)
	{
		super(message);
	}
	
	@Override
    public final void run()
    {
		try
		{
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(
					new Scheme("https", new HttpsSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
    		params.setParameter("http.connection.timeout", 5000);
    		params.setParameter("http.socket.timeout", 5000);
    		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    		HttpProtocolParams.setContentCharset(params, "UTF-8");
    		SingleClientConnManager ccm = new SingleClientConnManager(params, schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(ccm, params);
			
        	HttpRequestBase httpRequest = message.createHttpRequest();
        	HttpResponse httpResponse = httpClient.execute(httpRequest);
        	Header[] hdrLen = httpResponse.getHeaders("Content-Length");
        	byte[] responseData = null;
        	
        	// Without Content-Length there is nothing to check against, so the server's status and
        	// body are stored directly, including for error statuses.
        	if (hdrLen.length == 0)
        	{
				responseData = EntityUtils.toByteArray(httpResponse.getEntity());
				message.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
				message.result.putByteArray("ResponseBody", responseData);
        	}
        	else
        	{
        		int expectedLen = Integer.parseInt(hdrLen[0].getValue());
        		responseData = EntityUtils.toByteArray(httpResponse.getEntity());
        		// A length mismatch replaces the server's status with 400 and stores no body; for
        		// Content-Length 120 and 100 bytes read, StatusCode becomes 400 and ErrorText "Bad
        		// Response Size".
        		if (responseData.length != expectedLen)
        		{
        			message.result.putInt("StatusCode", 400);
            		message.result.putString("ErrorText", "Bad Response Size");
        		}
        		else
        		{
    				message.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
    				message.result.putByteArray("ResponseBody", responseData);
        		}
        	}
    	}
		catch (Exception e)
		{
			// Removing StatusCode lets callers tell a transport failure, which carries only
			// ErrorText, apart from an HTTP response.
			message.result.remove("StatusCode");
    		message.result.putString("ErrorText", e.getLocalizedMessage());
		}
		finally
		{
			if (message.callback != null)
			{
    			message.callback.onJallaTixMessageFinish(message);
			}
		}
    	
        super.run();
    }
}
