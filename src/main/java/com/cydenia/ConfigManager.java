package com.cydenia;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which page the runtime loads: the launch page, or the fallback page once the launch page has
 * failed (a page's state is kept across starts).
 */
public final class ConfigManager
{
    /**
     * What the host app gives to PluginManager.start2.
     */
    public static final class ConfigOptions
    {
        /**
         * When set, loaded in place of every page.
         */
        public static String sTestUrl = null;

        /**
         * Where the pages are; relative page paths are resolved against it.
         */
        public String baseUrl = "file:///android_asset/";

        public String launchPage = "index.html";

        public String fallbackPage = "index.html";
    }

    private static ConfigManager instance = null;

    private final ConfigOptions options;

    private final SharedPreferences states;

    private ConfigManager(Context context, ConfigOptions options)
    {
        this.options = options;
        this.states = context.getSharedPreferences("cydenia_pages", Context.MODE_PRIVATE);
    }

    public static ConfigManager create(Context context, ConfigOptions options)
    {
        instance = new ConfigManager(context, options);
        return instance;
    }

    public static ConfigManager getInstance()
    {
        return instance;
    }

    public static void release()
    {
        instance = null;
    }

    public final String getLaunchPage()
    {
        if (states.getBoolean(options.launchPage, true))
        {
            return options.launchPage;
        }
        return options.fallbackPage;
    }

    public final String getFallbackPage()
    {
        return options.fallbackPage;
    }

    public final String resolveUrl(String relPath)
    {
        return options.baseUrl + relPath;
    }

    /**
     * Records whether the page loaded and became ready.
     */
    public final void updateState(String relPath, boolean ready)
    {
        states.edit().putBoolean(relPath, ready).apply();
    }
}
