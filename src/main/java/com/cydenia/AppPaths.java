/*
 * Static holders for the app's cache and files directory paths and package name, assigned during
 * PluginManager.start2.
 */
package com.cydenia;

/**
 * 保存全局变量
 */
final public class AppPaths
{
    public static String cacheDir = null;

    public static String filesDir = null;

    public static String packageName = null;
}
