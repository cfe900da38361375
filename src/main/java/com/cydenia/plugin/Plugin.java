package com.cydenia.plugin;

import android.content.Context;

/**
 * Base of the native plug-ins that page JavaScript calls through PluginManager.execute. A plug-in
 * is created once per name, init is called with the application context, and destroy when the
 * runtime goes down.
 */
public abstract class Plugin {
	public static final int STATUS_FAIL = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_CLASS_NOT_FOUND = 2;
	public static final int STATUS_ILLEGAL_ACCESS = 3;
	public static final int STATUS_INSTANTIATION_ERROR = 4;
	public static final int STATUS_INVALID_ACTION = 7;
	public static final int STATUS_ERROR = 9;

	protected Context context;

	public void init(Context context) {
		this.context = context;
	}

	public void destroy() {
		context = null;
	}

	/**
	 * Runs one action; an action the plug-in does not know is answered with STATUS_INVALID_ACTION.
	 */
	public void execute(String action, String args, CydeNiaCallbackContext callbackContext) {
		callbackContext.sendStatus(STATUS_INVALID_ACTION);
	}

	/**
	 * False: actions run on PluginManager's worker thread; true: on the calling thread.
	 */
	public boolean isExecuteInMainThread() {
		return false;
	}
}
