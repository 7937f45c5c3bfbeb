/*
 * Overlay client for the search app. When keep-alive is supported, it connects once the device is
 * unlocked and reconnects each time the main thread goes idle after onStart or onResume. It also
 * reconnects after the search package's data is cleared. Independently of keep-alive, it
 * reconnects when a direction-2 reconnect message arrives on the event bus. The client subscribes
 * to the bus in its constructor and unsubscribes in onDestroy.
 */
package com.miui.home.launcher.overlay.search;

import android.os.Looper;
import android.os.MessageQueue;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.overlay.OverlayLauncherClient;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchLauncherClient extends OverlayLauncherClient implements MessageQueue.IdleHandler {
    public SearchLauncherClient(BaseLauncher launcher,
                                LauncherClient.ClientOptions options,
                                LauncherClientCallback callback) {
        super(launcher, options, callback);
        if (isSupportKeepSearchAlive()) {
            // The first connect waits until the device is unlocked and then runs on the UI thread.
            LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(this::connect, null);
        }
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addIdleHandler("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        addIdleHandler("onResume");
    }

    private void addIdleHandler(String tag) {
        // Skipped after destruction, so a destroyed client never queues a reconnect.
        if (!isDestroyed() && isSupportKeepSearchAlive()) {
            MiuiHomeLog.debug("SearchLauncherClient", tag + " addIdleHandler");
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
        // Unlike the other triggers, this reconnect does not check keep-alive support.
        if (message.getDirection() == 2) {
            reconnect();
        }
    }

    @Override
    protected void onServiceDisconnected() {
        // Without keep-alive support, disconnections are not passed to the base handling.
        if (isSupportKeepSearchAlive()) {
            super.onServiceDisconnected();
        }
    }

    @Override
    public boolean queueIdle() {
        reconnect();
        // Returning false removes the idle handler after it runs, so each onStart or onResume
        // yields at most one idle-time reconnect.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage message) {
        if ("com.android.quicksearchbox".equals(message.getPackageName()) && isSupportKeepSearchAlive()) {
            reconnect();
        }
    }

    private boolean isSupportKeepSearchAlive() {
        return GlobalSearchUtil.isSupportKeepSearchAlive();
    }

    @Override
    protected boolean isNeedReconnectWhenApkChanged() {
        return false;
    }

    @Override
    public boolean isDisconnectConnection() {
        return true;
    }
}
