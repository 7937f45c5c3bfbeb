package com.miui.home.resourcebrowser.download;

/**
 * Hears the outcome of an app download; a cancelled download counts as failed.
 */
public abstract class DownloadListener extends DownloadObserver {
    protected DownloadListener(Object config) {
        super(config);
    }

    /** Bytes downloaded so far. */
    public abstract void onDownloadProgress(long size);

    @Override
    public void onDownloadCanceled(long downloadId) {
        onDownloadFailed((String) null);
    }
}
