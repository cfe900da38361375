package net.cyneza.ad.banner.service;

import java.io.File;

public final class FileUtils {

	/**
	 * The app's cache directory.
	 */
	public static File getTempDir() {
		return SdkConfig.getInstance().getAppContext().getCacheDir();
	}
}
