/*
 * Narrows the receiver's two-argument success and failure callbacks to ones that take only the
 * path. The final overrides drop the description, so subclasses implement only the one-argument
 * versions.
 */
package com.miui.home.resourcebrowser.download;

/**
 * Hears the outcome of downloads by file path (see DownloadStateReceiver).
 */
public abstract class DownloadObserver extends DownloadStateReceiver {
    protected DownloadObserver(Object config) {
        super(config);
    }

    @Override
    protected final void onDownloadSuccess(String path, String description) {
        onDownloadSuccess(path);
    }

    @Override
    protected final void onDownloadFailed(String path, String description) {
        onDownloadFailed(path);
    }

    public abstract void onDownloadSuccess(String filePath);

    public abstract void onDownloadFailed(String filePath);
}
