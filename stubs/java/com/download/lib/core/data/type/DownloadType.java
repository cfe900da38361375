/*
 * Stand-in for com.download.lib.core (an outside download library that no registry serves): not
 * that library. The kind of file a task downloads, judged from its name.
 */
package com.download.lib.core.data.type;

public enum DownloadType {
	APK, FILE
}
