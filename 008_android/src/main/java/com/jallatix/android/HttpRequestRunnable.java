/*
 * Runs one message's HTTP request on a new client and writes the outcome into the message's result
 * bundle before notifying its callback. The request comes from the message's createHttpRequest. It
 * is sent through a single-connection manager that handles http on port 80 and https on 443, with
 * five-second connect and read timeouts, and the whole body is read into memory. When a
 * Content-Length header is present, the body size must match it, or a 400 status and an error text
 * replace the real response. The callback runs in the finally block, so it fires on success and on
 * any exception, and the base run follows.
 */
package com.jallatix.android;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class HttpRequestRunnable extends JallaTixRunnable {

	public HttpRequestRunnable(JallaTixMessage message) {
		super(message);
	}
	
	@Override
	public void run() {
		try {
			SchemeRegistry supportedSchemes = new SchemeRegistry();
			supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),80));
			supportedSchemes.register(new Scheme("https", new SslSocketFactory(), 443));
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.connection.timeout", 5000);
			httpParams.setParameter("http.socket.timeout", 5000);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");	
	        SingleClientConnManager cm = new SingleClientConnManager(httpParams, supportedSchemes);
	        HttpClient client = new DefaultHttpClient(cm, httpParams);
	        HttpResponse httpResponse = client.execute(msg.createHttpRequest());
	        Header[] sizeHeaders = httpResponse.getHeaders("Content-Length");
	        if (sizeHeaders.length == 0)
	        {
	        	byte[] responseBody = EntityUtils.toByteArray(httpResponse.getEntity());
	        	msg.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
				msg.result.putByteArray("ResponseBody", responseBody);
	        }
	        else
	        {
	        	// Only the first Content-Length header is used; a non-numeric value makes parseInt
	        	// throw, and the catch below turns that into an error text.
	        	int contentLength = Integer.parseInt(sizeHeaders[0].getValue());
	        	byte[] responseBody = EntityUtils.toByteArray(httpResponse.getEntity());
	        	// For example, a header of 1024 with 1000 bytes read gives StatusCode 400 and no
	        	// ResponseBody in the result.
	        	if (responseBody.length != contentLength)
	        	{
	        		msg.result.putInt("StatusCode", 400);
	        		msg.result.putString("ErrorText", "Bad Response Size");
	        	}
	        	else
	        	{
		        	msg.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
					msg.result.putByteArray("ResponseBody", responseBody);
	        	}
	        }
		} catch (Exception e) {
			// Removing StatusCode lets the callback tell a failure from a response; ErrorText then
			// holds the exception's message, which can be null.
			msg.result.remove("StatusCode");
			msg.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			if (msg.callback != null)
				msg.callback.onJallaTixMessageFinish(msg);
		}
		super.run();
	}

}
