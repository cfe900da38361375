package com.cydenia.plugin;

/**
 * Registered by PluginManager; it has no action of its own, so every call is answered as Plugin
 * answers an unknown action.
 */
public class CleanCachePlugin extends Plugin {
}
