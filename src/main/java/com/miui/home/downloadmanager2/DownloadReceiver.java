/*
 * Broadcast receiver that does nothing while the global disable flag is set. Otherwise it sends
 * download-completed broadcasts to the completion handler and passes every other action to the
 * base receiver. It also supplies a DownloadDelegateImpl through createDelegate.
 */
package com.miui.home.downloadmanager2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.miui.home.common.ConfigFlags;
import com.miui.home.downloadmanager2.base.BaseDownloadReceiver;
import com.miui.home.downloadmanager2.base.DownloadDelegate;

public final class DownloadReceiver extends BaseDownloadReceiver {

    static {
        DownloadContract.initialize();
    }

    @Override
    public DownloadDelegate createDelegate(Context context) {
        return new DownloadDelegateImpl(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While the flag is set, every broadcast is ignored, including those the base receiver
        // would handle.
        if (!ConfigFlags.isDisabled) {
            if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETED")) {
                Uri uri = intent.getData();
                // A completion broadcast without a data URI is dropped; it is not forwarded to the
                // base receiver.
                if (null != uri) {
                    Log.v("dmtrace1", "DownloadReceiver download complete. Uri: " + uri);
                    DownloadCompletionHandler.handle(context, intent);
                }
            } else {
                super.onReceive(context, intent);
            }

        }
    }
}
