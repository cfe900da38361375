package com.cydenia.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, shared by the plug-in runtime.
 */
public final class PluginThreads {
	private static Handler mainHandler;

	private PluginThreads() {
	}

	public static synchronized void init() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static synchronized Handler getMainHandler() {
		return mainHandler;
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
