/*
 * Connects the launcher's lifecycle to the feed overlay and keeps the overlay client's options in
 * step with the launcher mode, the slide-up gesture setting and the drag layer's swipe slop. When
 * a client is requested it builds a FeedLauncherOverlay and a FeedLauncherClient that each hold a
 * reference to the other. onCreate registers a single content observer on two settings and
 * onDestroy removes it. Each settings change rebuilds the client options and refreshes the feed
 * state's new-effect flag. Home intents go to the client only while the launcher is in the feed
 * overlay state.
 */
package com.miui.home.launcher.overlay.feed;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.OverlayLauncherCallbacks;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.overlay.client.LauncherClient;

public class FeedLauncherCallbacks extends OverlayLauncherCallbacks {
    FeedLauncherOverlay mFeedLauncherOverlay;
    private FeedOpenObserver mFeedOpenObserver;

    public FeedLauncherCallbacks(BaseLauncher launcher) {
        super(launcher);
    }

    /**
     * The overlay is built first because the client constructor takes it as its callback, and the
     * client is then handed back through setClient, so the two are linked before the client is
     * returned.
     */
    public LauncherClient createLauncherClient(Bundle hintsBundle, LauncherMode mode) {
        mFeedLauncherOverlay = new FeedLauncherOverlay(this.mLauncher);
        FeedLauncherClient client = new FeedLauncherClient(this.mLauncher, createClientOptions(mode), this.mFeedLauncherOverlay);
        this.mFeedLauncherOverlay.setClient(client);
        return client;
    }

    public void onCreate(Bundle savedInstanceState, LauncherMode launcherMode) {
        super.onCreate(savedInstanceState, launcherMode);
        registerObserver();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
    }

    /**
     * Returns false unconditionally, so this callback never reports the intent as handled at this
     * stage.
     */
    public boolean onHomeIntentAfterFilter(Intent intent) {
        return false;
    }

    public boolean onHomeIntent(Intent intent) {
        // With no client, or when the feed overlay is not the current state, false is returned and
        // the intent is not forwarded; otherwise the client receives it and true reports it as
        // handled.
        if (this.mClient == null || !this.mLauncher.isInState(LauncherState.FEED_OVERLAY_STATE)) {
            return false;
        }
        this.mClient.onNewIntent(intent);
        return true;
    }

    public void onResume() {
        super.onResume();
        // The shared static flag is cleared on every resume, whatever value it held before.
        FeedUtils.isGlobalSearchActivityTop = false;
    }

    public void onLauncherModelReload(LauncherMode launcherMode) {
        if (this.mClient != null) {
            this.mClient.setClientOptions(createClientOptions(launcherMode));
        }
    }

    private void registerObserver() {
        // The null check means a second call while registered does nothing; one observer instance
        // serves both URIs, so the single unregister call below removes both registrations.
        if (this.mFeedOpenObserver == null) {
            this.mFeedOpenObserver = new FeedOpenObserver();
            this.mLauncher.getContentResolver().registerContentObserver(Settings.System.getUriFor(LauncherGestureController.formatKey("launcher_slideup_gesture")), false, this.mFeedOpenObserver);
            // Only this secure key is watched with notifyForDescendants set to true; the gesture
            // key above uses false.
            this.mLauncher.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("com.miui.newhome.NEW_DYNAMIC_EFFECT"), true, this.mFeedOpenObserver);
        }
    }

    private void unregisterObserver() {
        if (this.mFeedOpenObserver != null) {
            this.mLauncher.getContentResolver().unregisterContentObserver(this.mFeedOpenObserver);
            // Clearing the field lets a later registerObserver call register again.
            this.mFeedOpenObserver = null;
        }
    }

    private LauncherClient.ClientOptions createClientOptions(LauncherMode mode) {
        // tryShow is true only if all three hold: the mode supports the feed, the app config
        // allows the overlay, and the gesture controller supports slide-open.
        boolean tryShow = mode.supportFeed() && ApplicationConfig.isFeedSupportOverlay() && this.mLauncher.getLauncherGestureController().isSupportSlideOpenHomeFeed();
        float touchSlop = ScreenView.VIEW_CONFIGURATION_TOUCH_SLOP;
        // Prefer the swipe controller's own touch slop when it has a positive one
        if (!(this.mLauncher == null || this.mLauncher.getDragLayer() == null || this.mLauncher.getDragLayer().getFeedOverlaySwipeController() == null)) {
            float tempTouchSlop = this.mLauncher.getDragLayer().getFeedOverlaySwipeController().getSwipeDetectorTouchSlop();
            // Example: a controller slop of 0 keeps the ScreenView default, while a slop of 24.0
            // replaces it; negative values are ignored as well.
            if (((double) tempTouchSlop) > 0.0d) {
                touchSlop = tempTouchSlop;
            }
        }
        return new LauncherClient.ClientOptions("com.miui.newhome", tryShow, touchSlop);
    }

    /**
     * The handler is bound to the main looper, so onChange is delivered on the main thread.
     */
    private class FeedOpenObserver extends ContentObserver {
        public FeedOpenObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        public void onChange(boolean selfChange) {
            if (FeedLauncherCallbacks.this.mClient != null) {
                // The options are rebuilt from the launcher's current mode, so a settings change
                // takes effect without a model reload.
                FeedLauncherCallbacks.this.mClient.setClientOptions(FeedLauncherCallbacks.this.createClientOptions(FeedLauncherCallbacks.this.mLauncher.getLauncherMode()));
            }
            LauncherState.FEED_OVERLAY_STATE.setNewEffect(FeedUtils.isNewHomeNewDynamicEffect());
        }
    }
}
