/*
 * Runs one download on its own thread. It builds an HTTP client, sends the message's request,
 * streams the body onto the partial file and checks the resulting size against Content-Length
 * before renaming the file to the target path. The outcome goes into the message's result as
 * StatusCode and, when an exception occurs, ErrorText. The message callback runs before the
 * inherited run tells RequestExecutor the slot is free. abort may be called from another thread;
 * run keeps its streams in fields so that abort can close them.
 */
package com.jallatix.android;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class DownloadTask extends MessageTask {
    private FileOutputStream fileOutput;
    private BufferedInputStream bufferedInput;
    private InputStream inputStream;

    public DownloadTask(DownloadMessage message) {
        super(message);
    }

    /**
     * Shuts down the connection through the inherited abort, then closes whichever streams run has
     * already opened; an IOException from one close skips the closes after it.
     */
    @Override
    public final void abort() {
        super.abort();
        try {
            if (bufferedInput != null)
                bufferedInput.close();
            if (inputStream != null)
                inputStream.close();
            if (fileOutput != null)
                fileOutput.close();
        } catch (IOException ioex) {
        }
    }

    @Override
    public final void run() {
        DownloadMessage dlMsg = (DownloadMessage) message;
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new HttpsSocketFactory(), 443));
            HttpParams params = new BasicHttpParams();
            params.setParameter("http.connection.timeout", 5000);
            params.setParameter("http.socket.timeout", 5000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SingleClientConnManager ccm = new SingleClientConnManager(params, schemeRegistry);
            // Stored in the inherited client field so that abort on another thread can shut down
            // this connection manager.
            client = new DefaultHttpClient(ccm, params);

            // createHttpRequest must run before the checks below, because it sets resumable and
            // existingLength from the partial file on disk.
            HttpRequestBase httpRequest = dlMsg.createHttpRequest();
            HttpResponse httpResponse = client.execute(httpRequest);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            dlMsg.result.putInt("StatusCode", statusCode);
            // For status 400 and above nothing is written and the partial file is left as it was;
            // only the status code is reported.
            if (statusCode < 400) {
                File outputFile = new File(dlMsg.partialPath);
                if (false == outputFile.exists())
                    outputFile.createNewFile();

                // Appending is correct when no range was requested or when the server honoured the
                // range with 206 Partial Content; a resumable request answered any other way goes
                // to the else branch.
                if (dlMsg.resumable != true || statusCode == 206) {
                    inputStream = httpResponse.getEntity().getContent();
                    bufferedInput = new BufferedInputStream(inputStream);
                    fileOutput = new FileOutputStream(outputFile, true);

                    // Copies in 65536-byte chunks until read returns -1 at the end of the body.
                    byte[] buffer = new byte[256 * 256];
                    while (true) {
                        int size = bufferedInput.read(buffer);
                        if (size == -1)
                            break;

                        fileOutput.write(buffer, 0, size);
                    }

                    bufferedInput.close();
                    inputStream.close();
                    fileOutput.close();

                    Header[] hdrLen = httpResponse.getHeaders("Content-Length");
                    // Without a Content-Length header (chunked body) the received size is taken as is.
                    int expectedLen = hdrLen.length > 0 ? Integer.parseInt(hdrLen[0].getValue())
                            : (int) (outputFile.length() - dlMsg.existingLength);
                    long actualLen = outputFile.length();
                    // The file must have grown by exactly the advertised length: with 1000 bytes
                    // already present and Content-Length 500 it must now hold 1500, otherwise it
                    // is deleted and status 400 is reported.
                    if (actualLen != dlMsg.existingLength + expectedLen) {
                        outputFile.delete();
                        dlMsg.result.putInt("StatusCode", 400);
                    } else if (expectedLen == 0) {
                        // A zero-length body also counts as failure, so the rename below only
                        // happens when the body had content.
                        outputFile.delete();
                        dlMsg.result.putInt("StatusCode", 400);
                    } else
                        outputFile.renameTo(new File(dlMsg.targetPath));
                } else {
                    // the server ignored the range request, so start the file over
                    outputFile.delete();
                    outputFile.createNewFile();

                    inputStream = httpResponse.getEntity().getContent();
                    bufferedInput = new BufferedInputStream(inputStream);
                    fileOutput = new FileOutputStream(outputFile, true);

                    byte[] buffer = new byte[256 * 256];
                    while (true) {
                        int size = bufferedInput.read(buffer);
                        if (size == -1)
                            break;

                        fileOutput.write(buffer, 0, size);
                    }

                    bufferedInput.close();
                    inputStream.close();
                    fileOutput.close();

                    Header[] hdrLen = httpResponse.getHeaders("Content-Length");
                    // Because the file was restarted from empty, the whole file must match
                    // Content-Length; without the header the written size is accepted as it is.
                    int expectedLen = hdrLen.length > 0 ? Integer.parseInt(hdrLen[0].getValue())
                            : (int) outputFile.length();
                    long actualLen = outputFile.length();
                    if (actualLen != expectedLen) {
                        outputFile.delete();
                        dlMsg.result.putInt("StatusCode", 400);
                    } else if (expectedLen == 0) {
                        outputFile.delete();
                        dlMsg.result.putInt("StatusCode", 400);
                    } else
                        outputFile.renameTo(new File(dlMsg.targetPath));
                }
            }
        } catch (Exception e) {
            // A StatusCode already stored from the response stays in place, so callers may see
            // both a status and ErrorText.
            dlMsg.result.putString("ErrorText", e.getLocalizedMessage());
        } finally {
            // Called before super.run releases the slot; for a group download this callback passes
            // the result on to every waiting message.
            if (dlMsg.callback != null) {
                dlMsg.callback.onJallaTixMessageFinish(dlMsg);
            }
        }

        super.run();
    }
}
