package com.jallatix.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * The one download that serves every FileRequestMessage for the same url. The file is written to
 * filePath + ".tp" and renamed to filePath when complete; each waiting message then gets the status
 * code in its result and hears of it through its own callback.
 */
class PendingRequest extends FileRequestMessage {

	public final ConcurrentLinkedQueue<FileRequestMessage> messages = new ConcurrentLinkedQueue<FileRequestMessage>();

	@Override
	public Runnable createMessageRunnable() {
		return new DownloadRunnable(this);
	}

	private static class DownloadRunnable extends JallaTixRunnable {

		DownloadRunnable(PendingRequest request) {
			super(request);
		}

		@Override
		public void run() {
			PendingRequest request = (PendingRequest) msg;
			int statusCode = 400;
			File tempFile = new File(request.filePath + ".tp");
			try {
				client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
				HttpGet get = new HttpGet(request.url);
				get.setHeader("Connection", "close");
				HttpResponse response = client.execute(get);
				statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					InputStream in = response.getEntity().getContent();
					FileOutputStream out = new FileOutputStream(tempFile);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
					if (!tempFile.renameTo(new File(request.filePath))) {
						statusCode = 400;
					}
				}
			} catch (Exception e) {
				request.result.putString("ErrorText", e.getLocalizedMessage());
				statusCode = 400;
			} finally {
				tempFile.delete();
				client.getConnectionManager().shutdown();
			}
			request.result.putInt("StatusCode", statusCode);
			for (FileRequestMessage fmsg : request.messages) {
				fmsg.result.putAll(request.result);
				if (null != fmsg.callback) {
					fmsg.callback.onJallaTixMessageFinish(fmsg);
				}
			}
			super.run();
		}
	}
}
