/*
 * Routes JavaScript calls to named plugins and sends messages back to a single hosting WebView.
 * Plugin classes are registered by name and created lazily on first use, and each call runs either
 * on the caller's thread or on one background worker. start2 must run first: it sets the
 * application context, builds the base page, fills AppPaths, starts the download manager,
 * registers the built-in plugins and loads the launch page. Until an EventBus event reports the
 * page ready, scripts wait in a 32-slot buffer; a load error, a negative report or five seconds
 * without a report after load switches to the fallback page. destroy2 tears this down and clears
 * the singleton.
 */
package com.cydenia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydenia.util.CollectionUtil;
import com.cydenia.util.EventBus;
import com.cydenia.util.StringUtil;
import com.cydenia.plugin.CleanCachePlugin;
import com.cydenia.plugin.CompassPlugin;
import com.cydenia.plugin.DevicePlugin;
import com.cydenia.plugin.DownloaderPlugin;
import com.cydenia.plugin.FilePlugin;
import com.cydenia.plugin.JsManagerPlugin;
import com.cydenia.plugin.KeyChainPlugin;
import com.cydenia.plugin.KvDbPlugin;
import com.cydenia.plugin.LocationPlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.NetworkPlugin;
import com.cydenia.plugin.Plugin;
import com.cydenia.plugin.PluginThreads;
import com.cydenia.plugin.ScreenPlugin;
import com.cydenia.plugin.SystemDbPlugin;
import com.cydenia.plugin.ToolPlugin;
import com.cydenia.plugin.WebViewBridgePlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * message dispatcher pattern
 */
final public class PluginManager
{

    /**
     * Runs when the class loads, so mainHandler is set before any instance exists; start2 creates
     * a main-looper handler only if this left it null.
     */
    static
    {
        PluginThreads.init();
        mainHandler = PluginThreads.getMainHandler();
    }

    /**
     * Static and shared by every manager; destroy2 clears it and start2 refills only the built-in
     * names, so entries added through registerPlugin before a destroy are gone afterwards.
     */
    private static HashMap<String, Class<?>> classRegistry = new HashMap<String, Class<?>>(16);

    /**
     * A later call with the same name replaces the earlier class; an instance already created
     * under that name stays cached.
     */
    public static void registerPlugin(String pluginName, Class<?> security)
    {
        classRegistry.put(pluginName, security);
    }

    /**
     * Created plugins keyed by name, so each name is built and initialised once per manager.
     */
    private HashMap<String, Plugin> pluginInstances = new HashMap<String, Plugin>(16);

    private DraggableWebView webView;

    private boolean initialized = false;

    /**
     * Dispatch the action to the named plugin.
     */
    final void execute(String pluginName, String action, String rawArgs, String callbackId, String webViewId)
    {
        Plugin plugin = getPlugin(pluginName);
        // A fresh callback context is built for each call so replies go to the calling web view
        // and callback id.
        CydeNiaCallbackContext callbackContext = new CydeNiaCallbackContext(webViewId, callbackId);
        if (plugin != null)
        {
            PluginTask runnable = new PluginTask(plugin, action, rawArgs, callbackContext);
            // Plugins that ask for the main thread run synchronously on the calling thread; the
            // rest go to the single worker, one at a time in arrival order.
            if (plugin.isExecuteInMainThread() == false)
            {
                executor.execute(runnable);
            }
            else
            {
                runnable.run();
            }
        }
        else
        {
            // Unknown names, and classes whose instance cannot be created, are answered with
            // STATUS_CLASS_NOT_FOUND.
            callbackContext.sendStatus(Plugin.STATUS_CLASS_NOT_FOUND);
        }
    }

    /**
     * Get the plugin object.
     */
    private Plugin getPlugin(String service)
    {
        Plugin plugin = pluginInstances.get(service);
        if (plugin == null)
        {
            Class<?> c = classRegistry.get(service);
            if (c != null)
            {
                try
                {
                    // Needs a public no-argument constructor; the instance is cached only when
                    // init returns normally, so a failed creation is tried again on the next call.
                    plugin = (Plugin) c.newInstance();
                    if (plugin != null)
                    {
                        plugin.init(appContext);
                        pluginInstances.put(service, plugin);
                    }
                }
                catch (Exception e)
                {
                    this.getClass();
                    new StringBuilder("service:").append(service).toString();
                }
            }
        }
        return plugin;
    }

    /**
     * Plugin task queue.
     */
    private BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Zero core threads and a maximum of one, so tasks from the unbounded taskQueue run one by one
     * on a thread that exits after 60 idle seconds; loadPage clears that queue, dropping tasks
     * meant for the replaced page.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, taskQueue,
        new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * 主要是向JavaScript发送消息
     */
    private static PluginManager instance = null;

    /**
     * 上下文信息
     */
    private static Context appContext;

    /**
     * The main UI thread handler
     */
    private static Handler mainHandler;

    /**
     * 页面是否ready
     */
    private boolean pageReady = false;

    /**
     * Binds one plugin call so it can either be queued on the executor or run directly.
     */
    final static class PluginTask implements Runnable
    {
        private Plugin plugin;

        private String action;

        private String args;

        private CydeNiaCallbackContext callback;

        public PluginTask(Plugin plugin, String action, String args, CydeNiaCallbackContext callback)
        {
            super();
            this.plugin = plugin;
            this.action = action;
            this.args = args;
            this.callback = callback;
        }

        @Override
        public void run()
        {
            plugin.execute(action, args, callback);
        }

    }

    private PluginManager()
    {}

    /**
     * 初始化
     */
    public final static PluginManager getInstance()
    {
        // Lazily creates the singleton; destroy2 clears it, so the next call returns a new manager
        // with a new executor and an empty plugin cache.
        if (instance == null)
        {
            instance = new PluginManager();
        }
        return instance;
    }

    public final void start2(Context ctx, ConfigManager.ConfigOptions options)
    {
        // A second call before destroy2 returns at once, so the page, paths and registry are set
        // up only once.
        if (initialized)
        {
            return;
        }
        initialized = true;
        appContext = ctx.getApplicationContext();
        // 1. 创建底座页面
        PageNavigator navi = PageNavigator.getPage("adsage");
        webView = navi.createView(ctx);
        webView.setWebViewClient(new UrlHandlingWebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A finished page without a ready report gets five seconds before the fallback; a
                // ready report or the next loadPage removes this timeoutTask.
                if (pageReady == false)
                {
                    // 5秒后如果没准备好，直接加载降级页面
                    mainHandler.postDelayed(timeoutTask, 5000L);
                }
            };

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Any load error goes straight to the fallback page without waiting for the
                // timeout.
                loadFallbackPage();
            };
        });
        // 2. 初始化默认值
        if (mainHandler == null)
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Paths end with a separator, so callers append names directly, as in filesDir + "Crash/".
        AppPaths.cacheDir = appContext.getCacheDir().getAbsolutePath() + File.separator;
        AppPaths.filesDir = appContext.getFilesDir().getAbsolutePath() + File.separator;
        AppPaths.packageName = appContext.getPackageName();
        // 3. 设备相关信息
        File dir = new File(AppPaths.filesDir + "Crash/");
        if (!dir.exists())
            dir.mkdirs();
        DeviceInfo.getInstance(appContext);
        // init builds the download manager with this context, and attachContext then gives it and
        // its database the application context.
        DownloadManager.init(appContext);
        DownloadManager.getInstance().attachContext(appContext);

        // 4. 加载Plugin 到manager
        classRegistry.put("CydeNiaJSManager", JsManagerPlugin.class);
        // The built-in names are registered before the launch page loads, so calls from the page
        // find them; each put replaces any class registered earlier under the same name.
        classRegistry.put("CydeNiaUIManager", WebViewBridgePlugin.class);
        classRegistry.put("CydeNiaCleanCache", CleanCachePlugin.class);
        classRegistry.put("CydeNiaCompass", CompassPlugin.class);
        classRegistry.put("CydeNiaDevice", DevicePlugin.class);
        classRegistry.put("CydeNiaDownloader", DownloaderPlugin.class);
        classRegistry.put("CydeNiaFile", FilePlugin.class);
        classRegistry.put("CydeNiaKVDB", KvDbPlugin.class);
        classRegistry.put("CydeNiaLocation", LocationPlugin.class);
        classRegistry.put("CydeNiaNetwork", NetworkPlugin.class);
        classRegistry.put("CydeNiaScreen", ScreenPlugin.class);
        classRegistry.put("CydeNiaSystemDB", SystemDbPlugin.class);
        classRegistry.put("CydeNiaTool", ToolPlugin.class);
        classRegistry.put("CydeNiaKeyChain", KeyChainPlugin.class);

        // 5. 加载真正的页面
        ConfigManager configManager = ConfigManager.create(appContext, options);
        // The relative path is kept as currentUrl for state updates, while the resolved URL is
        // what the web view loads.
        String relPath = configManager.getLaunchPage();
        String url = configManager.resolveUrl(relPath);
        loadPage(relPath, url, true);

        // 6. 加载下载更新
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Updater and local storage start on a separate thread so start2 does not wait for
                // them.
                Updater.start();
                LocalStorage.init();
                LocalStorage.init(appContext);
            }
        }).start();

        // 经典的同步方式，回调需要的就先注册事件然后等待就可以了
        EventBus.getInstance().register("CydeNiaPluginManager", pluginListener);
    }

    /**
     * 加载新的页面，清空任务队列与事件队列
     * 
     * @param relPath
     *            配置中使用的相对路径
     * @param url
     *            实际使用的路径
     */
    private void loadPage(String relPath, String url, boolean clearJs)
    {
        // A non-empty test URL replaces the resolved URL, while relPath, and so the state recorded
        // in ConfigManager, still names the configured page.
        if (TextUtils.isEmpty(ConfigManager.ConfigOptions.sTestUrl) == false)
        {
            url = ConfigManager.ConfigOptions.sTestUrl;
        }
        // Cancels the previous page's pending timeout and drops queued plugin tasks, so neither
        // acts on the new page.
        mainHandler.removeCallbacks(timeoutTask);
        CollectionUtil.clear(taskQueue);
        if (url.contains("http://") == false && url.contains("https://") == false && url.contains("file://") == false)
        {
            url = "file://" + url;
        }
        // update launch page
        this.currentUrl = relPath;
        this.pageReady = false;
        // The fallback load passes false, so scripts buffered for the failed page are kept and run
        // once the fallback reports ready.
        if (clearJs)
        {
            this.pendingJs.clear();
        }
        webView.loadUrl(url);
    }

    private String currentUrl;

    /**
     * 加载降级的静态页面
     */
    private void loadFallbackPage()
    {
        // Marks the current page as failed in ConfigManager before replacing it; loadPage then
        // sets currentUrl to the fallback path.
        ConfigManager.getInstance().updateState(currentUrl, false);
        String relPath = ConfigManager.getInstance().getFallbackPage();
        String url = ConfigManager.getInstance().resolveUrl(relPath);
        loadPage(relPath, url, false);
    }

    final public void destroy2()
    {
        // Unregistered first so no ready event arrives while the rest is torn down.
        EventBus.getInstance().unregister("CydeNiaPluginManager", pluginListener);

        mainHandler.removeCallbacks(timeoutTask);
        // Each plugin's destroy runs before the maps are cleared.
        for (Map.Entry<String, Plugin> entry : this.pluginInstances.entrySet())
        {
            entry.getValue().destroy();
        }
        // after destroy, clear all
        CollectionUtil.clear(this.pluginInstances);
        CollectionUtil.clear(this.classRegistry);
        ConfigManager.release();
        Updater.stop();
        EventBus.getInstance().clear();
        if (DownloadManager.getInstance() != null)
        {
            DownloadManager.getInstance().release(appContext);
        }

        TaskScheduler.getInstance().destroy();
        // Already queued plugin tasks still finish, but later submissions are discarded by
        // CallerRunsPolicy once the executor is shut down.
        this.executor.shutdown();
        PageNavigator.clearPages();
        PageNavigator.destroyAll();
        instance = null;
        initialized = false;
    }

    /**
     * js 缓存队列
     */
    private ArrayBlockingQueue<String> pendingJs = new ArrayBlockingQueue<String>(32);

    /**
     * run java script
     * 
     * @param js
     */
    public final void evaluateJs(final String js)
    {
        // Scripts are buffered until the page is ready; once ready they run at once on the main
        // thread and are posted to the main handler from other threads, since WebView must be
        // driven from the UI thread.
        if (this.pageReady)
        {
            PluginThreads.init();
            if (PluginThreads.isMainThread())
            {
                webView.loadUrl("javascript:" + js);
            }
            else
            {
                PluginThreads.init();
                PluginThreads.getMainHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        webView.loadUrl("javascript:" + js);
                    }
                });
            }
        }
        else
        {
            // 缓存Js
            if (this.pendingJs.size() < 32)
            {
                // The size check keeps add from throwing IllegalStateException on the full queue;
                // from the 33rd buffered script on, new ones are dropped.
                this.pendingJs.add(js);
            }
        }
    }

    /**
     * Receives the page's ready report; the parameter must be a Boolean, and null or any other
     * type fails the cast.
     */
    private EventBus.EventListener pluginListener = new EventBus.EventListener()
    {
        @Override
        public void update(String type, Object param)
        {
            boolean result = (Boolean) param;
            mainHandler.removeCallbacks(timeoutTask);
            // pageReady is set before the buffer is drained, so each evaluateJs call below runs
            // its script instead of buffering it again.
            pageReady = result;
            ConfigManager.getInstance().updateState(currentUrl, result);
            if (result)
            {
                // 执行jsCache
                while (!pendingJs.isEmpty())
                {
                    String js = pendingJs.poll();
                    evaluateJs(js);
                }
            }
            else
            {
                // A false report marks the page failed and loads the fallback.
                loadFallbackPage();
            }
        }
    };

    /**
     * 超时任务
     */
    private Runnable timeoutTask = new Runnable()
    {
        // Posted five seconds after a page finishes without a ready report; a ready report or a
        // new page load removes it.
        @Override
        public void run()
        {
            loadFallbackPage();
        }
    };

    /**
     * notify js restrict namespace
     */
    public final void notifyJs(String method, Object param)
    {
        // Produces a call such as adsage.noticeJs('downloader',{"event":5,"progress":40}); a
        // String parameter is quoted through StringUtil.quote, while other objects are inserted
        // through their toString.
        StringBuilder builder = new StringBuilder();
        builder.append("adsage.noticeJs(");
        builder.append("'").append(method).append("'").append(",");
        if (param instanceof String)
        {
            builder.append(StringUtil.quote(param.toString()));
        }
        else
        {
            builder.append(param);// 默认识别
        }
        builder.append(")");
        this.evaluateJs(builder.toString());
    }
}
