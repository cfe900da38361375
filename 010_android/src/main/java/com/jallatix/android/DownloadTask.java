/*
 * Download message carrying a text field, whose runnable is a DownloadRunnable built around this
 * task.
 */
package com.jallatix.android;

final class DownloadTask extends FileRequestMessage {
    public String text;
    @Override
    public final Runnable createMessageRunnable() {
        return new DownloadRunnable(this);
    }
}
