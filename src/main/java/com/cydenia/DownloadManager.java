/*
 * Bridges a download database to page JavaScript. The singleton opens the database, turns each
 * download callback and each package install or removal broadcast into a DownloadStatus, and sends
 * it as JSON through PluginManager.notifyJs under the "downloader" name. init must run before
 * getInstance returns anything, and attachContext then swaps in the application context used for
 * opening finished files. Construction also starts a background thread that reloads saved tasks.
 * Callers query, start and cancel downloads by URL, and release unregisters the receiver and
 * clears the singleton so init can build a fresh one.
 */
package com.cydenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.download.lib.core.DownloadDb;
import com.download.lib.core.DownloadListener;
import com.download.lib.core.DownloadTask;
import com.download.lib.core.data.type.DownloadType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final public class DownloadManager
{
    /**
     * Download directory under external storage, ending in a separator; the constructor and
     * release both open the database with this path and the name "mb.db".
     */
    private final static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
        + ".mb" + File.separator;

    /**
     * db操作实例
     */
    private DownloadDb downloadDb;

    /**
     * Set by the first init and cleared by release; getInstance returns null outside that window.
     */
    private static DownloadManager instance = null;

    /**
     * Starts as the context passed to init and is replaced by the application context in
     * attachContext; openFile does nothing while it is null.
     */
    private Context context = null;

    /**
     * Snapshot of one download or package event; fields left null are omitted from the JSON,
     * because org.json removes a key when it is put with a null value.
     */
    public final static class DownloadStatus
    {
        // base info
        public int progress;

        public String filePath;

        public String packageName;

        public String url;

        // event type
        public int event;

        public boolean error = false;

        /**
         * A JSONException leaves the keys put so far. For a package-added event only packageName
         * and event are set, so the object holds package, event, progress 0 and error false, with
         * no url or filePath keys.
         */
        public final JSONObject toJson()
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("package", this.packageName);
                json.put("filePath", this.filePath);
                json.put("url", this.url);
                json.put("event", this.event);
                json.put("progress", this.progress);
                json.put("error", this.error);
            }
            catch (JSONException e)
            {}
            return json;
        }
    }

    /**
     * The listener is installed before recoverTasks starts its thread, and the receiver is
     * registered on the given context, so package changes are reported from construction onward.
     */
    private DownloadManager(final Context ctx)
    {
        context = ctx;
        downloadDb = DownloadDb.open(ctx, "mb.db", storageDir, true);
        downloadDb.setDebug(true);
        downloadDb.setVerbose(false);
        downloadDb.setListener(new DownloadListener()
        {
            @Override
            public void onStart(long taskId, String url)
            {
                // Each callback looks the task up by id and returns without sending anything when
                // it is no longer in the database, since the status needs the task's file path and
                // package name.
                DownloadTask t = downloadDb.getTask(taskId);
                if (t == null)
                    return;
                DownloadStatus s = new DownloadStatus();
                s.url = url;
                s.progress = 0;
                s.filePath = t.getFilePath();
                s.event = 1;
                s.packageName = t.getPackageName();
                sendToJs(s);
            }

            @Override
            public void onProgress(long taskId, String url, int progress)
            {
                DownloadTask t = downloadDb.getTask(taskId);
                if (t == null)
                    return;
                DownloadStatus s = new DownloadStatus();
                s.url = url;
                s.progress = progress;
                s.filePath = t.getFilePath();
                s.event = 5;
                s.packageName = t.getPackageName();
                sendToJs(s);
            }

            @Override
            public void onFinish(long taskId, String url)
            {
                final DownloadTask t = downloadDb.getTask(taskId);
                if (t == null)
                    return;
                DownloadStatus s;
                // APK tasks are reported with event 10 and stay in the database; any other type is
                // removed and then opened with the system viewer, or started again by URL if its
                // file is gone.
                if (t.getType() == DownloadType.APK)
                {
                    s = new DownloadStatus();
                    s.url = url;
                    s.progress = 100;
                    s.filePath = t.getFilePath();
                    s.event = 10;
                    s.packageName = t.getPackageName();
                    sendToJs(s);
                    return;
                }
                // remove from db
                downloadDb.removeTask(taskId);
                // open file
                final File f = new File(t.getFilePath());
                if (f.exists())
                {
                    openFile(f);
                }
                else
                {
                    // try re download
                    try
                    {
                        // Restarts with only the URL, so the new task has no file path, package
                        // name or step parameter; an exception here is swallowed and nothing
                        // reaches JavaScript.
                        downloadDb.start(url, null, null, null);
                    }
                    catch (Exception e)
                    {
                        this.getClass();
                    }
                }
            }

            @Override
            public void onError(long taskId, String url, int code)
            {
                DownloadTask t = downloadDb.getTask(taskId);
                if (t == null)
                    return;
                DownloadStatus s = new DownloadStatus();
                s.url = url;
                s.filePath = t.getFilePath();
                s.packageName = t.getPackageName();

                // Every error code sets error: code 5 gives event 102, 6 gives 104, 2 gives 105
                // and any other code gives 103; the default label sits before case 2, but switch
                // matching does not depend on label order.
                switch (code)
                {
                    case 5:
                        s.event = 102;
                        s.error = true;
                        break;
                    case 6:
                        s.event = 104;
                        s.error = true;
                        break;
                    default:
                        s.event = 103;
                        s.error = true;
                        break;
                    case 2:
                        s.event = 105;
                        s.error = true;
                        break;
                }
                sendToJs(s);
            }

            @Override
            public void onComplete(long taskId, String url)
            {
                DownloadTask t = downloadDb.getTask(taskId);
                if (t == null)
                    return;
                // Only APK tasks report from this callback, as event 4 with progress 100; other
                // types send nothing here.
                if (t.getType() == DownloadType.APK)
                {
                    DownloadStatus s = new DownloadStatus();
                    s.url = url;
                    s.progress = 100;
                    s.filePath = t.getFilePath();
                    s.event = 4;
                    s.packageName = t.getPackageName();
                    sendToJs(s);
                }
            }
        });
        // The declaration's null initializer runs before the constructor body, so this assignment
        // is the receiver that is kept and later unregistered in release.
        packageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction()))
                {
                    // The package name is the scheme-specific part of the broadcast URI, so
                    // "package:com.example.app" yields "com.example.app"; installs send event 6
                    // and removals event 11, with no URL or file path.
                    String packageN = intent.getData().getSchemeSpecificPart();
                    DownloadStatus s = new DownloadStatus();
                    s.packageName = packageN;
                    s.event = 6;
                    sendToJs(s);
                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
                {
                    String packageN = intent.getData().getSchemeSpecificPart();
                    DownloadStatus s = new DownloadStatus();
                    s.packageName = packageN;
                    s.event = 11;
                    sendToJs(s);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        ctx.registerReceiver(packageReceiver, filter);

        // 从本地加载任务
        recoverTasks();
    }

    private BroadcastReceiver packageReceiver = null;

    /**
     * PluginManager.getInstance builds a manager if none exists; notifyJs buffers the call until
     * the page reports ready.
     */
    private static void sendToJs(DownloadStatus s)
    {
        PluginManager m = PluginManager.getInstance();
        if (m != null)
            m.notifyJs("downloader", s.toJson());
    }

    /**
     * 初始化
     */
    public final static DownloadManager init(Context ctx)
    {
        // Only the first call constructs; later calls return the existing instance and ignore
        // their context until release clears it.
        if (instance == null)
            instance = new DownloadManager(ctx);
        return instance;
    }

    /**
     * 获取实例
     */
    public final static DownloadManager getInstance()
    {
        return instance;
    }

    public final void attachContext(Context ctx)
    {
        // Keeps the application context rather than an activity and hands the same context to the
        // database.
        this.context = ctx.getApplicationContext();
        this.downloadDb.attach(this.context);
    }

    private void openFile(File f)
    {
        if (context == null)
            return;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because the stored context is usually the application context, and starting an
        // activity from outside an activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MimeTypeMap ms = MimeTypeMap.getSingleton();
        String ex = MimeTypeMap.getFileExtensionFromUrl(f.getAbsolutePath());
        String type = ms.getMimeTypeFromExtension(ex);
        if (TextUtils.isEmpty(type))
            type = "*/*";
        intent.setDataAndType(Uri.fromFile(f), type);
        context.startActivity(intent);
    }

    /**
     * 获取下载信息
     */
    public final DownloadStatus getStatus(String url)
    {
        DownloadStatus status = new DownloadStatus();
        DownloadTask task = downloadDb.findTask(url);
        status.url = url;
        // Unknown URLs report event 8 with empty package name and path and progress 0.
        if (task == null)
        {
            status.event = 8;
            status.packageName = "";
            status.filePath = "";
            status.progress = 0;
            return status;
        }
        status.packageName = task.getPackageName();
        status.filePath = task.getFilePath();
        // Task states 0 to 2 report event 5 with the stored progress, state 6 reports event 9 at
        // 100, and any other state is reported like an unknown URL with event 8.
        switch (task.getStatus())
        {
            case 0:
            case 1:
            case 2:
                // 正在下载
                status.event = 5;
                status.progress = task.getProgress();
                break;
            case 6:
                status.event = 9;
                status.progress = 100;
                break;
            default:
                status.event = 8;
                status.progress = 0;
                break;
        }
        return status;
    }

    /**
     * 移除任务
     */
    public final void remove(String url)
    {
        // Cancels by URL; this call sends no event itself.
        downloadDb.cancel(url);
    }

    /**
     * Starts or resumes a download and reports its state: a start failure sends event 101 with
     * error set, states 0 to 2 send event 7 with current progress, state 6 sends event 9, and
     * other states send nothing here, leaving later events to the listener.
     */
    final public void download(final String url, final String packageName, final String filePath, int step)
    {
        // 下载
        JSONObject param = new JSONObject();
        try
        {
            // The step value travels with the task as its JSON parameter; a JSONException leaves
            // the parameter empty.
            param.put("step", step);
        }
        catch (JSONException e)
        {}
        DownloadTask task = null;
        try
        {
            task = downloadDb.start(url, filePath, packageName, param);
        }
        catch (Exception e)
        {
            this.getClass();
            DownloadStatus status = new DownloadStatus();
            status.url = url;
            status.packageName = packageName;
            status.event = 101;
            status.error = true;
            sendToJs(status);
        }
        // After a start failure the task is still null, so only the 101 event is sent.
        if (task == null)
            return;
        DownloadStatus status = new DownloadStatus();
        status.packageName = packageName;
        status.url = url;
        status.filePath = task.getFilePath();
        switch (task.getStatus())
        {
            case 0:
            case 1:
            case 2:
                // 正在下载
                status.event = 7;
                status.progress = task.getProgress();
                sendToJs(status);
                break;
            case 6:
                status.event = 9;
                status.progress = 100;
                sendToJs(status);
                break;
            default:
                break;
        }
    }

    final public void release(Context context)
    {
        if (context != null)
        {
            try
            {
                // Opens the database with the same name, directory and flag as the constructor and
                // closes that handle; any exception is ignored so the receiver is still
                // unregistered.
                DownloadDb.open(context, "mb.db", storageDir, true).close();
            }
            catch (Exception e)
            {
                this.getClass();
            }

            if (packageReceiver != null)
            {
                try
                {
                    // Unregisters through the application context; any exception, such as for a
                    // receiver that is not registered there, is ignored.
                    context.getApplicationContext().unregisterReceiver(packageReceiver);
                }
                catch (Exception e)
                {
                    this.getClass();
                }
            }
        }

        // Cleared even when context is null, so the next init builds a new manager.
        instance = null;
    }

    /**
     * recover old downloader
     */
    private final void recoverTasks()
    {
        // Runs on its own thread so loading saved tasks does not block construction; load, sync
        // and recover(2) run in that order.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (downloadDb != null)
                {
                    downloadDb.load();
                    downloadDb.sync();
                    // 符合业务逻辑的恢复
                    downloadDb.recover(2);
                }
            }
        }).start();
    }
}
