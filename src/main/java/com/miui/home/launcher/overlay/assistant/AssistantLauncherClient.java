/*
 * Overlay client for the assistant that decides when to connect and reconnects on event-bus
 * messages. When IS_DELAY_CONNECT_PERSONAL_ASSISTANT is false, it connects after unlock at
 * construction and again at the first idle moment after each onStart; when true, connection waits
 * for the first idle moment after onResume. It stays on the shared event bus from construction
 * until onDestroy. Three message types trigger a reconnect, and a fourth sets a cold-start flag
 * that the next disconnection reads and then clears.
 */
package com.miui.home.launcher.overlay.assistant;

import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.overlay.OverlayLauncherClient;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

import java.lang.ref.Reference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssistantLauncherClient extends OverlayLauncherClient implements MessageQueue.IdleHandler {
    /**
     * Read once when the class loads, from the device configuration.
     */
    private static final boolean IS_DELAY_CONNECT_PERSONAL_ASSISTANT = DeviceConfigs.IS_CAMERA_IN_CORNER;
    private boolean mColdStartOptimize = false;
    /**
     * Starts at construction time, so the first 60-second window in onServiceDisconnected is
     * counted from when this client was created.
     */
    private long mLastReconnectTime = SystemClock.uptimeMillis();

    public AssistantLauncherClient(BaseLauncher launcher, LauncherClient.ClientOptions clientOptions, LauncherClientCallback launcherClientCallback) {
        super(launcher, clientOptions, launcherClientCallback);
        if (isEnable() && !IS_DELAY_CONNECT_PERSONAL_ASSISTANT) {
            LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(this::connect, null);
        }
        // The isRegistered check prevents greenrobot EventBus from throwing on a second
        // registration of the same subscriber.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    public void onStart() {
        super.onStart();
        if (!isDestroyed() && isEnable() && !IS_DELAY_CONNECT_PERSONAL_ASSISTANT) {
            // Registers this object as an idle handler; queueIdle returns false, so the handler
            // runs connect once and is then removed.
            Looper.myQueue().addIdleHandler(this);
        }
    }

    public void onResume() {
        super.onResume();
        if (!isDestroyed() && isEnable() && IS_DELAY_CONNECT_PERSONAL_ASSISTANT) {
            Looper.myQueue().addIdleHandler(this);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage event) {
        // Only clearing the assistant package's data triggers a reconnect; other packages are
        // ignored.
        if ("com.miui.personalassistant".equals(event.getPackageName())) {
            reconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OverlayReconnectMessage message) {
        // Only direction 0 reconnects this client; other directions are ignored here.
        if (message.getDirection() == 0) {
            reconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AssistantConnectMessage event) {
        reconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AssistantColdStartMessage event) {
        mColdStartOptimize = event.isColdStartOptimize();
    }

    public boolean queueIdle() {
        connect();
        // Returning false removes this handler from the message queue after this single run.
        return false;
    }

    protected void onServiceDisconnected() {
        // With the cold-start flag set and more than 60000 ms since the last reset, the inherited
        // mHasTryReconnect is cleared and the window restarts. For example, a disconnect 90 s
        // after the last reset clears it, while one at 30 s leaves it set.
        if (mColdStartOptimize) {
            if (SystemClock.uptimeMillis() - mLastReconnectTime > 60000) {
                mHasTryReconnect = false;
                mLastReconnectTime = SystemClock.uptimeMillis();
            }
        }
        // Cleared unconditionally, so one cold-start message affects at most one disconnection.
        mColdStartOptimize = false;
        Reference<BaseLauncher> reference = mLauncher;
        // The launcher is held through a Reference and may already be gone; setPAScrollBlur is
        // called only while it is still present.
        if (!(reference == null || reference.get() == null)) {
            this.mLauncher.get().setPAScrollBlur(3);
        }
        // Base handling runs last, after the reconnect bookkeeping and blur update above.
        super.onServiceDisconnected();
    }
}
