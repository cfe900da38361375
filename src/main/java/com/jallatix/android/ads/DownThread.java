/*
 * Background thread that downloads a URL into a target file and reports through the Handler it
 * reads from JallaTixViewAdapter.dialogHandler when constructed. It connects and compares the
 * reported content length with the free space on the target's file system. It then copies the
 * stream in 4096-byte chunks, sending code 1 for progress, 3 for lack of space, 5 with the file on
 * completion and 6 on an IOException. Another thread stops it by setting the interrupt flag, after
 * which the partial file is deleted. The connection and streams stay in fields so
 * DownloadUtils.close can release them from the finally block.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.jallatix.android.ads.msg.JallaTixUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownThread extends Thread
{
    /**
     * 为 true 时停止下载循环
     */
    private boolean         interrupt;

    private URL url = null;
    private File targetFile;
    
    /**
     * Percent of contentLength written so far, from 0 to 100 when the length is known.
     */
    private int progress;
    
    /**
     * Taken from the Content-Length header; it is -1 when the server does not report a length.
     */
    private int contentLength;
    
    private int downloadedBytes;

    private HttpURLConnection connection;
    
    private InputStream inputStream;
    
    private FileOutputStream fileOutputStream;

    private Handler downHandler;
    
    
    public boolean isInterrupt() {
        return interrupt;
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    @Override
    public void run()
    {
        try
        {

            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(4 * 1000);
            connection.connect();
                        
            contentLength = connection.getContentLength();
            
            
            // Required size in whole MiB, rounded down: a 5,500,000-byte body gives 5.
            int availableBlocks = connection.getContentLength()/1024/1024;
            

            JallaTixUtility.DebugLog("availableBlocks",targetFile.getAbsolutePath());
            
            StatFs statFs = new StatFs(targetFile.getParentFile().getAbsolutePath());
            
            // Free space in MiB from block size times free blocks, with the block size cut to KiB
            // first. Example: 4096-byte blocks and 262144 free blocks give 4 * 262144 / 1024 =
            // 1024.
            int availableBlocksNew = statFs.getBlockSize()/1024 * statFs.getAvailableBlocks()/1024;
            
            // With under 1 MiB free, both sides switch to KiB so a small body can still fit.
            // Example: a 300000-byte body becomes 292 KiB and is compared against the free KiB.
            if (availableBlocksNew <= 0)
            {
                availableBlocksNew = statFs.getBlockSize() * statFs.getAvailableBlocks()/1024;
                availableBlocks = connection.getContentLength()/1024;
            }
            
            JallaTixUtility.DebugLog("availableBlocks",String.valueOf(availableBlocksNew));
            
            
            // Equal values count as not enough, so 3 MiB needed against 3 MiB free stops here.
            if (availableBlocks >= availableBlocksNew )
            {
              Message msg = downHandler.obtainMessage();
              
              // 空间不足
              msg.what = 3;
              
              downHandler.sendMessage(msg);
              
              // The throw lands in the IOException handler, which also sends code 6, so the
              // handler receives code 3 and then code 6.
              throw new IOException("not enought space");
              
              
            }
            
         
            inputStream = connection.getInputStream();
            if (null == inputStream)
            {
                throw new RuntimeException("stream is null");
            }

            fileOutputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[4096];
            int readCount = 0;
            int downLoadIndex = -1;
            // The flag is checked before each read, so a stop takes effect after the chunk already
            // read has been written.
            while (!interrupt &&(readCount = inputStream.read(buffer)) != -1)
            {
                fileOutputStream.write(buffer, 0, readCount);
                
                JallaTixUtility.DebugLog("buff", buffer.toString());
                
                downloadedBytes += readCount;
              
                // The long multiply avoids int overflow for bodies over about 21 MB. Example:
                // 1,500,000 of 3,000,000 bytes gives 50.
                progress = contentLength > 0 ? (int) ((long) downloadedBytes * 100 / contentLength) : 0;
                
                Message msg = downHandler.obtainMessage();
                // 更新下载进度
                msg.what = 1;
                msg.obj = progress;
                downHandler.sendMessage(msg);
                
                JallaTixUtility.DebugLog("downLoadIndex", String.valueOf(progress));
            }
       
            // The flag being set here means the loop was stopped rather than finished. The partial
            // file is removed, and the general catch below only logs, so neither code 5 nor code 6
            // is sent.
            if (interrupt)
            {
               DownloadUtils.deleteTempfile(targetFile.getAbsolutePath());
               throw new Exception("interrupt download");
 
            }
            
            
            Message msg = downHandler.obtainMessage();
            // 下载完成
            msg.what = 5;
            msg.obj = targetFile;
            downHandler.sendMessage(msg);

            
 
        } catch (IOException e)
        {
            
            Message msg = downHandler.obtainMessage();
            // 下载失败
            msg.what = 6;
            downHandler.sendMessage(msg);
            
           
            JallaTixUtility.DebugLog("downloadException", e.toString());
        }
        catch (Exception e)
        {
            
            // Non-IO exceptions, including the stop exception above, are only logged and send no
            // message.
            JallaTixUtility.DebugLog("downloadException", e.toString());
        }
        finally
        {
            // Runs on every path to dismiss the dialog and close the stream, input and connection
            // this thread stored.
            DownloadUtils.close();

        }

    }

    public DownThread(URL url, File targetFile)
    {
        super();
        this.url = url;
        this.targetFile = targetFile;
        // The handler is read once here, so it must be set on JallaTixViewAdapter before the
        // thread is built.
        this.downHandler = JallaTixViewAdapter.dialogHandler;

    }

    public HttpURLConnection getConnection()
    {
        return this.connection;
    }
    
    public InputStream getInputStream()
    {
        return this.inputStream;
    }
    
    public FileOutputStream getFileOutputStream()
    {
        return this.fileOutputStream;
    }

}
