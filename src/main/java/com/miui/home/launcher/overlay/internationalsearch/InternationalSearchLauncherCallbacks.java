/*
 * Wires the launcher's lifecycle to an international search overlay client. createLauncherClient
 * builds the overlay and the client and links each to the other, and the inherited mClient field
 * then receives home intents and option updates. onCreate starts listening to two system settings
 * and to package event-bus messages, and onDestroy undoes both. Each of these events, and a model
 * reload, rebuilds the client options through setClientOptions, so a change in keep-alive support
 * reaches the client without recreating it.
 */
package com.miui.home.launcher.overlay.internationalsearch;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.messages.PackageAddMessage;
import com.miui.home.launcher.common.messages.PackageChangedMessage;
import com.miui.home.launcher.common.messages.PackageRemoveMessage;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.InternationalGlobalSearch;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.LauncherOverlayMIUI;
import com.miui.home.launcher.overlay.OverlayLauncherCallbacks;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.LauncherGestureController;
import com.miui.launcher.overlay.client.LauncherClient;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InternationalSearchLauncherCallbacks extends OverlayLauncherCallbacks {

    /**
     * Non-null only between registerObserver and unregisterObserver; the null check in each keeps
     * a repeated onCreate from registering twice and a repeated onDestroy from unregistering
     * twice.
     */
    private SearchOpenObserver mSearchOpenObserver;

    public InternationalSearchLauncherCallbacks(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    public LauncherClient createLauncherClient(Bundle extra, LauncherMode mode) {
        // The overlay must exist before the client because the client takes it as its callback;
        // setClient then closes the loop so the overlay can reach the client it was handed to.
        LauncherOverlayMIUI callback = new InternationalSearchLauncherOverlay(mLauncher);
        InternationalSearchLauncherClient client = new InternationalSearchLauncherClient(mLauncher, createClientOptions(), callback);
        callback.setClient(client);
        return client;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode mode) {
        super.onCreate(savedInstanceState, mode);
        registerObserver();
        // EventBus throws when an object is registered twice, so this check lets onCreate run more
        // than once without failing.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InternationalGlobalSearch.getInstance().onDestroy();
        unregisterObserver();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Override
    public boolean onHomeIntent(Intent intent) {
        // A home press goes to the client and is consumed only while the launcher is in the
        // international search overlay state; otherwise returning false leaves it to other
        // handling.
        if (mClient != null && mLauncher.isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
            mClient.onNewIntent(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onHomeIntentAfterFilter(Intent intent) {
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
        // Only the package that createClientOptions names is relevant; changes to any other
        // package leave the options untouched.
        if ("com.mi.appfinder".equals(packageName)) {
            setClientOptions();
        }
    }

    private void registerObserver() {
        if (mSearchOpenObserver == null) {
            mSearchOpenObserver = new SearchOpenObserver();
            // One observer watches both settings, and unregisterContentObserver removes it from
            // every URI it was registered for, so one unregister call is enough.
            mLauncher.getContentResolver().registerContentObserver(Settings.System.getUriFor(LauncherGestureController.formatKey("launcher_pulldown_gesture")), false, mSearchOpenObserver);
            mLauncher.getContentResolver().registerContentObserver(Settings.System.getUriFor("key_open_from_home_down_overlay"), false, mSearchOpenObserver);
        }
    }

    private void unregisterObserver() {
        if (mSearchOpenObserver != null) {
            mLauncher.getContentResolver().unregisterContentObserver(mSearchOpenObserver);
            mSearchOpenObserver = null;
        }
    }

    private LauncherClient.ClientOptions createClientOptions() {
        // The flag is 0 when keep-alive is supported and 1 otherwise; because the options are
        // rebuilt on each call, they follow the current support.
        int flag = 0;
        if (!FinderGlobalSearchUtil.isSupportKeepSearchAlive(mLauncher)) {
            flag = 1;
        }
        return new LauncherClient.ClientOptions("com.mi.appfinder", true, flag);
    }

    private void setClientOptions() {
        if (mClient != null) {
            mClient.setClientOptions(createClientOptions());
        }
    }

    private class SearchOpenObserver extends ContentObserver {
        public SearchOpenObserver() {
            // Bound to the main looper so onChange runs on the UI thread, where mClient is used.
            super(new Handler(Looper.getMainLooper()));
        }

        public void onChange(boolean selfChange) {
            setClientOptions();
        }

        public void onChange(boolean selfChange, Uri uri) {
            MiuiHomeLog.debug("InternationalSearchLauncherCallbacks", "onChange: " + uri);
            if (uri != null) {
                // Only the home-down overlay key triggers this refresh; a change to the pull-down
                // gesture setting skips it and only rebuilds the options.
                if (uri.getPath() != null && uri.getPath().contains("key_open_from_home_down_overlay")) {
                    FinderGlobalSearchUtil.getIsSupportOpenFromHomeDownOverlay(mLauncher, true);
                }
            }
            // ContentObserver's default two-argument onChange forwards to onChange(boolean), so
            // every change to either setting ends in setClientOptions.
            super.onChange(selfChange, uri);
        }
    }
}
