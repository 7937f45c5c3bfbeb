/*
 * Launcher state for showing recents inside the launcher window. Entering it reloads the task
 * stack, sets the navigation bar colour, tells the wallpaper recents opened, zooms the wallpaper
 * and closes overlay windows. Leaving it undoes the colour, tells the wallpaper recents closed and
 * zooms back unless a one-shot flag says to skip that. The launcher calls these hooks as the state
 * changes, so they must be used in step with that cycle.
 */
package com.miui.home.recents;

import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.common.messages.CloseAllOverLauncherWindowMessage;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.views.RecentsContainer;
import com.miui.home.recents.views.RecentsView;

public class OverviewState extends LauncherState {
    private static String TAG = "OverviewState";
    /**
     * One-shot: set before leaving to keep the wallpaper zoom as it is, and cleared by the next
     * onExitState whatever its value.
     */
    public boolean mIsIgnoreWallpaperZoom = false;
    /** Set when the overview's last task was cleared; read when leaving for the home state. */
    public boolean mIsLastTaskCleared = false;

    @Override // com.miui.home.launcher.LauncherState
    public float getShortcutMenuLayerAlpha() {
        return 0.0f;
    }

    @Override // com.miui.home.launcher.LauncherState
    public float getWorkspaceTranslationY(Launcher launcher) {
        return 0.0f;
    }

    public OverviewState() {
        super(500, 4);
    }

    @Override // com.miui.home.launcher.LauncherState
    public void onStateEnabled(Launcher launcher) {
        Log.e(TAG, "onStateEnabled");
        RecentsContainer recentsContainer = launcher.getRecentsContainer();
        ((RecentsView) launcher.getOverviewPanel()).reloadStackView();
        recentsContainer.setOverviewStateEnabled(false);
        // With full-screen gestures the bar colour is left alone; onExitState applies the same
        // test before setting the colour to 0.
        if (!DeviceConfig.usingFsGesture()) {
            launcher.getWindow().setNavigationBarColor(launcher.getResources().getColor(R.color.recents_navigation_bar_color));
        }
        launcher.getRotationHelper().updateRotationAnimation(0);
        Utilities.announceForAccessibility(R.string.announce_for_enter_recents);
        WallpaperManagerCompat.getInstance(launcher).sendWallPaperCommand("action_open_recent", recentsContainer.getWindowToken());
        launcher.animateWallpaperZoom(true);
        // Broadcast on the event bus so any window drawn over the launcher closes when recents
        // opens.
        AsyncTaskExecutorHelper.getEventBus().post(new CloseAllOverLauncherWindowMessage());
        launcher.getRotationHelper().setCurrentStateRequest(1);
        // An open widget thumbnail view is dismissed so it does not stay over recents.
        if (launcher.isWidgetThumbnailViewShowing()) {
            launcher.showWidgetsPreviewLayout(false);
        }
    }

    @Override // com.miui.home.launcher.LauncherState
    public float getShortcutMenuLayerScale() {
        // Low-level or lite devices shrink the shortcut menu layer less: 0.93 against 0.75.
        return DeviceLevelUtils.isLowLevelOrLiteDevice() ? 0.93f : 0.75f;
    }

    @Override // com.miui.home.launcher.LauncherState
    public void onExitState(Launcher launcher) {
        Log.e(TAG, "onExitState");
        if (!DeviceConfig.usingFsGesture()) {
            launcher.getWindow().setNavigationBarColor(0);
        }
        RecentsContainer recentsContainer = launcher.getRecentsContainer();
        // The container's exit work runs before the wallpaper is told recents closed, matching the
        // reverse of onStateEnabled.
        recentsContainer.onExitState();
        WallpaperManagerCompat.getInstance(launcher).sendWallPaperCommand("action_close_recent", recentsContainer.getWindowToken());
        // If the flag was set, the wallpaper keeps its zoom, and the flag is then reset so the
        // next exit zooms normally.
        if (!this.mIsIgnoreWallpaperZoom) {
            launcher.animateWallpaperZoom(false);
        }
        this.mIsIgnoreWallpaperZoom = false;
    }

    @Override // com.miui.home.launcher.LauncherState
    public void onStateTransitionEnd(Launcher launcher) {
        Log.e(TAG, "onStateTransitionEnd");
        // The same rotation request as on enable is set again once the transition settles.
        launcher.getRotationHelper().setCurrentStateRequest(1);
    }

    @Override // com.miui.home.launcher.LauncherState
    public void reenter(Launcher launcher) {
        // The status bar call is skipped when the state was reached through a full-screen gesture.
        if (!this.mIsFromFsGesture) {
            DeviceLevelUtils.showStatusBar(launcher, false, 600L);
        }
        // Null checks let reenter run before the launcher's recents container exists, with no
        // effect then.
        if (launcher != null && launcher.getRecentsContainer() != null) {
            launcher.getRecentsContainer().setVisibility(View.VISIBLE);
        }
    }
}
