/*
 * Static holder for one APK download at a time. initDialog must run first to store the Context and
 * build the dialog; downloadFile then makes a temp file, shows the dialog and starts a DownThread.
 * All fields are static, so a new download replaces the references to the previous thread and
 * file. The thread and the dialog call back into close, deleteTempfile and downloadInterrupt, and
 * openFile hands the temp file to the system package installer.
 */
package com.jallatix.android.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jallatix.android.ads.msg.JallaTixUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils
{
    private static DownloadProgressDialog progressDialog;

    private static URL url;

    private static String fileName;
    
    private static String tempFilePath;

    private static File tempFile;
    
    private static DownThread downloadThread;

    /**
     * Synchronized on the class so two callers cannot interleave the field writes. The copy runs
     * on the new thread, so this method returns as soon as the thread starts.
     */
    public static synchronized  void downloadFile(String url_)
    {
        try
        {
            url = new URL(url_);

            // Takes the base name between the last slash and the last dot: a URL ending in
            // /files/app-1.2.apk gives app-1.2.
            fileName = url_.substring(url_.lastIndexOf("/") + 1, url_
                    .lastIndexOf("."));

            try
            {
          
                // First tries the default temp directory; on an IOException it falls back to the
                // app's files directory.
                tempFile = File.createTempFile(fileName, ".apk");
               
            } catch (IOException e)
            {
                tempFile = File.createTempFile(fileName, ".apk",context.getFilesDir());
                String path = tempFile.getAbsolutePath();

                String command = "chmod 644 " + path;
                // The file in the private directory is made readable by others so the separate
                // installer app can open it.
                Runtime.getRuntime().exec(command);
            }


            tempFilePath = tempFile.getAbsolutePath();
            
            progressDialog.show();
            
            downloadThread = new DownThread(url, tempFile);
            
            downloadThread.start();

        } catch (Throwable e)
        {
            // Any failure, checked or not, is rethrown unchanged without needing a throws clause.
            throw sneakyThrow(e);
        }
    }

    public static Context context;
    
    public static void openFile(File file)
    {
        JallaTixUtility.DebugLog("OpenFile", file.getName());

        Intent intent = new Intent();
        // Needed because the stored Context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);


        // Uses the tempFile field, which holds the file from the latest downloadFile call.
        intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
   
        context.startActivity(intent);

    }
    
    
    public static void downloadInterrupt()
    {   
       if (null != downloadThread)
       {
         // Sets both the Thread interrupt status and the custom flag that the copy loop in
         // DownThread checks.
         downloadThread.interrupt();
         downloadThread.setInterrupt(true);
       }

       JallaTixUtility.DebugLog("11", String.valueOf(1));
  
    }
    
    public static void initDialog(Context context2)
    {
        context = context2;
        
        progressDialog = new DownloadProgressDialog(context);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.setMessage("Downloading the file ...");

        progressDialog.setCancelable(true);

        progressDialog.setButton("Cancel", new CancelListener());
        
    }

    public static void close()
    {
        
        HttpURLConnection connection = downloadThread.getConnection();
        FileOutputStream fileOutputStream = downloadThread.getFileOutputStream();
        InputStream inputStream = downloadThread.getInputStream();
        progressDialog.dismiss();

        // Closes the file first, then the input, then the connection; a failing close is printed
        // and the remaining steps still run.
        if (fileOutputStream != null)
        {
            try
            {
                fileOutputStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            fileOutputStream = null;
        }
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (connection != null)
        {

            connection.disconnect();
            connection = null;
        }

    }
    
    public static void deleteTempfile(String path)
    {
        
       File file = new File(path);
       if (file.exists())
       {
           file.delete();
       }
    }

    

    public static void setDialogProgress(int progress)
    {     
        // Skips updates once downloadInterrupt has set the thread's interrupt status.
        if (null == downloadThread || downloadThread.isInterrupted())
        {
           return;
        }
        
        if (progressDialog != null)
        {
            progressDialog.setProgress(progress);
            
            JallaTixUtility.DebugLog("ProgressBar", Integer.toString(progress));
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
