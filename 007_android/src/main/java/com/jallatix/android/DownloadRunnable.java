/*
 * Downloads one file over HTTP or HTTPS into a temporary file, shows a progress notification, and
 * moves the file to its final path only when its size matches the expected total. run builds a
 * one-connection client, records the status code in the message's result bundle, streams the body
 * into the temp file and refreshes the notification at most every two seconds. The stream fields
 * are shared with destoryRunnable so the streams can be closed outside run. The finally block
 * sends the result bundle to JallaTixApkService with action 3, on success and on IOException.
 */
package com.jallatix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class DownloadRunnable extends JallaTixRunnable {
	/**
	 * Kept as fields rather than locals so destoryRunnable can close them while a download is
	 * running.
	 */
	private InputStream input;
	private BufferedInputStream bufferedInput;

	private FileOutputStream output;

	private static int downloadCount = 5;

	public DownloadRunnable(DownloadMessage message) {
		super(message);
	}

	@Override
	public final void destoryRunnable() {
		super.destoryRunnable();
		try {
			if (null != bufferedInput) {
				bufferedInput.close();
			}
			bufferedInput = null;
			if (null != input) {
				input.close();
			}
			input = null;
			if (null != output) {
				output.close();
			}
			output = null;
		} catch (IOException e) {
		}
	}

	@Override
	public final void run() {
		DownloadMessage msg = (DownloadMessage) this.msg;
		try {
			// Plain and TLS schemes on their default ports, with 15-second connect and read
			// timeouts.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.connection.timeout", 15000);
			httpParams.setParameter("http.socket.timeout", 15000);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

			SingleClientConnManager clientConnectionManager = new SingleClientConnManager(
					httpParams, schemeRegistry);
			client = new DefaultHttpClient(clientConnectionManager, httpParams);
			HttpResponse response = client.execute(msg.createHttpRequest());
			int statusCode = response.getStatusLine().getStatusCode();
			msg.result.putInt("StatusCode", statusCode);
			// Codes of 400 and above write nothing. The real code is already in the result.
			if (statusCode < 400) {
				Header[] contentLengths = response.getHeaders("Content-Length");
				// A response without Content-Length is reported as 400 (see the else branch).
				if (0 != contentLengths.length) {
					int length = Integer.parseInt(contentLengths[0].getValue());
					File temp = new File(msg.tempFilePath);
					if (false == temp.exists()) {
						temp.createNewFile();
					}
					// Expected final size is the bytes already on disk plus this body. For
					// example, startOffset 1000 and Content-Length 4000 give 5000.
					long total = length + msg.startOffset;
					// A resume request answered with anything but 206 carries the whole file, so
					// the partial file is emptied and total becomes just this body's length.
					if (msg.resume && 206 != statusCode) {
						temp.delete();
						temp.createNewFile();
						total = length;
					}
					long start = System.currentTimeMillis(), end;

					context = JallaTixAppInfo.appContext;
					request = (ApkDownloadMessage) this.msg;
					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent notifyIntent = new Intent(context,
							JallaTixApkService.class);
					Bundle extra = new Bundle();
					extra.putString("did",
							request.messageUUID.toString());
					extra.putInt("action", 1);
					notifyIntent.putExtra("ExtraData", extra);
					// The initial percent uses the current file size. A total of 0 is shown as
					// 100.
					long cp = temp.length();
					// Request code and notification id both come from the message UUID's hash, so
					// each download updates its own notification. Tapping it sends action 1 and
					// the download id to the service.
					pendingIntent = PendingIntent.getService(
							context, request.messageUUID.hashCode(),
							notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification = new Notification();
					notification.tickerText = request.title;
					notification.icon = android.R.drawable.stat_sys_download;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification
							.setLatestEventInfo(
									context,
									request.title,
									"下载中" + (0 == total ? 100 : cp * 100 / total) + "%，点击取消下载",
									pendingIntent);
					notificationManager.notify(request.messageUUID.hashCode(),
							notification);

					input = response.getEntity().getContent();
					bufferedInput = new BufferedInputStream(input);
					// Append mode, so resumed bytes follow the partial content kept above.
					output = new FileOutputStream(temp, true);
					byte[] buffer = new byte[0xffff];
					int count, all = 0;
					while (-1 != (count = bufferedInput.read(buffer))) {
						output.write(buffer, 0, count);
						// Throttles notification updates to one per 2000 ms of reading.
						if ((end = System.currentTimeMillis()) - start > 2000) {
							start = end;

							// Progress comes from the file size on disk. For example, 2500 of 5000
							// shows 50%.
							long currentLength = temp.length();
							Intent progressIntent = new Intent(context,
									JallaTixApkService.class);
							Bundle progressExtra = new Bundle();
							progressExtra.putString("did",
									request.messageUUID.toString());
							progressExtra.putInt("action", 1);
							progressIntent.putExtra("ExtraData", progressExtra);

							pendingIntent = PendingIntent.getService(
									context, request.messageUUID.hashCode(),
									progressIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(context, request.title,
									"下载中" + (currentLength * 100 / total)
											+ "%，点击取消下载", pendingIntent);
							notificationManager.notify(request.messageUUID.hashCode(),
									notification);
						}
					}
					bufferedInput.close();
					input.close();
					output.close();
					long after = temp.length();

					// Only an exact size match is renamed to filePath. A short or long file is
					// deleted and reported as 400.
					if (after == total) {
						temp.renameTo(new File(msg.filePath));
					} else {
						temp.delete();
						msg.result.putInt("StatusCode", 400);
					}
				} else {
					msg.result.putInt("StatusCode", 400);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, including a failed connection or timeout, becomes status 400 with
			// its message.
			msg.result.putInt("StatusCode", 400);
			msg.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {

			Context context = JallaTixAppInfo.appContext;

			Intent notifyIntent = new Intent(context, JallaTixApkService.class);

			// The whole result bundle, status code included, goes to the service as the extras.
			msg.result.putInt("action", 3);
			msg.result.putString("did", msg.messageUUID.toString());
			notifyIntent.putExtra("ExtraData", msg.result);
			context.startService(notifyIntent);
		}
	}

	/**
	 * Assigned in run and reused by the progress updates in the read loop.
	 */
	private Context context;
	private ApkDownloadMessage request;

	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent;
}
