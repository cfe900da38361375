package com.jallatix.android;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Downloads into filePath, appending to partial data, and renames the file to title on success.
 * The outcome goes in result as StatusCode or ErrorText.
 */
final class DownloadRunnable extends JallaTixRunnable {
	public DownloadRunnable(ResumableDownloadMessage msg) {
		super(msg);
	}
	
	@Override
	public final void destoryRunnable() {
		super.destoryRunnable();
		try {
			if(bufferedInput != null) {
				bufferedInput.close();
			}
			if(inputStream != null) {
				inputStream.close();
			}
			if(fileOutput != null) {
				fileOutput.close();
			}
		} catch (IOException e) { }
	}

	@Override
	public final void run() {
		ResumableDownloadMessage jallaTixHttpRunnableMessage = (ResumableDownloadMessage)msg;
		HttpResponse response = null;
		File file = null;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
			schemeRegistry.register(new Scheme("https",new TlsSocketFactory(),443));
			HttpParams params = new BasicHttpParams();
			// Five seconds each for connecting and for every read.
			params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			params.setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SingleClientConnManager cm = new SingleClientConnManager(params,schemeRegistry);
			client = new DefaultHttpClient(cm,params);
			response = client.execute(jallaTixHttpRunnableMessage.createHttpRequest());
			int code = response.getStatusLine().getStatusCode();
			jallaTixHttpRunnableMessage.result.putInt("StatusCode", code);
			// Any code below 400, including redirects and 206, is treated as a body to write.
			if(code < 400) {
				file = new File(jallaTixHttpRunnableMessage.filePath);
				if(false == file.exists()) {
					file.createNewFile();
				}
				// a full (non-partial) response replaces any earlier partial data
				long expectedBase = jallaTixHttpRunnableMessage.fileLength;
				if((jallaTixHttpRunnableMessage.fileExists)&&(code != 206)) {
					file.delete();
					file.createNewFile();
					expectedBase = 0;
				}
				inputStream = response.getEntity().getContent();
				bufferedInput = new BufferedInputStream(inputStream);
				// Append mode lets a 206 body continue the partial file already on disk.
				fileOutput = new FileOutputStream(file,true);
				byte[] buffer = new byte[65536];
				int offset = -1;
				while((offset = bufferedInput.read(buffer)) != -1) {
					fileOutput.write(buffer, 0, offset);
				}
				bufferedInput.close();
				inputStream.close();
				fileOutput.close();
				Header[] lenHeaders = response.getHeaders("Content-Length");
				// Without a Content-Length header (chunked body) the received size is taken as is.
				int contentLength = lenHeaders.length > 0 ? Integer.parseInt(lenHeaders[0].getValue())
						: (int) (file.length() - expectedBase);
				long length = file.length();
				// The expected size is the kept partial length plus Content-Length, e.g. 1000 + 500 = 1500. Any
				// other size discards the file and reports 400.
				if(length != contentLength + expectedBase) {
					file.delete();
					jallaTixHttpRunnableMessage.result.putInt("StatusCode", 400);
				} else if(contentLength == 0) {
					file.delete();
					jallaTixHttpRunnableMessage.result.putInt("StatusCode", 400);
				} else if(!TextUtils.isEmpty(jallaTixHttpRunnableMessage.cachedName)) {
					boolean isMD5Same = false;
					if(jallaTixHttpRunnableMessage.cachedName.
							equals(JallaTixFileUtility.getFileMD5String(file.getAbsolutePath()))) {
						isMD5Same = file.renameTo(new File(jallaTixHttpRunnableMessage.title));
					}
					if(!isMD5Same) {
						file.delete();
						jallaTixHttpRunnableMessage.result.putInt("StatusCode", 400);
					}
				} else {
					file.renameTo(new File(jallaTixHttpRunnableMessage.title));
				}
			} 
		} catch(Exception e) {
			// The exception text is stored next to any StatusCode already put.
			jallaTixHttpRunnableMessage.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			// The callback fires on every path, exceptions included.
			if(jallaTixHttpRunnableMessage.callback != null) {
				jallaTixHttpRunnableMessage.callback.onJallaTixMessageFinish(jallaTixHttpRunnableMessage);
			}
		}
		super.run();
	}
	
	protected FileOutputStream fileOutput;
	protected BufferedInputStream bufferedInput;
	protected InputStream inputStream;
}
