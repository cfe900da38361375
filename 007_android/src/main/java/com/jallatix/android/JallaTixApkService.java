/*
 * Runs as a started service that downloads APK files, checks them and opens the system installer,
 * while reporting progress and ad events along the way. Callers send commands in an "ExtraData"
 * bundle whose "action" picks a branch in onStartCommand. startDownload then hands the file to the
 * platform DownloadManager on SDK levels above 9, or otherwise to an in-service queue that
 * runNextTask drains one task at a time. Static maps and sets hold the state that links a started
 * download to its completion, retry count and ad package name. Worker threads report problems
 * through sendErroMsg, which posts to a Handler that shows a Toast.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is kept in static fields, so it is shared by every instance of the service and by
 * every worker thread it starts.
 */
public class JallaTixApkService extends Service {
    /**
     * Holds the URLs (and, for action 6, the local paths) that count as in progress. Action 4
     * ignores any DownloadManager completion whose URI is not in this set.
     */
    static Set<String> downloadingUrls = new HashSet();
    /**
     * Maps a DownloadManager id to a pair of (package name, remote URL). It is filled only when
     * the start bundle carried "pack", and action 4 uses it to report events and to retry.
     */
    private static Map<Long, NameValuePair> downloadPairs = new HashMap();
    /**
     * Counts corruption retries per remote URL. An entry is removed once the limit is reached.
     */
    private static Map<String, Integer> retryCounts = new HashMap();
    /**
     * The Handler is created with the service, so it belongs to the service's main thread. That
     * lets background threads show Toasts through sendErroMsg. Codes 7 to 12 mean: download
     * failed, file corrupted, network error, not enough SD space, no network connection, and
     * downloading please wait. Any other code is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            if(msg != null) {
                switch(msg.what) {
                    case 7:
                        Toast.makeText(JallaTixApkService.this.getApplicationContext(), "下载失败!", 1).show();
                        break;
                    case 8:
                        Toast.makeText(JallaTixApkService.this.getApplicationContext(), "文件损坏!", 1).show();
                        break;
                    case 9:
                        Toast.makeText(JallaTixApkService.this.getApplicationContext(), "网络异常!", 1).show();
                        break;
                    case 10:
                        Toast.makeText(JallaTixApkService.this.getApplicationContext(), "SD空间不足,先清理SD卡!", 1).show();
                        break;
                    case 11:
                        Toast.makeText(JallaTixApkService.this.getApplicationContext(), "无网络连接!", 1).show();
                        break;
                    case 12:
                        Toast.makeText(JallaTixApkService.this.getApplicationContext(), "程序下载中...请稍候!", 0).show();
                }
            }

        }
    };
    /**
     * Registry of in-service download requests, keyed by messageUUID.toString(). Actions 1, 2 and
     * 3 look up their "did" here.
     */
    private static ConcurrentHashMap<String, DownloadRequest> downloadTasks = new ConcurrentHashMap();
    /**
     * FIFO of requests waiting for the single runner slot. A request is either in this queue or
     * held by runningTask.
     */
    private static LinkedBlockingQueue<DownloadRequest> pendingTasks = new LinkedBlockingQueue();
    /**
     * At most one in-service download runs at a time. runNextTask starts a task only while this is
     * null, and actions 1 and 3 reset it to null before asking for the next task.
     */
    private static DownloadRunnable runningTask;

    public JallaTixApkService() {
    }

    /**
     * Posts errorCode as msg.what so the Handler's Toast shows on the Handler's thread. Nothing
     * happens when the handler is null.
     */
    public static void sendErroMsg(Handler mHandler, int errorCode) {
        if(mHandler != null) {
            Message localMessage = mHandler.obtainMessage(errorCode);
            mHandler.sendMessage(localMessage);
        }

    }

    /**
     * Returns null, so clients cannot bind. The service is driven only through start intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only these three collections are cleared. downloadTasks, pendingTasks and runningTask keep
     * their contents.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadPairs.clear();
        retryCounts.clear();
        downloadingUrls.clear();
    }

    /**
     * Dispatches on the "action" int of the "ExtraData" bundle. Every command path ends in
     * super.onStartCommand, so the return value does not depend on the action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so it is passed straight to the superclass.
        if(intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            try {
                // If "ExtraData" is missing, the getInt call throws. The catch at the bottom
                // absorbs it and the command does nothing.
                Bundle e = intent.getBundleExtra("ExtraData");
                int action = e.getInt("action");
                String did;
                DownloadRequest request;
                File server;
                long target;
                switch(action) {
                    // Action 0 starts a new download from "lpg" (remote URL), "name" (file name)
                    // and an optional "pack" (package name).
                    case 0:
                        this.startDownload(e);
                        break;
                    // Action 1 cancels the in-service download with the given "did". This is the
                    // target of the "tap to cancel" notification built in startDownload.
                    case 1:
                        did = e.getString("did");
                        if(downloadTasks.containsKey(did)) {
                            request = (DownloadRequest)downloadTasks.get(did);
                            downloadTasks.remove(did);
                            // If the request is still queued, dropping it is enough. Otherwise it
                            // is taken to be the running task, which is destroyed and its ".tp"
                            // temp file deleted.
                            if(pendingTasks.contains(request)) {
                                pendingTasks.remove(request);
                            } else {
                                if(runningTask != null) {
                                    runningTask.destoryRunnable();
                                    runningTask = null;
                                }

                                server = new File(request.tempPath);
                                server.delete();
                            }

                            // The notification id is messageUUID.hashCode(), the same id used when
                            // the notification was posted. Cancelling it removes that download's
                            // entry.
                            Context target1 = this.getApplicationContext();
                            NotificationManager onBind = (NotificationManager)target1.getSystemService("notification");
                            onBind.cancel(request.messageUUID.hashCode());
                            // Frees the slot for the next queued request, whichever branch ran
                            // above.
                            runNextTask();
                        }
                        break;
                    // Action 2 re-queues a known request, as from the "tap to retry" failure
                    // notification. It gets a fresh empty result bundle before it joins the queue.
                    case 2:
                        did = e.getString("did");
                        if(downloadTasks.containsKey(did)) {
                            request = (DownloadRequest)downloadTasks.get(e.getString("did"));
                            request.result = new Bundle();
                            pendingTasks.add(request);
                            runNextTask();
                        }
                        break;
                    // Action 3 handles the end of an in-service download. The bundle carries
                    // "did", "StatusCode" and an optional "ErrorText".
                    case 3:
                        did = e.getString("did");
                        // If the request is no longer registered (for example, it was cancelled),
                        // only the notification keyed by the "did" string's hash is removed.
                        if(!downloadTasks.containsKey(did)) {
                            Context ctx = this.getApplicationContext();
                            NotificationManager notificationManager = (NotificationManager)ctx.getSystemService("notification");
                            notificationManager.cancel(e.getString("did").hashCode());
                            break;
                        }

                        request = (DownloadRequest)downloadTasks.get(e.getString("did"));
                        // Counts as success only when there is no "ErrorText" and StatusCode is
                        // below 400. For example, StatusCode 200 takes the install path, while
                        // 404, or any code with ErrorText, shows the retry notification.
                        if(!e.containsKey("ErrorText") && e.getInt("StatusCode") < 400) {
                            Context session = this.getApplicationContext();
                            NotificationManager e1 = (NotificationManager)session.getSystemService("notification");
                            e1.cancel(request.messageUUID.hashCode());
                            // The request leaves the registry on success. On failure it stays
                            // registered so that action 2 can find it again.
                            downloadTasks.remove(request.messageUUID.toString());
                            // The package name is read from the finished archive rather than taken
                            // from the request. It becomes the key for the ad events reported
                            // next.
                            String wrapper = this.getApkPackageName(request.filePath);
                            reportApkEvent(wrapper, "1");
                            server = new File(request.filePath);
                            // Keeps only the text after the first ':' before validating. For
                            // "/sdcard/Download/a.apk", indexOf returns -1, so the substring
                            // starts at 0 and the whole path is checked.
                            if(this.isValidApk(server.getPath().substring(server.getPath().indexOf(":") + 1, server.getPath().length()))) {
                                reportApkEvent(wrapper, "21");
                                Intent intent1 = new Intent();
                                intent1.setAction("android.intent.action.VIEW");
                                Uri uri = Uri.parse("file://" + request.filePath);
                                intent1.setDataAndType(uri, "application/vnd.android.package-archive");
                                intent1.setFlags(268435456);
                                this.startActivity(intent1);
                            } else {
                                String url = e.getString("lpg");
                                downloadingUrls.clear();
                                sendErroMsg(this.handler, 8);
                            }
                        } else {
                            // On failure, posts a notification whose tap sends action 2 with this
                            // request's id. That retries the same request from the queue.
                            Context context = JallaTixAppInfo.appContext;
                            NotificationManager error = (NotificationManager)context.getSystemService("notification");
                            Intent errorMessage = new Intent(context, JallaTixApkService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("did", request.messageUUID.toString());
                            bundle.putInt("action", 2);
                            errorMessage.putExtra("ExtraData", bundle);
                            // Uses request code 0 for every failure notification, unlike the
                            // per-request code used for the start notification.
                            PendingIntent contentIntent = PendingIntent.getService(context, 0, errorMessage, 134217728);
                            Notification notification = new Notification();
                            notification.flags = 16;
                            notification.tickerText = request.title;
                            notification.icon = 17301624;
                            notification.setLatestEventInfo(context, request.title, "下载失败，点击重试", contentIntent);

                            // Posting under the same id replaces the download's earlier
                            // notification.
                            error.notify(request.messageUUID.hashCode(), notification);
                            Toast.makeText(context, "网络异常！", 1).show();
                            downloadingUrls.clear();
                        }

                        // The running slot is released on both success and failure, and the next
                        // queued request is started.
                        runningTask = null;
                        this.runNextTask();
                        break;
                    // Action 4 handles a finished DownloadManager job. "did" here is the long
                    // DownloadManager id, not a messageUUID string.
                    case 4:
                        target = e.getLong("did");
                        DownloadManager.Query manager = new DownloadManager.Query();
                        manager.setFilterById(new long[]{target});
                        DownloadManager server1 = (DownloadManager)this.getSystemService("download");
                        Cursor cursor = server1.query(manager);
                        // An unknown id gives an empty cursor, and nothing is done.
                        if(cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            int status = cursor.getInt(cursor.getColumnIndex("status"));
                            String lpg = cursor.getString(cursor.getColumnIndex("uri"));
                            // Only downloads this service started (their URI is in
                            // downloadingUrls) are processed. Other apps' completions fall
                            // through.
                            if(downloadingUrls.contains(lpg)) {
                                // Status 8 is treated as a completed file. Any other status is
                                // handled in the else branch as a failure.
                                if(status == 8) {
                                    String package1 = cursor.getString(cursor.getColumnIndex("local_uri"));
                                    File apkFile = new File(Uri.parse("file://" + package1).getPath());
                                    String intent2 = null;
                                    String url1 = null;
                                    // The package name and the remote URL exist only when the
                                    // original start bundle had "pack". Without them, no events
                                    // are reported and no retry happens.
                                    if(downloadPairs.containsKey(Long.valueOf(target))) {
                                        NameValuePair paths = (NameValuePair)downloadPairs.get(Long.valueOf(target));
                                        intent2 = paths.getName();
                                        url1 = paths.getValue();
                                    }

                                    if(!TextUtils.isEmpty(intent2)) {
                                        reportApkEvent(intent2, "1");
                                    }

                                    // The URL leaves the in-progress set before validation, so a
                                    // retry started below can add it again.
                                    downloadingUrls.remove(lpg);
                                    // A readable archive ends its pair entry, reports event 21 and
                                    // opens the installer. The break skips the corruption handling
                                    // below.
                                    if(this.isValidApk(apkFile.getAbsolutePath())) {
                                        downloadPairs.remove(Long.valueOf(target));
                                        if(!TextUtils.isEmpty(intent2)) {
                                            reportApkEvent(intent2, "21");
                                        }

                                        Intent installIntent = new Intent();
                                        installIntent.setAction("android.intent.action.VIEW");
                                        Uri apkUri = Uri.parse("file://" + package1);
                                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        installIntent.setFlags(268435456);
                                        this.startActivity(installIntent);
                                        break;
                                    }

                                    Log.e("YCW", "downloadingSet.contains(lpg)--->" + downloadingUrls.contains(lpg) + ";lines--->737");
                                    downloadingUrls.remove(lpg);
                                    if(downloadingUrls.contains(lpg)) {
                                        Log.e("YCW", "downloadingSet.contains(lpg)--->" + downloadingUrls.contains(lpg) + ";lines--->748");
                                        downloadingUrls.remove(lpg);
                                    }

                                    // A corrupted file shows the "file corrupted" Toast and is
                                    // deleted before any retry.
                                    sendErroMsg(this.handler, 8);
                                    if(apkFile.exists()) {
                                        apkFile.delete();
                                    }

                                    // A corrupted download is retried at most twice.
                                    if(downloadPairs.containsKey(Long.valueOf(target))) {
                                        if(retryCounts.containsKey(url1)) {
                                            int errorFlag;
                                            // Trace for one URL: the first failure stores 1 and
                                            // retries, the second sees 1 < 2, stores 2 and
                                            // retries, and the third sees 2 and removes the
                                            // counter without retrying.
                                            if((errorFlag = ((Integer)retryCounts.get(url1)).intValue()) < 2) {
                                                retryCounts.put(url1, Integer.valueOf(errorFlag + 1));
                                                Bundle b3 = new Bundle();
                                                b3.putString("lpg", url1);
                                                b3.putString("name", apkFile.getName());
                                                b3.putString("pack", intent2);
                                                this.startDownload(b3);
                                            } else {
                                                retryCounts.remove(url1);
                                            }
                                        } else {
                                            retryCounts.put(url1, Integer.valueOf(1));
                                            Bundle b31 = new Bundle();
                                            b31.putString("lpg", url1);
                                            b31.putString("name", apkFile.getName());
                                            b31.putString("pack", intent2);
                                            this.startDownload(b31);
                                        }
                                    }
                                } else {
                                    // A non-completed status drops both the URL and the id pair,
                                    // then shows "download failed". No retry happens on this path.
                                    downloadingUrls.remove(lpg);
                                    downloadPairs.remove(Long.valueOf(target));
                                    sendErroMsg(this.handler, 7);
                                }
                            }
                        }
                        break;
                    // Action 5 runs a DownloadTask on its own thread, passing the service as two
                    // of its arguments along with the command bundle.
                    case 5:
                        new Thread(new DownloadTask(this, e, this)).start();
                        break;
                    // Action 6 installs a file that is already local. Here "lpg" is a file-system
                    // path, not a URL.
                    case 6:
                        String lpg1 = e.getString("lpg");
                        File errorFlag1 = new File(e.getString("lpg"));
                        String packageName = this.getApkPackageName(errorFlag1.getAbsolutePath());
                        // A valid archive reports event 21 and opens the installer. An invalid one
                        // shows "file corrupted" and deletes the file.
                        if(this.isValidApk(errorFlag1.getAbsolutePath())) {
                            if(downloadingUrls.contains(lpg1)) {
                                downloadingUrls.remove(lpg1);
                            }

                            reportApkEvent(packageName, "21");
                            Intent uri1 = new Intent();
                            uri1.setAction("android.intent.action.VIEW");
                            Uri dataAndType = Uri.parse("file://" + errorFlag1.getPath());
                            uri1.setDataAndType(dataAndType, "application/vnd.android.package-archive");
                            uri1.setFlags(268435456);
                            this.startActivity(uri1);
                        } else {
                            downloadingUrls.remove(lpg1);
                            sendErroMsg(this.handler, 8);
                            if(errorFlag1.exists()) {
                                errorFlag1.delete();
                            }
                        }
                }
            } catch (Exception ex) {
                // Any exception from any action is printed and swallowed, so one bad command does
                // not stop the service.
                ex.printStackTrace();
            }

            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Checks the network on the calling thread, then does all file, size and network work on a new
     * thread. Failures come back only as Handler codes and removal from downloadingUrls.
     */
    private void startDownload(final Bundle bundle) {
        if(isConnect(this.getApplicationContext())) {
            Thread downloader = new Thread(){
                @Override
                public final void run() {
                    JallaTixApkService that = JallaTixApkService.this;
                    // The destination is always the Downloads folder of external storage. If the
                    // DIRECTORY_DOWNLOADS field cannot be resolved at run time, the literal
                    // "/Download/" is used instead.
                    File sdcard = Environment.getExternalStorageDirectory();

                    File target;
                    try {
                        target = new File(sdcard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
                    } catch (NoSuchFieldError noField) {
                        target = new File(sdcard.getPath() + "/Download/");
                    }

                    // mkdirs must run before isInsideFolder, because getCanonicalPath resolves
                    // against directories that exist.
                    target.mkdirs();
                    String targetName = bundle.getString("name");
                    String targetPath;
                    try {
                        targetPath = sdcard.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + targetName;
                    } catch (NoSuchFieldError noField) {
                        targetPath = sdcard.getPath() + "/Download/" + targetName;
                    }
                    File file = new File(targetPath);
                    // Rejects any "name" that resolves outside the Downloads folder. For example,
                    // "../x.apk" resolves to the storage root and gets code 7 before anything is
                    // recorded.
                    if(!JallaTixApkService.isInsideFolder(target, file)) {
                        JallaTixApkService.sendErroMsg(that.handler, 7);
                        return;
                    }

                    String remotePath = bundle.getString("lpg");
                    // The URL is marked in progress before the checks below, so every later early
                    // exit has to remove it again.
                    JallaTixApkService.downloadingUrls.add(remotePath);
                    // Connectivity is checked again on the worker thread because time passes
                    // between the first check and the thread starting.
                    if(JallaTixApkService.isConnect(that.getApplicationContext())) {
                        // Newer systems use the platform DownloadManager, older ones the service's own queue.
                        if(Build.VERSION.SDK_INT > 9) {
                            try {
                                if(!JallaTixApkService.isConnect(that.getApplicationContext())) {
                                    JallaTixApkService.sendErroMsg(that.handler, 11);
                                    if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                                        JallaTixApkService.downloadingUrls.remove(remotePath);
                                    }

                                    return;
                                }

                                // getRemoteApkSize opens a network connection, so it runs here on
                                // the worker thread. It may throw IOException, which the catch
                                // turns into code 9.
                                long downMgr = JallaTixApkService.getSdAvailableSize();
                                // Needs strictly more free bytes than the remote size. An unknown
                                // length (-1) passes whenever storage is mounted, while an
                                // unmounted card (-1) never passes.
                                if(downMgr > JallaTixApkService.getRemoteApkSize(remotePath)) {
                                    JallaTixApkService.sendErroMsg(that.handler, 12);
                                    DownloadManager downMgr1 = (DownloadManager)that.getApplicationContext().getSystemService("download");
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(remotePath));
                                    // DownloadManager writes to the public Downloads folder under
                                    // the file's bare name, not to targetPath.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName());
                                    request.setAllowedNetworkTypes(3);
                                    request.setAllowedOverRoaming(true);
                                    request.setMimeType("application/vnd.android.package-archive");

                                    long downloadId = 0L;

                                    try {
                                        downloadId = downMgr1.enqueue(request);
                                    } catch (Exception enqueueError) {
                                        if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                                            JallaTixApkService.downloadingUrls.remove(remotePath);
                                        }

                                        JallaTixApkService.sendErroMsg(that.handler, 7);
                                        return;
                                    }

                                    // The pair is recorded under the new DownloadManager id so
                                    // that action 4 can link the completion back to its package
                                    // and URL.
                                    if(bundle.containsKey("pack")) {
                                        String pair = bundle.getString("pack");
                                        BasicNameValuePair valuePair = new BasicNameValuePair(pair, remotePath);
                                        JallaTixApkService.downloadPairs.put(Long.valueOf(downloadId), valuePair);
                                        JallaTixApkService.reportApkEvent(pair, "11");
                                    }
                                } else {
                                    // Too little space clears the in-progress mark and shows the
                                    // "SD space" Toast.
                                    if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                                        JallaTixApkService.downloadingUrls.remove(remotePath);
                                    }

                                    JallaTixApkService.sendErroMsg(that.handler, 10);
                                }
                            } catch (IOException ioError) {
                                // Covers a failing size request. The URL is cleared, and the
                                // "network error" Toast is shown.
                                JallaTixApkService.sendErroMsg(that.handler, 9);
                                JallaTixApkService.downloadingUrls.remove(remotePath);
                                ioError.printStackTrace();
                            }
                        } else {
                            try {
                                if(!JallaTixApkService.isConnect(that.getApplicationContext())) {
                                    JallaTixApkService.sendErroMsg(that.handler, 11);
                                    if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                                        JallaTixApkService.downloadingUrls.remove(remotePath);
                                    }

                                    return;
                                }

                                long p = JallaTixApkService.getSdAvailableSize();
                                if(p > JallaTixApkService.getRemoteApkSize(remotePath)) {
                                    JallaTixApkService.sendErroMsg(that.handler, 12);
                                    // Builds an in-service request. The data is written to
                                    // filePath + ".tp" first, which is the temp file that action 1
                                    // deletes on cancel.
                                    DownloadRequest downManager = new DownloadRequest();
                                    downManager.url = remotePath;
                                    downManager.title = bundle.getString("name");
                                    downManager.filePath = file.getPath();
                                    downManager.tempPath = targetPath + ".tp";
                                    // The request must be registered under its UUID string before
                                    // the notification is posted, because the notification's
                                    // cancel action looks it up by that string.
                                    JallaTixApkService.downloadTasks.put(downManager.messageUUID.toString(), downManager);
                                    JallaTixApkService.pendingTasks.add(downManager);
                                    NotificationManager context = (NotificationManager)that.getSystemService("notification");
                                    Intent contentIntent = new Intent(that, JallaTixApkService.class);
                                    Bundle contentText = new Bundle();
                                    contentText.putString("did", downManager.messageUUID.toString());
                                    contentText.putInt("action", 1);
                                    contentIntent.putExtra("ExtraData", contentText);
                                    // Each request gets its own PendingIntent request code (the
                                    // UUID hash), so cancel intents for different downloads stay
                                    // separate.
                                    PendingIntent uri = PendingIntent.getService(that, downManager.messageUUID.hashCode(), contentIntent, 134217728);
                                    Notification notification = new Notification();
                                    notification.flags = 16;
                                    notification.tickerText = downManager.title;
                                    notification.icon = 17301633;
                                    notification.setLatestEventInfo(that, downManager.title, "下载准备中，点击取消下载", uri);

                                    context.notify(downManager.messageUUID.hashCode(), notification);
                                    if(bundle.containsKey("pack")) {
                                        String packName = bundle.getString("pack");
                                        JallaTixApkService.reportApkEvent(packName, "11");
                                    }

                                    // Runs the new request at once only if nothing else is
                                    // running. Otherwise it waits in pendingTasks.
                                    JallaTixApkService.runNextTask();
                                } else {
                                    if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                                        JallaTixApkService.downloadingUrls.remove(remotePath);
                                    }

                                    JallaTixApkService.sendErroMsg(that.handler, 10);
                                }
                            } catch (IOException ioError) {
                                JallaTixApkService.sendErroMsg(that.handler, 9);
                                if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                                    JallaTixApkService.downloadingUrls.remove(remotePath);
                                }

                                ioError.printStackTrace();
                            }
                        }
                    } else {
                        // A lost connection shows code 9 here, while the same loss inside the
                        // branches above shows code 11.
                        JallaTixApkService.sendErroMsg(that.handler, 9);
                        if(JallaTixApkService.downloadingUrls.contains(remotePath)) {
                            JallaTixApkService.downloadingUrls.remove(remotePath);
                        }
                    }

                }
            };
            downloader.start();
        } else {
            // With no network at the start, no thread is created. The URL is cleared and "network
            // error" is shown.
            String lpg = bundle.getString("lpg");
            if(downloadingUrls.contains(lpg)) {
                downloadingUrls.remove(lpg);
            }

            sendErroMsg(this.handler, 9);
        }
    }

    /**
     * Returns true only when the file's canonical path starts with the folder's canonical path
     * plus a separator. So the folder itself, a sibling like "Download2", or any path that cannot
     * be resolved is rejected.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Starts the queue head on a new thread when the slot is free. It does nothing when a task is
     * running or the queue is empty.
     */
    private static void runNextTask() {
        if(runningTask == null) {
            if(pendingTasks.size() == 0) {
                return;
            }

            DownloadRequest request = (DownloadRequest)pendingTasks.poll();
            // The runnable is kept in runningTask so that action 1 can destroy it.
            runningTask = (DownloadRunnable)request.createMessageRunnable();
            Thread goTodo = new Thread(runningTask);
            goTodo.start();
        }

    }

    /**
     * A file counts as a valid APK when the package manager can read package info from it. A null
     * result or any exception means invalid.
     */
    private boolean isValidApk(String filePath) {
        boolean isValid = false;

        try {
            PackageManager ex = this.getPackageManager();
            PackageInfo info = ex.getPackageArchiveInfo(filePath, 1);
            if(info != null) {
                isValid = true;
            }
        } catch (Exception ex) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Reports an ad event for a package only if ApkAdInfo.Store has a JSON record for it. A
     * missing record sends nothing.
     */
    private static void reportApkEvent(String intent2, String event) {
        JSONObject onj;
        if((onj = ApkAdInfo.Store.lookup(intent2, false)) != null) {
            try {
                // All four fields are required. If any is absent, getString throws JSONException
                // and no event is pushed.
                String e = onj.getString("adgroupid");
                String adid = onj.getString("adid");
                String token = onj.getString("token");
                String pid = onj.getString("pid");
                JallaTixAction action;
                (action = new JallaTixAction()).params.putString("event", event);
                action.params.putString("adgroupid", e);
                action.params.putString("adid", adid);
                action.params.putString("token", token);
                action.params.putString("pid", pid);
                // Each event carries "event", "adgroupid", "adid", "token" and "pid", and goes to
                // the tracking module under id 2012.
                JallaTixTrackModule.getInstance().pushJallaTixAction(2012, action);
            } catch (JSONException jsonError) {
                jsonError.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Reads the package name the same way isValidApk reads the archive, and returns "" when the
     * archive cannot be parsed.
     */
    private String getApkPackageName(String filePath) {
        String packageName = "";

        try {
            PackageManager ex = this.getPackageManager();
            PackageInfo info = ex.getPackageArchiveInfo(filePath, 1);
            if(info != null) {
                packageName = info.applicationInfo.packageName;
            }
        } catch (Exception ex) {
            ;
        }

        return packageName;
    }

    /**
     * Returns -1 for a null or empty URL without any network access. Otherwise it connects and
     * returns the reported content length, which is also -1 when the server sends none.
     */
    public static long getRemoteApkSize(String downLoadUrl) throws IOException {
        long totalSize = -1L;
        if(downLoadUrl != null && !"".equals(downLoadUrl)) {
            URLConnection urlConnection = (new URL(downLoadUrl)).openConnection();
            urlConnection.connect();
            // getContentLength returns an int, so the value is limited to int range before it is
            // widened to long.
            totalSize = (long)urlConnection.getContentLength();
        }

        return totalSize;
    }

    /**
     * Returns free external-storage bytes, or -1 when storage is not mounted.
     */
    public static long getSdAvailableSize() {
        long availaBlock = -1L;
        if("mounted".equals(Environment.getExternalStorageState())) {
            StatFs e = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are block size times available blocks. For example, 4096 × 1000 =
            // 4,096,000.
            long blocSize = (long)e.getBlockSize();
            long avaiBlock = (long)e.getAvailableBlocks();
            availaBlock = blocSize * avaiBlock;
            // A full card reports 1 instead of 0. That still fails the comparison against any
            // positive remote size.
            if(availaBlock == 0L) {
                availaBlock = 1L;
            }
        }

        return availaBlock;
    }

    /**
     * Reports connected when either network type 0 or type 1 is CONNECTED or even just CONNECTING.
     */
    public static boolean isConnect(Context context) {
        boolean isConnect = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
        // Type 0 may return null, so its state is null-checked. Type 1's result is used directly.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(1).getState();
        if(mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
            isConnect = true;
        }

        if(wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            isConnect = true;
        }

        return isConnect;
    }

    /**
     * Streams a URL to a file on the calling thread and keeps a progress notification for each
     * source up to date.
     */
    static final class FileDownloader {
        /**
         * Holds the most recent downloader for each source string. A new download of the same
         * source replaces the entry.
         */
        private static Hashtable<String, JallaTixApkService.FileDownloader> activeDownloads = new Hashtable();
        private static Context appContext;
        private boolean cancelled = false;

        private FileDownloader() {
        }

        /**
         * Returns the saved file's absolute path, or null when an old file cannot be deleted or no
         * input stream is returned. IOExceptions from the connection or the file go to the caller.
         */
        public static String downloadFile(final Context context, final String source, File savePath, URL imgUrl) throws IOException {
            appContext = context;
            final JallaTixApkService.FileDownloader downloader = new JallaTixApkService.FileDownloader();
            activeDownloads.put(source, downloader);
            // An existing file at savePath is deleted first, so the output always starts empty.
            if(savePath.exists() && !savePath.delete()) {
                return null;
            } else {
                URLConnection connection = imgUrl.openConnection();
                int totalBytes = connection.getContentLength();
                InputStream inputStream = connection.getInputStream();
                // Picks the largest unit that gives a value of at least 1. For example, 2,621,440
                // bytes gives "2.50 MB", 512,000 gives "500.00 KB", and 800 gives "800.00 B".
                double sTotal = (double)totalBytes / 1024.0D / 1024.0D;
                String deta = "MB";
                String totalText;
                if(sTotal < 1.0D) {
                    deta = "KB";
                    sTotal = (double)totalBytes / 1024.0D;
                    if(sTotal < 1.0D) {
                        deta = "B";
                        sTotal = (double)totalBytes;
                    }
                }

                totalText = String.format("%.2f %s", new Object[]{Double.valueOf(sTotal), deta});
                if(inputStream == null) {
                    return null;
                } else {
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    int received = 0;
                    int lastProgress = 0;
                    // The first call builds the notification's tap intent. It is returned and
                    // passed to later updates, so every update opens the same file.
                    PendingIntent pendingIntent = downloader.updateProgressNotification(null, source, savePath, 0, totalText);
                    FileOutputStream os = new FileOutputStream(savePath);

                    // Reads in 4 KB chunks until read returns 0 or less.
                    while((count = inputStream.read(buffer)) > 0) {
                        os.write(buffer, 0, count);
                        received += count;
                        // Progress is a whole percent. The notification is refreshed only when
                        // that percent changes, so there are at most about 101 updates per file.
                        int progress = received * 100 / totalBytes;
                        if(lastProgress != progress) {
                            lastProgress = progress;
                            downloader.updateProgressNotification(pendingIntent, source, savePath, progress, totalText);
                        }
                    }

                    inputStream.close();
                    os.close();
                    // Both streams are closed only after a normal end of the loop.
                    return savePath.getAbsolutePath();
                }
            }
        }

        /**
         * Synchronized on the downloader instance. It does nothing without appContext and then
         * returns the intent it was given.
         */
        private synchronized PendingIntent updateProgressNotification(PendingIntent pendingIntent, String packageName, File savePath, int progress, String totalText) {
            if(appContext != null) {
                NotificationManager nm = (NotificationManager)appContext.getSystemService("notification");
                // If building the view intent fails, the exception is ignored and the notification
                // is posted with a null tap intent.
                if(pendingIntent == null) {
                    try {
                        Intent e = new Intent("android.intent.action.VIEW");
                        Uri data = Uri.fromFile(savePath);
                        String type = JallaTixHtmlUtility.getMimeType(packageName);
                        e.setDataAndType(data, type);
                        pendingIntent = PendingIntent.getActivity(appContext, 0, e, 0);
                    } catch (Exception ex) {
                        ;
                    }
                }

                Notification notification = new Notification();
                notification.flags |= 16;
                notification.icon = 17301633;
                notification.tickerText = packageName + "文件下载";
                notification.setLatestEventInfo(appContext, packageName + "文件下载", "文件大小: " + totalText + " 下载进度: " + progress + "%", pendingIntent);
                // The id is the source string's hash, so each update replaces the previous
                // notification for that source.
                nm.notify(packageName.hashCode(), notification);
            }

            return pendingIntent;
        }
    }
}
