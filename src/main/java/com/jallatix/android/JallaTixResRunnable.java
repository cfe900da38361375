/*
 * Downloads the resource described by a JallaTixResMessage into a temporary file and, when the
 * received size checks out, renames it to the message's target path. run builds a fresh HTTP
 * client and executes the message's request. It appends the body to the temp file and records the
 * outcome in message.result under StatusCode, or under ErrorText when an exception is thrown. It
 * then notifies the message callback and finally calls the base run so the net module learns the
 * message is done. The stream fields let destoryRunnable close an unfinished transfer, while the
 * base class shuts the client down.
 */
package com.jallatix.android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

class JallaTixResRunnable extends JallaTixRunnable {
    public JallaTixResRunnable(JallaTixResMessage msg) {
        super(msg);
    }

    /**
     * Held as fields rather than locals so destoryRunnable can close them while run is still
     * copying.
     */
    protected InputStream inputStream;
    protected BufferedInputStream reader;
    protected FileOutputStream outputStream;

    /**
     * The base shuts the client's connection manager first, then the reader, raw stream and file
     * stream are closed in that order; close errors are swallowed.
     */
    @Override
    public void destoryRunnable() {
        super.destoryRunnable();

        try {
            if (null != reader) {
                reader.close();
            }
            if (null != inputStream) {
                inputStream.close();
            }
            if (null != outputStream) {
                outputStream.close();
            }
        } catch (IOException e) {
        }

    }

    @Override
    public void run() {
        JallaTixResMessage message = (JallaTixResMessage) msg;

        try {
            // A new registry, parameter set and single-connection manager are built on every run,
            // so each message gets its own client, stored in the inherited field that
            // destoryRunnable shuts down.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));

            HttpParams httpParams = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 5000 ms; exceeding either throws,
            // which lands in the catch block with ErrorText set.
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

            ClientConnectionManager cm = new SingleClientConnManager(httpParams,
                    schemeRegistry);
            client = new DefaultHttpClient(cm, httpParams);

            HttpResponse response = client.execute(message.createHttpRequest());
            int statusCode = response.getStatusLine().getStatusCode();
            // The server's status is stored first; the size checks below may overwrite it with 400
            // to mark an unusable file.
            message.result.putInt("StatusCode", statusCode);

            // Statuses of 400 and above skip all file work and only keep the stored status code.
            if (statusCode < 400) {// 这里要处理400错误 和空文件
                File tempFile = new File(message.tempURL);
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }

                long cachedLength = message.cacheLength;
                // A range was asked for but the server did not answer 206, so the body is the
                // whole file: the partial temp file is emptied and the cached offset reset to 0.
                // Otherwise new bytes go after the cacheLength bytes already on disk.
                if (message.isNeedRange && statusCode != 206) {
                    tempFile.delete();
                    tempFile.createNewFile();
                    cachedLength = 0;
                }
                inputStream = response.getEntity().getContent();
                reader = new BufferedInputStream(inputStream);
                // Append mode is what lets a 206 body continue the existing partial file.
                outputStream = new FileOutputStream(tempFile, true);

                int count = 0;
                byte[] buffer = new byte[65536];
                while ((count = reader.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }

                // Streams are closed before the length check so tempFile.length() counts every
                // written byte.
                reader.close();
                inputStream.close();
                outputStream.close();

                Header[] headers = response.getHeaders("Content-Length");
                long fileLength = tempFile.length();
                // Without a Content-Length header (chunked body) the received size is taken as is.
                int contentLength = headers.length > 0 ? Integer.parseInt(headers[0].getValue())
                        : (int) (fileLength - cachedLength);
                // Example: cacheLength 1000 and a 206 with Content-Length 500 must leave a
                // 1500-byte file; any other size deletes the temp file and reports 400.
                if (fileLength != (contentLength + cachedLength)) {
                    tempFile.delete();
                    message.result.putInt("StatusCode", 400);
                } else {
                    // An empty body also counts as failure, so this path never renames a file
                    // whose new content is zero bytes.
                    if (contentLength == 0) {
                        tempFile.delete();
                        message.result.putInt("StatusCode", 400);
                    } else {
                        // On success the file moves to targetURL and StatusCode keeps the server's
                        // value, such as 200 or 206.
                        tempFile.renameTo(new File(message.targetURL));
                    }

                }

            }

        } catch (Exception e) {
            // Exceptions from the network, a timeout or a non-numeric Content-Length record their
            // message; StatusCode stays as last set, or is absent if the request itself threw.
            message.result.putString("ErrorText", e.getLocalizedMessage());

        } finally {
            // Runs in finally, so the callback fires on success, size failure and exception alike,
            // before super.run reports the message finished.
            if (null != message.callback) {
                message.callback.onJallaTixMessageFinish(message);
            }
        }
        super.run();
    }

    /**
     * Copies sourceFile byte for byte into targetFile, replacing any existing contents, through an
     * 8 KB buffer.
     */
    private void copyFile(File sourceFile, File targetFile) throws IOException {
        FileInputStream input = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(input);

        // 新建文件输出流并对它进行缓冲
        FileOutputStream output = new FileOutputStream(targetFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(output);

        // 缓冲数组
        byte[] b = new byte[1024 * 8];
        int len;
        while ((len = inBuff.read(b)) != -1) {
            outBuff.write(b, 0, len);
        }

        // 关闭流
        inBuff.close();
        outBuff.close();
        output.close();
        input.close();
    }

    protected static final int Max_Cache_Size = 65535;
}
