/*
 * Launcher state for the feed overlay whose layout values switch on a shared new-effect flag
 * stored in FeedUtils. Under the new effect the workspace and hotseat stay opaque and use the base
 * workspace translation, and the shortcut menu layer drops to 0.5 alpha at 0.9 scale. Otherwise
 * the workspace moves up by an eighth of the screen height, and the hotseat and screen indicator
 * move up by a full screen height. Because setNewEffect and isNewEffect delegate to FeedUtils,
 * every reader sees the same value.
 */
package com.miui.home.launcher.overlay.feed;

import android.view.animation.Interpolator;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.anim.Interpolators;

public class FeedOverlayState extends LauncherState {
    private final Interpolator mAlphaInterpolator = Interpolators.LINEAR;
    /**
     * The scale interpolator is the same LINEAR instance as the alpha interpolator.
     */
    private final Interpolator mScaleInterpolator = this.mAlphaInterpolator;

    public FeedOverlayState() {
        super(420, 0);
    }

    public void onStateTransitionEnd(BaseLauncher launcher) {
        super.onStateTransitionEnd(launcher);
        launcher.notifyBackGestureStatus();
    }

    public float[] getSearchBarProperty(BaseLauncher launcher) {
        boolean showLargeSearchBar = SearchBarConfig.isShowLargeSearchBar();
        // The first entry is 1 only when the large search bar is shown and the new effect is on.
        // The second entry is the hotseat translation with the large bar and the all-apps shift
        // range without it. Example: large bar, no new effect, screen height 2400 gives -2400 as
        // the second entry.
        return new float[]{showLargeSearchBar && isNewEffect() ? 1.0f : 0.0f, showLargeSearchBar ? getHotSeatsTranslationY(launcher) : launcher.getAllAppsController().getShiftRange(), 0.0f, 1.0f, 0.0f, 1.0f};
    }

    public int getVisibleElements(BaseLauncher launcher) {
        return isNewEffect() ? 1 : 0;
    }

    public float getWorkspaceAlpha(BaseLauncher launcher) {
        return isNewEffect() ? 1.0f : super.getWorkspaceAlpha(launcher);
    }

    public float getWorkspaceTranslationY(BaseLauncher launcher) {
        // Example: without the new effect and with a screen height of 2400, the workspace moves to
        // -300.
        return isNewEffect() ? super.getWorkspaceTranslationY(launcher) : (-DeviceConfigs.getScreenHeight()) * 0.125f;
    }

    public float getHotseatAlpha(BaseLauncher launcher) {
        return isNewEffect() ? 1.0f : super.getHotseatAlpha(launcher);
    }

    public float getHotSeatsTranslationY(BaseLauncher launcher) {
        // Under the new effect the hotseat takes the base class's workspace translation, not its
        // own.
        return isNewEffect() ? super.getWorkspaceTranslationY(launcher) : (float) (-DeviceConfigs.getScreenHeight());
    }

    public float getScreenIndicatorTranslationY(BaseLauncher launcher) {
        return isNewEffect() ? super.getWorkspaceTranslationY(launcher) : (float) (-DeviceConfigs.getScreenHeight());
    }

    public float getShortcutMenuLayerAlpha() {
        return isNewEffect() ? 0.5f : super.getShortcutMenuLayerAlpha();
    }

    public float getShortcutMenuLayerScale() {
        return isNewEffect() ? 0.9f : super.getShortcutMenuLayerScale();
    }

    public Interpolator getShortcutMenuLayerAlphaInterpolator() {
        return isNewEffect() ? this.mAlphaInterpolator : super.getShortcutMenuLayerAlphaInterpolator();
    }

    public Interpolator getShortcutMenuLayerScaleInterpolator() {
        return isNewEffect() ? this.mScaleInterpolator : super.getShortcutMenuLayerScaleInterpolator();
    }

    public void setNewEffect(boolean useNewEffect) {
        // The value is stored statically in FeedUtils, so it is shared rather than held per state
        // instance.
        FeedUtils.setNewEffect(useNewEffect);
    }

    public boolean isNewEffect() {
        return FeedUtils.isNewEffect();
    }
}
