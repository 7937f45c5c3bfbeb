/*
 * Download listener created on each confirm click, reaching the context and activity through its
 * owning click listener. On failure or success it unregisters itself from that context. Only on
 * success does it pass the downloaded file path to the activity to install.
 */
package com.miui.home.lockscreen;

import com.miui.home.resourcebrowser.download.DownloadListener;
import com.miui.home.config.ResourceConfig;

class DownloadCallback extends DownloadListener {
    final DownloadClickListener owner;

    DownloadCallback(DownloadClickListener listener, ResourceConfig resourceLoader) {
        super(resourceLoader);
        this.owner = listener;
    }

    @Override
    public void onDownloadFailed(String errorMsg) {
        unregister(owner.context);
    }

    @Override
    public void onDownloadSuccess(String apkPath) {
        unregister(owner.context);
        owner.activity.installDownloadedApk(owner.context, apkPath);
    }

    @Override
    public void onDownloadProgress(long size) {
        // The download goes on: the listener stays registered for its success or failure.
    }
}
