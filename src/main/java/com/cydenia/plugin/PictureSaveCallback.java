package com.cydenia.plugin;

import com.cydenia.CameraPreviewView;

/**
 * Tells the page whether the picture taken by captureImage was saved.
 */
final class PictureSaveCallback implements CameraPreviewView.PictureSaveListener {
	private final CydeNiaCallbackContext callbackContext;

	/**
	 * The plug-in and the web view id are those of the captureImage call; the answer goes to its
	 * callback.
	 */
	PictureSaveCallback(WebViewBridgePlugin plugin, String webViewId, CydeNiaCallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}

	@Override
	public void onPictureSaved(boolean successful) {
		callbackContext.sendStatus(successful ? Plugin.STATUS_OK : Plugin.STATUS_FAIL);
	}
}
