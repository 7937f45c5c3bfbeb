/*
 * Opens global search when the home search box is tapped, either as an overlay window or by
 * starting the search activity. The window path is used only when five capability checks pass. If
 * the overlay service is also connected, the window opens at once. Otherwise the click is
 * remembered and an observer is registered. A reconnect is requested over the event bus, and a
 * delayed runnable falls back to the activity if no connection arrives in time. The connected
 * flag, click flag, observer and backup runnable are static and shared across calls.
 * setServiceConnected feeds connection changes in, and onDestroy resets everything.
 */
package com.miui.home.launcher.overlay.search;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.common.utils.OneTrackInterfaceUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.overlay.feed.FeedUtils;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.search.DeviceLevelUtils;
import com.miui.home.search.SearchApplicationInfo;
import com.miui.home.search.SearchOverlayUtil;

import java.util.HashMap;
import java.util.Map;

public class OpenSearchUtil {
    /**
     * One observer slot: registering replaces any earlier observer, and it stays set after firing
     * until replaced or onDestroy clears it.
     */
    private static OverlayReconnectObserver sOverlayReconnectObserver;
    private static boolean sIsServiceConnected;
    /**
     * Marks one pending click. Whichever path opens search first clears it: the connect callback,
     * the disconnect callback or the delayed backup. Any later path then does nothing.
     */
    private static boolean sIsClickHomeSearchBox;
    private static Runnable mBackUpOpenSearchRunnable;

    private static void removeBackUpOpenSearchRunnable(BaseLauncher launcher) {
        MiuiHomeLog.log("SearchOverlayUtil", "removeBackUpOpenSearchRunnable");
        launcher.getWorkspace().removeCallbacks(mBackUpOpenSearchRunnable);
    }

    private static void addBackUpOpenSearchRunnable(BaseLauncher launcher, String query, String hint, int effect, int effectStart,
                                                    View view) {
        MiuiHomeLog.log("SearchOverlayUtil", "addBackUpOpenSearchRunnable");
        // Dropping the previously posted runnable first keeps at most one backup pending on the
        // workspace.
        removeBackUpOpenSearchRunnable(launcher);
        mBackUpOpenSearchRunnable = () -> {
            MiuiHomeLog.log("SearchOverlayUtil", "addBackUpOpenSearchRunnable run");
            backUpStartGlobalSearchByActivity(launcher, query, hint,
                    effect, effectStart, view);
        };
        // If neither observer callback fires within 1000 ms, the backup opens the activity.
        launcher.getWorkspace().postDelayed(mBackUpOpenSearchRunnable, 1000);
    }

    static public void setServiceConnected(boolean serviceConnected) {
        MiuiHomeLog.log("SearchOverlayUtil", "setServiceConnected:" + serviceConnected + " sOverlayReconnectObserver:" + sOverlayReconnectObserver);
        // The flag is stored before the observer is notified, so an observer reading
        // sIsServiceConnected sees the new value.
        sIsServiceConnected = serviceConnected;
        if (sOverlayReconnectObserver != null) {
            if (sIsServiceConnected) {
                sOverlayReconnectObserver.onServiceConnected();
            } else {
                sOverlayReconnectObserver.onServiceDisConnected();
            }
        }
    }

    private static void setClickHomeSearchBox(boolean value) {
        sIsClickHomeSearchBox = value;
    }

    public static void openSearchByHomeSearchBox(BaseLauncher launcher, String sourceHint, String hint, int effect, int effectStart,
                                                 View view) {
        trackClickHomeSearchBox();
        boolean isSupportOverlay = SearchApplicationInfo.isSearchSupportOverlay();
        boolean isSupportOpenByWindow = SearchApplicationInfo.isSearchSupportOpenByWindow();
        boolean isOs3 = HyperOsVersionUtils.ATLEAST_OS3;
        boolean isAdvanceDevice = DeviceLevelUtils.isAdvanceDevice();
        boolean isCloudSettingOpen = SearchOverlayUtil.isHomeSearchBoxOpenFromWindowCloudOpen();
        MiuiHomeLog.log("SearchOverlayUtil", "openSearchByHomeSearchBox notSupportOverlay:" + !isSupportOverlay
                + " notSupportWindow:" + !isSupportOpenByWindow
                + " notOs3:" + !isOs3
                + " notAdvanceDevice:" + !isAdvanceDevice
                + " cloudClose:" + !isCloudSettingOpen
                + " sIsServiceConnected:" + sIsServiceConnected);
        // All five must be true for the window path. For example, a non-advanced device always
        // goes straight to the activity.
        if (!(isSupportOverlay && isSupportOpenByWindow && isOs3 && isAdvanceDevice && isCloudSettingOpen)) {
            startGlobalSearchByActivity(launcher, sourceHint, hint, effect, effectStart, view);
            return;
        }
        if (sIsServiceConnected) {
            startGlobalSearchByWindow(launcher);
        } else {
            // The flag is set before the backup and observer exist, so any of them that fires
            // finds the click pending.
            setClickHomeSearchBox(true);
            addBackUpOpenSearchRunnable(launcher, sourceHint, hint, effect, effectStart, view);
            registerOverlayReconnectObserver(new OverlayReconnectObserver() {
                @Override
                public void onServiceConnected() {
                    removeBackUpOpenSearchRunnable(launcher);
                    // The backup may already have opened the activity and cleared the flag; this
                    // check prevents opening search twice.
                    if (sIsClickHomeSearchBox) {
                        startGlobalSearchByWindow(launcher);
                        setClickHomeSearchBox(false);
                    }
                }

                @Override
                public void onServiceDisConnected() {
                    // A disconnect falls back to the activity immediately instead of waiting out
                    // the 1000 ms delay.
                    removeBackUpOpenSearchRunnable(launcher);
                    backUpStartGlobalSearchByActivity(launcher, sourceHint, hint, effect, effectStart,
                        view);
                }
            });
            // Direction 2 is the value SearchLauncherClient answers by reconnecting to the overlay
            // service.
            AsyncTaskExecutorHelper.getEventBus().post(new OverlayReconnectMessage(2));
        }
    }

    private static void startGlobalSearchByWindow(BaseLauncher launcher) {
        MiuiHomeLog.log("SearchOverlayUtil", "startGlobalSearchByWindow:" + launcher.getStateManager().getState());
        // Outside NORMAL nothing opens and no success is tracked. A caller that has already
        // cleared the click flag loses that click.
        if (launcher.getStateManager().getState() == LauncherState.NORMAL) {
            launcher.getSearchOverlayController().showOverlay(true);
            trackClickHomeSearchBoxSuccess(true);
        }
    }

    private static void backUpStartGlobalSearchByActivity(BaseLauncher launcher, String sourceHint, String hint, int effect, int effectStart,
                                            View view) {
        MiuiHomeLog.log("SearchOverlayUtil", "backUpStartGlobalSearchByActivity:" + sIsClickHomeSearchBox);
        if (sIsClickHomeSearchBox) {
            startGlobalSearchByActivity(launcher, sourceHint, hint, effect, effectStart, view);
            setClickHomeSearchBox(false);
        }
    }

    private static void startGlobalSearchByActivity(BaseLauncher launcher, String sourceHint, String hint, int effect, int effectStart,
                                                    View view) {
        try {
            Intent intent = new Intent("android.intent.action.SEARCH");
            // sourceHint is appended as-is as the ref query parameter.
            intent.setData(Uri.parse("qsb://query?ref=" + sourceHint));
            if (!TextUtils.isEmpty(hint)) {
                intent.putExtra("search_bar_target", hint);
            }
            intent.setPackage("com.android.quicksearchbox");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcher.startActivity(intent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(view, effect, effectStart));
            trackClickHomeSearchBoxSuccess(false);
            FeedUtils.isGlobalSearchActivityTop = true;
        } catch (Exception e) {
            MiuiHomeLog.logE("SearchOverlayUtil", "Global search activity not found");
        }
    }

    public static void registerOverlayReconnectObserver(OverlayReconnectObserver observer) {
        sOverlayReconnectObserver = observer;
    }

    private static void unRegisterOverlayReconnectObserver() {
        sOverlayReconnectObserver = null;
    }

    /**
     * Clears the static state so a new launcher instance starts disconnected with no pending
     * click.
     */
    public static void onDestroy() {
        unRegisterOverlayReconnectObserver();
        sIsServiceConnected = false;
        sIsClickHomeSearchBox = false;
    }

    interface OverlayReconnectObserver {
        void onServiceConnected();
        void onServiceDisConnected();
    }

    /**
     * Records each tap on the home search box, before any open path is chosen.
     */
    public static void trackClickHomeSearchBox() {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "84.23.0.1.46211");
        OneTrackInterfaceUtils.trackEvent("click_open_search", params);
    }

    /**
     * Records which way search actually opened, window or activity.
     */
    public static void trackClickHomeSearchBoxSuccess(boolean isOpenByWindow) {
        Map<String, Object> params = new HashMap<>();
        if (isOpenByWindow) {
            params.put("open_way", "window");
        } else {
            params.put("open_way", "activity");
        }
        params.put("tip", "84.23.0.1.46212");
        OneTrackInterfaceUtils.trackEvent("click_open_search_success", params);
    }
}
