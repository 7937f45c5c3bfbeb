/*
 * Keeps a connection to the search overlay service open when the launcher reports keep-alive
 * support. With that support it connects after unlock, reconnects on idle after onStart and
 * onResume, and reconnects when the target package's data is cleared. Without it, only the
 * reconnect-message path in this class acts, and service disconnects are not passed to the base
 * class.
 */
package com.miui.home.launcher.overlay.internationalsearch;

import android.os.Looper;
import android.os.MessageQueue;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.overlay.OverlayLauncherClient;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InternationalSearchLauncherClient extends OverlayLauncherClient implements MessageQueue.IdleHandler {

    public InternationalSearchLauncherClient(BaseLauncher launcher, LauncherClient.ClientOptions options, LauncherClientCallback cb) {
        super(launcher, options, cb);
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        // connect once the device is unlocked so the search stays alive
        if (isSupportKeepSearchAlive()) {
            LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(this::connect, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isDestroyed() && isSupportKeepSearchAlive()) {
            // An idle handler runs once the main queue has no pending work, so the reconnect waits
            // until queued work has drained.
            Looper.myQueue().addIdleHandler(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isDestroyed() && isSupportKeepSearchAlive()) {
            Looper.myQueue().addIdleHandler(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OverlayReconnectMessage message) {
        // Only direction 2 reconnects; this is the value the swipe controller posts when a
        // vertical drag has a positive displacement.
        if (message.getDirection() == 2) {
            reconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage message) {
        if ("com.mi.appfinder".equals(message.getPackageName())
                && isSupportKeepSearchAlive()) {
            reconnect();
        }
    }

    @Override
    protected void onServiceDisconnected() {
        // When keep-alive is off, the base handling for a lost service is skipped entirely.
        if (isSupportKeepSearchAlive()) {
            super.onServiceDisconnected();
        }
    }

    @Override
    public boolean queueIdle() {
        reconnect();
        // Returning false removes this idle handler after one run, so each onStart or onResume
        // adds at most one pending reconnect.
        return false;
    }

    private boolean isSupportKeepSearchAlive() {
        // If mLauncher is null or its get returns null, keep-alive counts as unsupported.
        return mLauncher != null && mLauncher.get() != null
                && FinderGlobalSearchUtil.isSupportKeepSearchAlive(mLauncher.get());
    }

    @Override
    public boolean isDisconnectConnection() {
        return true;
    }

    @Override
    protected boolean isNeedReconnectWhenApkChanged() {
        return false;
    }
}
