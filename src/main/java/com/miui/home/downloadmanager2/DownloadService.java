/*
 * Download service that creates its delegate before the base service starts, so getDelegate
 * returns it from onCreate onward.
 */
package com.miui.home.downloadmanager2;

import android.util.Log;

import com.miui.home.downloadmanager2.base.BaseDownloadService;
import com.miui.home.downloadmanager2.base.DownloadDelegate;

public final class DownloadService extends BaseDownloadService {


    static {
        DownloadContract.initialize();
    }

    private DownloadDelegateImpl delegate;

    @Override
    protected DownloadDelegate getDelegate() {
        return delegate;
    }


    @Override
    public void onCreate() {
        Log.i("dmtrace", "download service will start!");
        // Assigned before super.onCreate() so the delegate is already set when the base start-up
        // runs; before this, getDelegate returns null.
        delegate = new DownloadDelegateImpl(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
