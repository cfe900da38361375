/*
 * Downloads an APK over HTTP or HTTPS into a temporary file, appending to any bytes already
 * cached, and shows progress in a status-bar notification. run builds a single-connection client
 * with 15-second timeouts, checks the status code and Content-Length, streams the body to the
 * file, and renames the file to the target path only when its final size matches the expected
 * total. refreshApkNotification sets up the notification fields once and refreshNotice reuses
 * them, so the first must run before the second. On success, failure or early return alike, the
 * result bundle goes back to JallaTixApkService with action 3.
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class JallaTixApkRunnable extends JallaTixRunnable {

    /**
     * Size of the read buffer in bytes, so each read copies at most this many bytes to the file.
     */
    protected static final int Max_Cache_Size = 65535;

    protected InputStream inputStream;

    protected BufferedInputStream reader;

    protected FileOutputStream outputStream;

    protected int downLoadFileSize;

    private NotificationManager notificationManager = null;

    private Notification notification = null;

    private Context context;

    private JallaTixApkMessage message;

    private PendingIntent pendingIntent;

    private static int flag = 5;
    
    /**
     * Runs the parent cleanup first, then closes and nulls the reader, the raw stream and the file
     * stream in turn; an IOException from any close is swallowed.
     */
    public void destoryRunnable() {
    	super.destoryRunnable();
        try {
            if (null != reader) {
                reader.close();
            }
            reader = null;
            if (null != inputStream) {
                inputStream.close();
            }
            inputStream = null;
            if (null != outputStream) {
                outputStream.close();
            }
            outputStream = null;
        } catch (IOException localIOException) {
        }
    }

    public JallaTixApkRunnable(JallaTixResMessage message) {
        super(message);
    }

    @Override
    public void run() {
        JallaTixResMessage httpMessage = (JallaTixResMessage)msg;
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new SNSSSLSocketFactory(), 443));
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            SingleClientConnManager singleClientConnManager = new SingleClientConnManager(httpParams, schemeRegistry);
            client = new DefaultHttpClient(singleClientConnManager, httpParams);
            HttpResponse response = client.execute(httpMessage.createHttpRequest());
            int statusCode = response.getStatusLine().getStatusCode();
            // The status is stored before any check so the service sees it even on an early
            // return; a code of 400 or more ends the download here, and the finally block still
            // reports it.
            httpMessage.result.putInt("StatusCode", statusCode);
            if (statusCode >= 400) {
                return;
            }
            // Without a Content-Length header the expected size is unknown, so the else branch
            // marks the download as failed with 400.
            Header[] contentLength = response.getHeaders("Content-Length");
            if (contentLength.length != 0) {
                int httpFileSize = Integer.parseInt(contentLength[0].getValue());
                File tempFile = new File(httpMessage.tempURL);
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }
                // server ignored the range request, so start over
                if (httpMessage.isNeedRange && statusCode != 206) {
                    tempFile.delete();
                    tempFile.createNewFile();
                    // With cacheLength back at 0, the expected final size below is the
                    // Content-Length alone.
                    httpMessage.cacheLength = 0;
                }

                long updateTime = System.currentTimeMillis();
                long currentTime = 0;
                
                flag = flag++;
                // This first call creates the manager, notification and intent that refreshNotice
                // reuses, so it has to come before the read loop.
                refreshApkNotification((int)tempFile.length(), httpFileSize);

                inputStream = response.getEntity().getContent();
                reader = new BufferedInputStream(inputStream);
                // Append mode keeps the bytes of an earlier partial download, so the file grows
                // from its cached length.
                outputStream = new FileOutputStream(tempFile, true);

                downLoadFileSize = 0;
                int readLength = 0;
                byte[] buffer = new byte[Max_Cache_Size];
                while ((readLength = reader.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readLength);
                    currentTime = System.currentTimeMillis();
                    // Progress is pushed at most once every 2000 ms rather than after every
                    // buffer.
                    if ((currentTime - updateTime) > 2000) {
                        updateTime = currentTime;
                        // The total is new bytes plus cached bytes: a cacheLength of 1000 with a
                        // Content-Length of 4000 gives 5000, so a 2500-byte file shows 50%.
                        refreshNotice((int)tempFile.length(), (int)(httpFileSize+httpMessage.cacheLength));
                    }
                }
                reader.close();
                inputStream.close();
                outputStream.close();
                long nowFileSize = tempFile.length();
                // With the example above, anything but exactly 5000 bytes deletes the file and
                // reports 400, so only a complete file reaches the rename.
                if (nowFileSize != (httpFileSize+httpMessage.cacheLength)) {
                    tempFile.delete();
                    httpMessage.result.putInt("StatusCode", 400);
                    return;
                }
                tempFile.renameTo(new File(httpMessage.targetURL));
            } else {
                httpMessage.result.putInt("StatusCode", 400);
            }
        } catch (IOException e) {
            e.printStackTrace();
            httpMessage.result.putInt("StatusCode", 400);
            httpMessage.result.putString("ErrorText", e.getLocalizedMessage());
        } finally {
            // Runs on every exit path; action 3 with the message id in "did" tells the service
            // which download ended, and the bundle carries StatusCode and any ErrorText.
            Context context = JallaTixAppInfo.appContext;
            Intent intent = new Intent(context, JallaTixApkService.class);
            httpMessage.result.putInt("action", 3);
            httpMessage.result.putString("did", httpMessage.messageUUID.toString());
            intent.putExtra("ExtraData", httpMessage.result);
            context.startService(intent);
        }
    }

    /**
     * The percentage multiplies in long before dividing, so large byte counts do not overflow int:
     * 512000 of 1024000 gives 51200000 / 1024000 = 50.
     */
    private void refreshApkNotification(int nowLength, int httpLength) {
        context = JallaTixAppInfo.appContext;
        message = (JallaTixApkMessage)msg;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, JallaTixApkService.class);
        Bundle bundle = new Bundle();
        bundle.putString("did", message.messageUUID.toString());
        bundle.putInt("action", 1);
        intent.putExtra("ExtraData", bundle);
        // The request code is the id's hash, so each download gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras; tapping sends action 1 with the id to the
        // service, matching the text that offers to cancel.
        pendingIntent = PendingIntent.getService(context, message.messageUUID.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification();
        notification.tickerText = message.apkName;
        notification.icon = android.R.drawable.stat_sys_download;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, message.apkName,
                new StringBuilder("下载中").append((int)(((long)nowLength * 100) / httpLength)).append("%，点击取消下载").toString(), pendingIntent);
        // The same hash is the notification id, so later notify calls replace this notification
        // instead of adding another.
        notificationManager.notify(message.messageUUID.hashCode(), notification);
    }

    /**
     * Relies on the context, message, manager and notification stored by refreshApkNotification;
     * calling it first would hit null fields.
     */
    private void refreshNotice(int nowLength, int httpLength) {
        Intent intent = new Intent(context, JallaTixApkService.class);
        Bundle bundle = new Bundle();
        bundle.putString("did", message.messageUUID.toString());
        bundle.putInt("action", 1);
        intent.putExtra("ExtraData", bundle);
        pendingIntent = PendingIntent.getService(context, message.messageUUID.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, message.apkName,
                new StringBuilder("下载中").append((int)(((long)nowLength * 100) / httpLength)).append("%，点击取消下载").toString(), pendingIntent);
        notificationManager.notify(message.messageUUID.hashCode(), notification);
    }
}
