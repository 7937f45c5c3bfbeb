/*
 * Keeps the launcher's look in step with the desktop wallpaper. A registered receiver turns
 * wallpaper-change broadcasts into adaptHomeToWallpaperAsync, which debounces them into one
 * runnable. That runnable stores the wallpaper colors and color modes in WallpaperColorInfo and
 * WallpaperUtils through a background task, then posts to the workspace to notify the color
 * listeners and refresh the status bar once loading has finished. Separately,
 * updateLauncherComponentColorByWallpaper picks a light or dark color for one item view by
 * sampling the wallpaper under its cell area, or by using the global light-wallpaper flag. The
 * pending runnable and the listener list are shared state that onDestroy clears, and
 * registerWallpaperChangedReceiver and unregisterReceiver bracket the receiver's lifetime.
 */
package com.miui.home.launcher.wallpaper;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ThumbnailView;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.gadget.ColorUpdatable;
import com.miui.home.launcher.uioverrides.WallpaperColorInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;

public class DesktopWallpaperManager {

    private Launcher mLauncher;
    /**
     * Package-private and replaced by initMiuiWallpaperManager; the background lambdas read the
     * field when they run, so they use whichever instance is current at that moment.
     */
    WallpaperManagerCompat mWallpaperManagerCompat;

    /**
     * Notified in insertion order; add does not check for duplicates, so a listener added twice is
     * called twice.
     */
    private final ArrayList<WallpaperColorChangedListener> mWallpaperColorChangedListeners
        = new ArrayList<>();
    private WallpaperBroadcastReceiver mWallpaperBroadcastReceiver = new WallpaperBroadcastReceiver();

    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager, so the
     * debounced runnable starts on that thread.
     */
    private Handler mHanlder = new Handler();
    private Runnable mAdaptHomeToWallpaperRunnable = new Runnable() {
        @Override
        public void run() {
            // The first lambda fills the shared wallpaper state and returns null, which the second
            // ignores; the second then hands off to adaptHomeToWallpaper, which posts to the
            // workspace.
            AsyncTaskExecutorHelper.execParallel(v -> {
                WallpaperColorInfo wallpaperColorInfo = WallpaperColorInfo.getInstance();
                wallpaperColorInfo.update(mWallpaperManagerCompat
                    .getWallpaperColors(WallpaperManager.FLAG_SYSTEM));

                DesktopWallpaperInfo wallpaperInfo = mWallpaperManagerCompat.getDesktopWallpaperInfo();
                WallpaperUtils.setCurrentWallpaperColorMode(wallpaperInfo.getColorMode());
                WallpaperUtils.setCurrentStatusBarAreaColorMode(wallpaperInfo.getStatusBarColorMode());
                WallpaperUtils.setCurrentSearchBarAreaColorMode(wallpaperInfo.getSearchBarColorMode());
                WallpaperUtils.setIsCurrentWallpaperScrollable(wallpaperInfo.isScrollable());
                    return null;
            }, v -> {
                adaptHomeToWallpaper();
            }, null);
        }
    };

    public DesktopWallpaperManager(Launcher launcher) {
        mLauncher = launcher;
        mWallpaperManagerCompat = WallpaperManagerCompat.getInstance(mLauncher);
    }

    /** Takes the wallpaper manager again, after the wallpaper package has changed. */
    public void initMiuiWallpaperManager() {
        mWallpaperManagerCompat = WallpaperManagerCompat.getInstance(mLauncher);
    }

    /** Checks again whether the wallpaper effects can be offered, after the theme app has changed. */
    public void refreshWallpaperEffectAvailability() {
        mLauncher.updateWallpaperEffectVisibility();
    }

    /**
     * Removing before posting collapses bursts: two broadcasts 10 ms apart give a single refresh
     * 50 ms after the second one.
     */
    public void adaptHomeToWallpaperAsync() {
        mHanlder.removeCallbacks(mAdaptHomeToWallpaperRunnable);
        mHanlder.postDelayed(mAdaptHomeToWallpaperRunnable, 50);
    }

    /**
     * Runs on the workspace view's thread; while the workspace loads it shows the loading
     * animation and retries every 100 ms, so listeners are notified only after loading ends, and
     * nothing happens once the launcher is destroyed.
     */
    final void adaptHomeToWallpaper() {
        mLauncher.getWorkspace().post(new Runnable() {
            @Override
            public void run() {
                if (mLauncher.isDestroyed()) {
                    Log.d("Launcher_DesktopWallpaperManager",
                        "adaptHomeToWallpaper, launcher is destroy");
                    return;
                }
                if (mLauncher.isWorkspaceLoading()) {
                    Log.d("Launcher_DesktopWallpaperManager",
                        "adaptHomeToWallpaper, launcher is loading");

                    if (mLauncher.getLoadingAnimation() != null) {
                        mLauncher.getLoadingAnimation().showLoading();
                    }
                    // Re-posting this same Runnable keeps each call's retries to one chain instead
                    // of creating a new runnable per attempt.
                    mLauncher.getWorkspace()
                    .postDelayed(this, 100);
                    return;
                }

                Log.d("Launcher_DesktopWallpaperManager",
                    "adaptHomeToWallpaper, notify everyone");
                // Listeners are notified before the status bar mode changes, and both see the
                // values the background step stored.
                notifyWallpaperColorChanged();
                mLauncher.changeStatusBarMode();
            }
        });
    }

    public void addOnWallpaperColorChangedListener(WallpaperColorChangedListener listener) {
        mWallpaperColorChangedListeners.add(listener);
    }

    public void removeWallpaperColorChangedListener(WallpaperColorChangedListener listener) {
        mWallpaperColorChangedListeners.remove(listener);
    }

    /**
     * ThumbnailView's icon drawable index is adapted before any listener runs; a listener that
     * adds or removes listeners inside its callback makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    private void notifyWallpaperColorChanged() {
        ThumbnailView.adaptIconDrawableIndex();
        for (WallpaperColorChangedListener listener : mWallpaperColorChangedListeners) {
            listener.onWallpaperColorChanged();
        }
    }

    /**
     * The platform action and two vendor actions are all handled identically by the receiver.
     */
    public void registerWallpaperChangedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction("miui.gallery.action.WALLPAPER_CHANGED");
        filter.addAction("android.intent.action.UPDATE_DESKTOP_VIDEO_WALLPAPER");
        mLauncher.registerReceiver(mWallpaperBroadcastReceiver, filter);
    }

    /** Drops a pending refresh and the listeners, which all belong to the launcher being destroyed. */
    public void onDestroy() {
        // Without this, a refresh queued in the last 50 ms would still start its background color
        // read after destruction.
        mHanlder.removeCallbacks(mAdaptHomeToWallpaperRunnable);
        mWallpaperColorChangedListeners.clear();
    }

    public void unregisterReceiver() {
        mLauncher.unregisterReceiver(mWallpaperBroadcastReceiver);
    }

    /**
     * Only views whose tag is an ItemInfo are colored; any other ColorUpdatable is left unchanged.
     */
    public void updateLauncherComponentColorByWallpaper(ColorUpdatable colorUpdatable) {
        if (!(colorUpdatable instanceof View)) {
            return;
        }
        Object tag = ((View) colorUpdatable).getTag();
        if (tag instanceof ItemInfo) {
            updateLauncherComponentColorByWallpaperInner(colorUpdatable, (ItemInfo) tag);
        }
    }

    /**
     * Passes 2 when the item area or wallpaper counts as light and 0 otherwise.
     */
    private void updateLauncherComponentColorByWallpaperInner(ColorUpdatable colorUpdatable,
                                                              ItemInfo info) {
        // Per-item sampling applies only to non-scrolling wallpapers; a scrollable wallpaper uses
        // the global light-wallpaper flag instead.
        if (info != null && !WallpaperUtils.isCurrentWallpaperScrollable()) {
            Rect itemAreaRect = getItemAreaRect(info);
            if (itemAreaRect != null) {
                // The cell position is captured here so the callback can tell whether the item
                // moved while the color was being sampled.
                int cellX = info.cellX;
                int cellY = info.cellY;
                AsyncTaskExecutorHelper.execParallel(v -> {
                    int colorMode = mWallpaperManagerCompat.getDesktopWallpaperColorMode(itemAreaRect);
                    logItemAreaColorMode(info, itemAreaRect, colorMode);
                    // Only color mode 2 maps to 2; every other mode the compat layer returns
                    // becomes 0.
                    return colorMode == 2;
                    }, b -> {
                        // Skip if the item moved while the color mode was being computed
                        if (info.cellX != cellX || info.cellY != cellY) {
                            return;
                        }
                        colorUpdatable.updateColor(b
                            ? 2 : 0);
                    }, null);
                // Returning here keeps the fallback below from also coloring the item, so the
                // async result is this path's only update.
                return;
            }
        }

        // Reached when info is null, the wallpaper scrolls, or the item's screen has no
        // CellLayout.
        logUseWallpaperColorToApplyItemAreaColor(info);
        colorUpdatable.updateColor(WallpaperUtils.hasAppliedLightWallpaper()
                ? 2 : 0);
    }

    private void logItemAreaColorMode(ItemInfo info, Rect rect, int colorMode) {
        Log.d("Launcher_DesktopWallpaperManager",
            "updateLauncherComponentColorByWallpaperInner, item("
                + info.printDetail() + ")"
                + ", rect=" + rect.toString()
                + ", colorMode=" + colorMode);
    }

    private void logUseWallpaperColorToApplyItemAreaColor(ItemInfo info) {
        Log.d("Launcher_DesktopWallpaperManager",
            "updateLauncherComponentColorByWallpaperInner, use wallpaper color to apply widget("
                + ((info != null) ? info.printDetail() : "info=null")
                + "), wallpaper color=" + WallpaperUtils.getCurrentWallpaperColorMode());
    }

    /**
     * Turns the item's cell position into a wallpaper area by shifting the layout rect down by the
     * status bar height, e.g. x=40, y=100, size 200x200 with an 80 px bar gives Rect(40, 180, 240,
     * 380); returns null when the screen id has no CellLayout.
     */
    private Rect getItemAreaRect(ItemInfo info) {
        CellLayout cellLayout = mLauncher.getWorkspace().getCellLayoutById(info.screenId);
        if (cellLayout == null) {
            return null;
        }

        // A throwaway LayoutParams receives the position and size that setupLayoutParam computes
        // for the item.
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams();
        cellLayout.setupLayoutParam(info.cellX, info.cellY, info, false, lp);
        return new Rect(lp.x, lp.y + DeviceConfig.getStatusBarHeight(),
                        lp.x + lp.width, (lp.y + lp.height) + DeviceConfig.getStatusBarHeight());
    }

    /**
     * Non-static so it can call the enclosing manager's adaptHomeToWallpaperAsync.
     */
    class WallpaperBroadcastReceiver extends BroadcastReceiver {
        private WallpaperBroadcastReceiver() {
        }

        /**
         * Reached only through the trace wrapper; the action check repeats the filter's three
         * actions, so any other action that arrives is only logged.
         */
        final void onReceive$___twin___(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("Launcher_DesktopWallpaperManager", "receive broadcast: " + action);

            if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)
                || "miui.gallery.action.WALLPAPER_CHANGED".equals(action)
                || "android.intent.action.UPDATE_DESKTOP_VIDEO_WALLPAPER".equals(action)) {
                adaptHomeToWallpaperAsync();
            }
        }

        // Routed through the lancet hook, which wraps the call in a trace section
        @Override
        public void onReceive(Context context, Intent intent) {
            DesktopWallpaperManager$WallpaperBroadcastReceiver$_lancet.com_miui_home_launcher_aop_BroadcastReceiverHooker_onReceive(this,
                    context, intent);
        }
    }
}
