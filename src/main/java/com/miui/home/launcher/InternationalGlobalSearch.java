/*
 * Opens global search from the launcher, either as a separate activity or, when the search side
 * supports staying alive, as an overlay window the launcher shows. A single instance tracks
 * whether the overlay service is connected. When it is not, openGlobalSearch records the pending
 * click, arms a delayed fallback on a main-thread handler, registers a one-shot observer and posts
 * a reconnect message. setServiceConnected forwards the connection result to that observer, which
 * shows the overlay or falls back to the activity and then unregisters itself. Static init, on
 * supported builds, migrates the first-set flag and gives the search library read and write access
 * to the pull-down gesture stored in system settings.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.mi.appfinder.launcher.globalsearch.IFinderGlobalSearch;
import com.mi.appfinder.launcher.storage.preference.LocalConfig;
import com.mi.appfinder.launcher.storage.preference.SearchConfig;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.settings.LauncherGestureController;

import java.lang.ref.SoftReference;

import miui.os.Build;

public class InternationalGlobalSearch {

    /**
     * Written by setServiceConnected and reset by onDestroy; it decides between the overlay and
     * the reconnect path.
     */
    private boolean mIsServiceConnected = false;
    /**
     * Pending-click marker: the connect callback, the disconnect callback or the fallback timer
     * consumes it and clears it, so the others do nothing.
     */
    private boolean mIsClickHomeSearchBox = false;
    /**
     * Single observer slot; registering a new observer replaces the previous one.
     */
    private OverlayReconnectObserver sOverlayReconnectObserver;
    /**
     * Holds only the fallback runnables, because removeBackUpOpenSearchRunnable clears every
     * message on this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private InternationalGlobalSearch() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private static final InternationalGlobalSearch INSTANCE = new InternationalGlobalSearch();
    }

    public static InternationalGlobalSearch getInstance() {
        return InternationalGlobalSearch.Holder.INSTANCE;
    }

    public static void init() {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        if(!isSupportPullDownSearch()){
            return;
        }
        // Runs before the search library is initialized with the gesture accessors below.
        migratePullDownFirstSetSettings();
        FinderGlobalSearchUtil.init("launcher_sharedpreference", new IFinderGlobalSearch() {
            @Override
            public String getLauncherPullDownGesture(String defValue) {
                return LauncherGestureController.getSystemString(Application.getInstance(), "launcher_pulldown_gesture", defValue);
            }

            @Override
            public void setLauncherPullDownGesture(String value) {
                LauncherGestureController.putSystemString(Application.getInstance(), "launcher_pulldown_gesture", value);
            }
        });
    }

    public static boolean isSupportPullDownSearch(){
        return Build.IS_INTERNATIONAL_BUILD && !DeviceTypeUtils.isFoldDevice() && !DeviceTypeUtils.isPadDevice();
    }

    /**
     * Copies the content-center first-set flag into the search config once; an existing key is
     * never overwritten. On a fresh install the flag is still true, so true is stored.
     */
    public static void migratePullDownFirstSetSettings(){
        LocalConfig spUtils = SearchConfig.getInstance();
        if(!spUtils.contains("key_is_first_set_swipe_down_search")){
            boolean isFirstSet = InternationalContentCenter.isFirstSetSetting();
            spUtils.putBoolean("key_is_first_set_swipe_down_search", isFirstSet);
            MiuiHomeLog.log("InternationalGlobalSearchController", "migrate pull down first :" + isFirstSet);
        }
    }

    /**
     * 打开全局搜索
     *
     * @param launcher 页面Launcher
     */
    public void openGlobalSearch(BaseLauncher launcher, View view) {
        openGlobalSearch(launcher, view, false);

    }

    /**
     * 打开全局搜索
     *
     * @param launcher 页面Launcher
     */
    public void openGlobalSearch(BaseLauncher launcher, View view, boolean searchIndicator) {
        if (launcher == null) {
            return;
        }
        // No keep-alive support opens the activity; keep-alive while connected shows the overlay;
        // keep-alive while disconnected starts a reconnect with a fallback.
        boolean isSupportKeepSearchAlive = FinderGlobalSearchUtil.isSupportKeepSearchAlive(launcher);
        MiuiHomeLog.log("InternationalGlobalSearchController", "openGlobalSearch isSupportKeepSearchAlive:" + isSupportKeepSearchAlive + " sIsServiceConnected:" + this.mIsServiceConnected);
        if (!isSupportKeepSearchAlive) {
            // 直接打开activity
            startGlobalSearchByActivity(launcher, view, searchIndicator);
        } else {
            if (this.mIsServiceConnected) {
                startGlobalSearchByWindow(launcher);
            } else {
                // 记录
                this.setClickHomeSearchBox(true);
                // 加入延时
                this.addBackUpOpenSearchRunnable(launcher, view, searchIndicator);
                // 添加观察者
                this.registerOverlayReconnectObserver(new OverlayReconnectObserver() {
                    @Override
                    public void onServiceConnected() {
                        // The fallback is cancelled first so it cannot also open the activity
                        // after the overlay is shown.
                        removeBackUpOpenSearchRunnable();
                        if (mIsClickHomeSearchBox) {
                            startGlobalSearchByWindow(launcher);
                            setClickHomeSearchBox(false);
                        }
                        unRegisterOverlayReconnectObserver();
                    }

                    @Override
                    public void onServiceDisConnected() {
                        removeBackUpOpenSearchRunnable();
                        // 降级为activity
                        backUpStartGlobalSearchByActivity(launcher, view, searchIndicator);
                        // Unregistering after either callback keeps a later connection change from
                        // reopening search for this click.
                        unRegisterOverlayReconnectObserver();
                    }
                });
                // 发消息，重连overlay
                AsyncTaskExecutorHelper.getEventBus().post(new OverlayReconnectMessage(2));
            }
        }
    }

    private void setClickHomeSearchBox(boolean clickHomeSearchBox) {
        this.mIsClickHomeSearchBox = clickHomeSearchBox;
    }


    /**
     * Shows the overlay only in the NORMAL launcher state; otherwise the request is dropped, while
     * the caller still clears the pending click.
     */
    private static void startGlobalSearchByWindow(BaseLauncher launcher) {
        MiuiHomeLog.log("InternationalGlobalSearchController", "startGlobalSearchByWindow:" + launcher.getStateManager().getState());
        if (launcher.getStateManager().getState() != LauncherState.NORMAL) {
            return;
        }
        launcher.getSearchOverlayController().showOverlay(true);
    }

    /**
     * The "from" extra tells a search-box launch apart from other launches. With a view, launch
     * options are built from it. Any exception, such as no matching activity, is logged and
     * ignored.
     */
    public static void startGlobalSearchByActivity(BaseLauncher launcher, View view, boolean searchIndicator) {
        MiuiHomeLog.log("InternationalGlobalSearchController", "startGlobalSearchByActivity:" + searchIndicator);
        try {
            Intent intent = new Intent("com.android.miui.search");
            intent.setPackage(FinderController.getInstance().getValidPackageName());
            intent.putExtra("from", searchIndicator ? "launcher_searchbox" : "launcher");
            if (view == null) {
                launcher.startActivity(intent);
            } else {
                launcher.startActivity(intent, Utilities.getGlobalSearchActivityLaunchOptionsAsBundle(view));
            }
        } catch (Exception ignore) {
            Log.e("InternationalGlobalSearchController", "Global search activity not found");
        }
    }

    /**
     * Acts only while a click is still pending, then clears the marker so other paths do nothing.
     */
    private void backUpStartGlobalSearchByActivity(BaseLauncher launcher, View view, boolean searchIndicator) {
        MiuiHomeLog.log("InternationalGlobalSearchController", "backUpStartGlobalSearchByActivity:" + mIsClickHomeSearchBox);
        if (mIsClickHomeSearchBox) {
            startGlobalSearchByActivity(launcher, view, searchIndicator);
            setClickHomeSearchBox(false);
        }
    }

    /**
     * The flag is stored for later opens. The observer, if any, is notified once, because its
     * callbacks unregister it.
     */
    public void setServiceConnected(boolean isServiceConnected) {
        // 设置是否成功
        MiuiHomeLog.log("InternationalGlobalSearchController", "setServiceConnected:" + isServiceConnected + " sOverlayReconnectObserver:" + sOverlayReconnectObserver);
        this.mIsServiceConnected = isServiceConnected;
        // 并转发给观察对象
        if (this.sOverlayReconnectObserver != null) {
            if (isServiceConnected) {
                this.sOverlayReconnectObserver.onServiceConnected();
            } else {
                this.sOverlayReconnectObserver.onServiceDisConnected();
            }
        }
    }

    /**
     * 增加延时逻辑
     * 1.如果很久拉不起进程，降级
     * 2.阻止重复调用，导致多次回调
     *
     * @param baseLauncher 启动器
     */
    private void addBackUpOpenSearchRunnable(BaseLauncher baseLauncher, View targetView, boolean isLaunchFromIcon) {
        MiuiHomeLog.log("InternationalGlobalSearchController", "addBackUpOpenSearchRunnable");
        // Soft references keep the delayed fallback from holding the launcher or view alive; if
        // the launcher is gone the fallback does nothing.
        SoftReference<BaseLauncher> launcherRef = new SoftReference<>(baseLauncher);
        SoftReference<View> viewRef = new SoftReference<>(targetView);

        Runnable runnable = () -> {
            // Clearing first means a second open within the delay leaves one fallback rather than
            // two.
            removeBackUpOpenSearchRunnable();
            // Fires 1000 ms later and opens the activity only if the click is still pending; a
            // cleared view reference just drops the launch options.
            mHandler.postDelayed(() -> {
                MiuiHomeLog.log("InternationalGlobalSearchController", "addBackUpOpenSearchRunnable run");
                BaseLauncher launcher = launcherRef.get();
                View view = viewRef.get();
                if (launcher == null) {
                    return;
                }
                backUpStartGlobalSearchByActivity(launcher, view, isLaunchFromIcon);
            }, 1000);
        };
        // Keeps all handler work on the main thread: it runs inline when already there and is
        // posted to the main executor otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(runnable);
        }
    }

    private void removeBackUpOpenSearchRunnable() {
        MiuiHomeLog.log("InternationalGlobalSearchController", "removeBackUpOpenSearchRunnable");
        // A null token removes every callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /*
     * 注册反注册过程
     */
    public void registerOverlayReconnectObserver(OverlayReconnectObserver observer) {
        this.sOverlayReconnectObserver = observer;
    }

    private void unRegisterOverlayReconnectObserver() {
        this.sOverlayReconnectObserver = null;
    }

    /**
     * Clears the observer, the timer and both flags, so the next open starts from the disconnected
     * path.
     */
    public void onDestroy() {
        unRegisterOverlayReconnectObserver();
        removeBackUpOpenSearchRunnable();
        mIsServiceConnected = false;
        mIsClickHomeSearchBox = false;
    }

    /**
     * Callbacks run on whichever thread calls setServiceConnected.
     */
    interface OverlayReconnectObserver {
        void onServiceConnected();
        void onServiceDisConnected();
    }
}
