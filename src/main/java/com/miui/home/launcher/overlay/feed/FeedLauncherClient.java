/*
 * Feed-specific overlay client that listens on the event bus from construction until onDestroy and
 * decides when to connect to the feed service. It reads a secure user-level setting in the
 * background at construction (only when enabled) and at every onStart, then applies the result in
 * the post-execute callback. A level of 1 sets keepFeedAlive and schedules a connect after unlock,
 * and a later onStart that reads 0 while keepFeedAlive is still set connects again. A direction-1
 * reconnect message asks for the overlay to be shown once setOverlay receives it, and disconnect
 * clears keepFeedAlive. Add, remove and change events for the feed package reinitialise the feed
 * config and the new-effect flag.
 */
package com.miui.home.launcher.overlay.feed;

import android.provider.Settings;

import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageChangedMessage;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.AsyncTaskRunnable;
import com.miui.home.launcher.overlay.OverlayLauncherClient;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.multithread.LauncherAsyncTaskExecutorHelper;
import com.miui.launcher.overlay.ILauncherOverlay;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.overlay.client.LauncherClientCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedLauncherClient extends OverlayLauncherClient {
    /**
     * Set by user level 1 at construction or by a direction-1 reconnect message; cleared only in
     * disconnect.
     */
    private boolean keepFeedAlive = false;
    /**
     * Set by a direction-1 reconnect message; cleared in onStop and on every setOverlay call.
     */
    protected boolean isShowOverlayWhenConnected;
    private FeedLauncherOverlay mFeedLauncherOverlay;
    /**
     * Stays 0 when the setting is absent or the background result is null.
     */
    private int mUserLevel = 0;

    public FeedLauncherClient(BaseLauncher launcher, LauncherClient.ClientOptions clientOptions, LauncherClientCallback callback) {
        super(launcher, clientOptions, callback);
        // For any other callback type the field stays null.
        if (callback instanceof FeedLauncherOverlay) {
            this.mFeedLauncherOverlay = (FeedLauncherOverlay) callback;
        }
        // The isRegistered check prevents a second registration of the same instance.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
        if (isEnable()) {
            BackgroundThread.post(new AsyncTaskRunnable<Integer>() {
                // Uses the constructor's launcher argument directly, not the client's stored
                // reference.
                protected Integer doInBackground() {
                    return Integer.valueOf(Settings.Secure.getInt(launcher.getContentResolver(), "com.miui.newhome.USER_LEVEL", 0));
                }

                protected void onPostExecute(Integer argValue) {
                    FeedLauncherClient.this.mUserLevel = argValue == null ? 0 : argValue.intValue();
                    // User level 1 keeps the feed connected once the device is unlocked
                    if (FeedLauncherClient.this.mUserLevel == 1 && !FeedLauncherClient.this.isDestroyed()) {
                        FeedLauncherClient.this.keepFeedAlive = true;
                        LauncherAsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(FeedLauncherClient.this::connect, null);
                    }
                }
            });
        }
    }

    public void onStart() {
        super.onStart();
        BackgroundThread.post(new AsyncTaskRunnable<Integer>() {
            protected Integer doInBackground() {
                // When the stored launcher reference is null, the level is taken as 0.
                return Integer.valueOf(FeedLauncherClient.this.mLauncher != null ? Settings.Secure.getInt(((BaseLauncher) FeedLauncherClient.this.mLauncher.get()).getContentResolver(), "com.miui.newhome.USER_LEVEL", 0) : 0);
            }

            protected void onPostExecute(Integer argValue) {
                FeedLauncherClient.this.mUserLevel = argValue == null ? 0 : argValue.intValue();
                // Example: keepFeedAlive was set by an earlier level-1 read and the setting now
                // reads 0; if the client is not destroyed and is enabled, connect runs. A read of
                // 1 at this point does nothing.
                if (FeedLauncherClient.this.keepFeedAlive && FeedLauncherClient.this.mUserLevel == 0 && !FeedLauncherClient.this.isDestroyed() && FeedLauncherClient.this.isEnable()) {
                    FeedLauncherClient.this.connect();
                }
            }
        });
    }

    public void onStop() {
        super.onStop();
        // Dropping the request here means a connection made after stopping does not open the
        // overlay.
        this.isShowOverlayWhenConnected = false;
    }

    protected boolean isDisconnectConnection() {
        // Under the new effect this always answers true, bypassing the base class decision.
        if (LauncherState.FEED_OVERLAY_STATE.isNewEffect()) {
            return true;
        }
        return super.isDisconnectConnection();
    }

    /**
     * Left empty with no super call, so the base class handling for this event does not run.
     */
    protected void onServiceDisconnected() {
    }

    public void disconnect() {
        // Clearing the flag stops onStart from reconnecting after an explicit disconnect.
        this.keepFeedAlive = false;
        this.mHasTryReconnect = true;
        super.disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OverlayReconnectMessage event) {
        // Only direction 1 is handled; any other direction is ignored.
        if (event.getDirection() == 1) {
            this.isShowOverlayWhenConnected = true;
            // A level-1 user also gets keepFeedAlive, so a later onStart that reads level 0
            // reconnects.
            if (this.mUserLevel == 1) {
                this.keepFeedAlive = true;
            }
            reconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage event) {
        // Putting the constant first keeps a null package name from throwing; any other package is
        // ignored.
        if ("com.miui.newhome".equals(event.getPackageName())) {
            reconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageAddMessage event) {
        if (event != null) {
            initNewEffect(event.getPackageName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage event) {
        if (event != null) {
            initNewEffect(event.getPackageName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageChangedMessage event) {
        if (event != null) {
            initNewEffect(event.getPackageName());
        }
    }

    private void initNewEffect(String packageName) {
        // Events for any package other than the feed package are ignored; for the feed package the
        // config is re-initialised before the new-effect flag is written again.
        if ("com.miui.newhome".equals(packageName)) {
            ApplicationConfig.initFeed(this.mLauncher.get());
            LauncherState.FEED_OVERLAY_STATE.setNewEffect(FeedUtils.isNewHomeNewDynamicEffect());
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens after the base teardown and only if registration is still active.
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    public void setOverlay(ILauncherOverlay callback) {
        super.setOverlay(callback);
        // Shows the overlay only if every check passes: the overlay is non-null, a show was
        // requested, the launcher reference exists, sliding up is allowed, and the new effect is
        // off.
        if (callback != null && this.isShowOverlayWhenConnected && this.mLauncher != null && FeedOverlaySwipeController.canSlidingUp((BaseLauncher) this.mLauncher.get()) && !LauncherState.FEED_OVERLAY_STATE.isNewEffect()) {
            showOverlay(1);
        }
        // The request is cleared on every call, including when the overlay is null or not shown,
        // so it applies to one connection at most.
        this.isShowOverlayWhenConnected = false;
    }
}
