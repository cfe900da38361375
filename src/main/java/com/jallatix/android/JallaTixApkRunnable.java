/*
 * Downloads a file over HTTP or HTTPS into a temporary file, appending to bytes cached earlier
 * when the server answers a range request with 206, and renames the file to its target once its
 * size matches. While reading, it shows a progress notification and refreshes it at most every two
 * seconds. Whatever the outcome, it sends the status to JallaTixApkService with action 3, and
 * destoryRunnable closes any open streams.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

class JallaTixApkRunnable extends JallaTixRunnable {
	protected BufferedInputStream reader;
	protected InputStream inputStream;
	protected FileOutputStream outputStream;
	/**
	 * Size in bytes of the read buffer, so each read moves at most 65535 bytes to the file.
	 */
	protected static final int Max_Cache_Size = 65535;
	protected int downLoadFileSize;

	public JallaTixApkRunnable(JallaTixResMessage message) {
		super(message);
	}

	@Override
	public void destoryRunnable() {
		// Each stream field is set to null after closing, so a second call skips it; close errors
		// are ignored.
		super.destoryRunnable();

		try {
			if (reader != null) {
				reader.close();
			}
			reader = null;
			if (inputStream != null) {
				inputStream.close();
			}
			inputStream = null;
			if (outputStream != null) {
				outputStream.close();
			}
			outputStream = null;
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		JallaTixResMessage msgs = (JallaTixResMessage) msg;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					new TlsSocketFactory(), 443));

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			SingleClientConnManager conn = new SingleClientConnManager(
					httpParams, schemeRegistry);
			client = new DefaultHttpClient(conn, httpParams);

			// Up to 15 seconds are allowed both to connect and between received packets.
			HttpResponse httpResponse = client.execute(msgs.createHttpRequest());
			int statusCode = 0;
			statusCode = httpResponse.getStatusLine().getStatusCode();
			// Stored first so a status of 400 or above reaches the service unchanged; the branches
			// below overwrite it with 400 on failure.
			msgs.result.putInt("StatusCode", statusCode);

			// 得到服务器响应状态码
			if (statusCode < 400) {
				Header[] headers = httpResponse.getHeaders("Content-Length");
				if (headers.length != 0) {// 如果服务器响应头包含Content-Length //
											// 即文件总大小
					int cLen = Integer.parseInt(headers[0].getValue());// 文件总长度
					File tempFile = new File(msgs.tempURL);
					if (false == tempFile.exists()) {
						tempFile.createNewFile();
					}
					long cacheLength = msgs.cacheLength;
					// Without a 206 the server sent the whole file rather than the rest of it, so
					// the cached bytes are discarded and not counted in the expected total.
					if (msgs.isNeedRange && statusCode != 206) {
						tempFile.delete();
						tempFile.createNewFile();
						cacheLength = 0;
					}
					long startTime = System.currentTimeMillis();
					long endTime = 0;
					flag = flag++;
					// Must run before the loop, because it sets the context, message, manager and
					// notification fields that refreshNotice reuses.
					refreshApkNotification(tempFile.length(), cLen);
					inputStream = httpResponse.getEntity().getContent();
					reader = new BufferedInputStream(inputStream);
					// Opened in append mode so new bytes follow any cached bytes kept above.
					outputStream = new FileOutputStream(tempFile, true);
					downLoadFileSize = 0;
					int readSize = 0;
					byte[] buffer = new byte[Max_Cache_Size];
					while ((readSize = reader.read(buffer)) != -1) {
						outputStream.write(buffer, 0, readSize);
						endTime = System.currentTimeMillis();
						// Throttles notification updates, for example reads at 0.5 s and 1.9 s do
						// nothing and one at 2.1 s refreshes and restarts the timer.
						if (endTime - startTime > 2000) {
							startTime = endTime;
							refreshNotice(tempFile.length(), cLen
									+ cacheLength);
						}
					}
					reader.close();
					inputStream.close();
					outputStream.close();

					long nowSize = tempFile.length();
					// Content-Length counts only the bytes sent now, so with 1000 cached bytes and
					// a 5000-byte 206 body the file must hold exactly 6000 bytes.
					if (nowSize != cLen + cacheLength) {
						tempFile.delete();
						msgs.result.putInt("StatusCode", 400);
						return;
					}
					tempFile.renameTo(new File(msgs.targetURL));
					return;

				} else {
					// Without Content-Length the size cannot be checked, so the download is
					// reported as failed.
					msgs.result.putInt("StatusCode", 400);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			msgs.result.putInt("StatusCode", 400);
			msgs.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			Context context = JallaTixAppInfo.appContext;
			Intent intent = new Intent(context, JallaTixApkService.class);
			// Runs after success, early return or an IOException, so the service always gets
			// action 3 with the request's did and result.
			msgs.result.putInt("action", 3);
			msgs.result.putString("did", msgs.messageUUID.toString());
			intent.putExtra("ExtraData", msgs.result);
			context.startService(intent);
		}

	}

	private static int flag = 5;
	/**
	 * These fields are filled by refreshApkNotification and read by refreshNotice.
	 */
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Context context;
	private PendingIntent pendingIntent;
	private JallaTixApkMessage message;

	/**
	 * Builds the notification whose tap starts the service with action 1; the text's percentage is
	 * len times 100 divided by clen, for example 3000 of 6000 gives 50.
	 */
	private void refreshApkNotification(long len, long clen) {
		/* 1 define the intent */
		context = JallaTixAppInfo.appContext;
		message = (JallaTixApkMessage) msg;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, JallaTixApkService.class);
		Bundle data = new Bundle();
		data.putString("did", message.messageUUID.toString());
		data.putInt("action", 1);
		intent.putExtra("ExtraData", data);
		/* 2 define the pendingIntent */
		pendingIntent = PendingIntent.getService(context,
				message.messageUUID.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		/* 3 new Notification */
		notification = new Notification();
		notification.tickerText = message.apkName;
		/* 4 set some param */
		notification.icon = android.R.drawable.stat_sys_download;
		// The notification is removed when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		/* 5 notify user */
		notification.setLatestEventInfo(context, message.apkName, "下载中"
				+ len * 100 / clen + "%，点击取消下载", pendingIntent);
		/* 6 notif the notification */
		notificationManager.notify(message.messageUUID.hashCode(),
				notification);
	}

	/**
	 * Rebuilds only the intent and text, then reposts under the same id, derived from messageUUID,
	 * so the existing notification is replaced rather than duplicated.
	 */
	private void refreshNotice(long len, long clen) {
		Intent intent = new Intent(context, JallaTixApkService.class);
		Bundle data = new Bundle();
		data.putString("did", message.messageUUID.toString());
		data.putInt("action", 1);
		intent.putExtra("ExtraData", data);
		/* 2 define the pendingIntent */
		pendingIntent = PendingIntent.getService(context,
				message.messageUUID.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, message.apkName, "下载中"
				+ len * 100 / clen + "%，点击取消下载", pendingIntent);
		notificationManager.notify(message.messageUUID.hashCode(),
				notification);
	}
}
