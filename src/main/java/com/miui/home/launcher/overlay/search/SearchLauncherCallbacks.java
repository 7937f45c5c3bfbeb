/*
 * Launcher callbacks for the search overlay. They create a SearchLauncherClient paired with a
 * SearchLauncherOverlay and forward home intents to the client while the search overlay is
 * showing. They also keep the client's options in step with the search app and two system
 * settings. Options are rebuilt on model reload, on add, remove or change events for the search
 * package, and when either observed setting changes. onCreate registers the settings observer and
 * the event bus subscription. onDestroy removes both and resets OpenSearchUtil's static state.
 */
package com.miui.home.launcher.overlay.search;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageChangedMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.LauncherOverlayMIUI;
import com.miui.home.launcher.overlay.OverlayLauncherCallbacks;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.search.SearchApplicationInfo;
import com.miui.home.search.SearchOverlayUtil;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.overlay.client.LauncherClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchLauncherCallbacks extends OverlayLauncherCallbacks {
    private SearchOpenObserver mSearchOpenObserver;

    public SearchLauncherCallbacks(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    public boolean onHomeIntentAfterFilter(Intent intent) {
        return false;
    }

    @Override
    public LauncherClient createLauncherClient(Bundle hints, LauncherMode launcherMode) {
        // The overlay and client reference each other: the overlay is built first, passed to the
        // client as its callback, then given the client.
        LauncherOverlayMIUI overlayCallback = new SearchLauncherOverlay(mLauncher);
        SearchLauncherClient client = new SearchLauncherClient(mLauncher, createClientOptions(), overlayCallback);
        overlayCallback.setClient(client);
        return client;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode launcherMode) {
        super.onCreate(savedInstanceState, launcherMode);
        registerObserver();
        // The isRegistered check avoids registering twice, which greenrobot EventBus rejects.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenSearchUtil.onDestroy();
        unregisterObserver();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Override
    public boolean onHomeIntent(Intent intent) {
        // A home press while the search overlay is showing goes to the client and is consumed; in
        // any other state it is left to other handlers.
        if (mClient != null && mLauncher.isInState(LauncherState.SEARCH_OVERLAY_STATE)) {
            mClient.onNewIntent(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onLauncherModelReload(LauncherMode launcherMode) {
        setClientOptions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageAddMessage message) {
        if (message != null) {
            onPackageChanged(message.getPackageName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageRemoveMessage message) {
        if (message != null) {
            onPackageChanged(message.getPackageName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageChangedMessage message) {
        if (message != null) {
            onPackageChanged(message.getPackageName());
        }
    }

    private void onPackageChanged(String packageName) {
        // Only the search app's own package changes affect the overlay options.
        if ("com.android.quicksearchbox".equals(packageName)) {
            // Search app info is refreshed before the options are rebuilt, so the new options use
            // the package's current state.
            SearchApplicationInfo.initSearchApplicationInfo(mLauncher);
            setClientOptions();
        }
    }

    private void registerObserver() {
        // The null check makes registration idempotent; one observer instance watches both setting
        // URIs.
        if (mSearchOpenObserver == null) {
            mSearchOpenObserver = new SearchOpenObserver();
            mLauncher.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                    LauncherGestureController.formatKey("launcher_pulldown_gesture")), false, mSearchOpenObserver);
            mLauncher.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                    "key_open_from_home_down_overlay"), false, mSearchOpenObserver);
        }
    }

    private void unregisterObserver() {
        if (mSearchOpenObserver != null) {
            // A single unregister call covers both URIs the observer was registered for.
            mLauncher.getContentResolver().unregisterContentObserver(mSearchOpenObserver);
            mSearchOpenObserver = null;
        }
    }

    private LauncherClient.ClientOptions createClientOptions() {
        // The last argument is 1 when keep-alive is not supported and 0 when it is.
        return new LauncherClient.ClientOptions("com.android.quicksearchbox",
                true, !GlobalSearchUtil.isSupportKeepSearchAlive() ? 1 : 0);
    }

    private void setClientOptions() {
        // Options are applied in the callback handed to clearSupportOpenFromHomeDownOverlay.
        // mClient may still be null if no client has been created, and then nothing is applied.
        SearchOverlayUtil.clearSupportOpenFromHomeDownOverlay(() -> {
            if (mClient != null) {
                mClient.setClientOptions(createClientOptions());
            }
        });
    }

    private class SearchOpenObserver extends ContentObserver {
        public SearchOpenObserver() {
            // The handler on the main looper delivers onChange on the main thread.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            setClientOptions();
        }
    }
}
