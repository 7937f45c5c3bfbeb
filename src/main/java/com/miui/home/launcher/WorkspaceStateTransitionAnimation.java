/*
 * Pushes the target look of a LauncherState onto the workspace, hotseats, screen indicator, search
 * bar and shortcut menu layer, either at once or through an animated PropertySetter. Both public
 * entry points lead into setWorkspaceProperty. It reads each target translation and alpha from the
 * state, picks an interpolator for each property and hands both to the setter. It then runs the
 * search bar step and, last of all, the shortcut menu step. The static helpers let other code
 * reuse the search bar mapping and the shortcut menu timing.
 */
package com.miui.home.launcher;

import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;
import com.miui.home.launcher.anim.PropertySetter;
import com.miui.home.recents.TransitionAnimDurationHelper;

public class WorkspaceStateTransitionAnimation {
    private final Launcher mLauncher;
    private final Workspace mWorkspace;

    public WorkspaceStateTransitionAnimation(Launcher launcher, Workspace workspace) {
        this.mLauncher = launcher;
        this.mWorkspace = workspace;
    }

    /**
     * Applies the state through the no-animation setter with a fresh AnimatorSetBuilder, so the
     * fallback curves chosen below are the ones passed along.
     */
    public void setState(LauncherState launcherState) {
        setWorkspaceProperty(launcherState, PropertySetter.NO_ANIM_PROPERTY_SETTER, new AnimatorSetBuilder());
    }

    public void setStateWithAnimation(LauncherState launcherState, AnimatorSetBuilder animatorSetBuilder, LauncherStateManager.AnimationConfig animationConfig) {
        setWorkspaceProperty(launcherState, animationConfig.getPropertySetter(animatorSetBuilder), animatorSetBuilder);
    }

    private void setWorkspaceProperty(LauncherState state, PropertySetter propertySetter, AnimatorSetBuilder builder) {
        Log.e("StateManager", "setWorkspaceProperty  state=" + state.getClass().getSimpleName());
        float workspaceTranslationY = state.getWorkspaceTranslationY(this.mLauncher);
        float workspaceTranslationX = state.getWorkspaceTranslationX(this.mLauncher);
        float hotSeatsTranslationY = state.getHotSeatsTranslationY(this.mLauncher);
        float hotSeatsTranslationX = state.getHotSeatsTranslationX(this.mLauncher);
        float screenIndicatorTranslationY = state.getScreenIndicatorTranslationY(this.mLauncher);
        float screenIndicatorAlpha = state.getScreenIndicatorAlpha(this.mLauncher);
        // Alphas start at 0 and are read from the state only when bit 0 of its visible-element
        // mask is set; otherwise the workspace and hotseats go fully transparent.
        float workspaceAlpha = 0.0f;
        float hotseatAlpha = 0.0f;
        if ((state.getVisibleElements(this.mLauncher) & 1) != 0) {
            workspaceAlpha = state.getWorkspaceAlpha(this.mLauncher);
            hotseatAlpha = state.getHotseatAlpha(this.mLauncher);
        }
        // Keys 6 to 9 are looked up on the builder, with the curve given here as the fallback. For
        // alphas the fallback is ALPHA_OUT when the target is 0 and ALPHA_IN otherwise, so a
        // target of 0.5 gets ALPHA_IN.
        Interpolator linearInterpolator = builder.getInterpolator(6, Interpolators.LINEAR);
        Interpolator workspaceAlphaInterpolator = builder.getInterpolator(7, workspaceAlpha == 0.0f ? Interpolators.ALPHA_OUT : Interpolators.ALPHA_IN);
        Interpolator screenIndicatorAlphaInterpolator = builder.getInterpolator(8, screenIndicatorAlpha == 0.0f ? Interpolators.ALPHA_OUT : Interpolators.ALPHA_IN);
        Interpolator hotseatAlphaInterpolator = builder.getInterpolator(9, hotseatAlpha == 0.0f ? Interpolators.ALPHA_OUT : Interpolators.ALPHA_IN);
        propertySetter.setFloat(this.mWorkspace, View.TRANSLATION_Y, workspaceTranslationY, linearInterpolator);
        propertySetter.setFloat(this.mWorkspace, View.TRANSLATION_X, workspaceTranslationX, linearInterpolator);
        propertySetter.setViewAlpha(this.mWorkspace, workspaceAlpha, workspaceAlphaInterpolator);
        propertySetter.setViewAlpha(this.mLauncher.getHotSeats(), hotseatAlpha, hotseatAlphaInterpolator);
        propertySetter.setFloat(this.mLauncher.getHotSeats(), View.TRANSLATION_Y, hotSeatsTranslationY, linearInterpolator);
        propertySetter.setFloat(this.mLauncher.getHotSeats(), View.TRANSLATION_X, hotSeatsTranslationX, linearInterpolator);
        propertySetter.setFloat(this.mWorkspace.getScreenIndicator(), View.TRANSLATION_Y, screenIndicatorTranslationY, linearInterpolator);
        propertySetter.setViewAlpha(this.mWorkspace.getScreenIndicator(), screenIndicatorAlpha, screenIndicatorAlphaInterpolator);
        // The search bar and shortcut menu steps run after the workspace views. The shortcut menu
        // step goes last because it changes the setter's duration.
        setSearchBarProperty(this.mLauncher, state, propertySetter, builder);
        setShortcutMenuLayerProperty(this.mLauncher, state, propertySetter);
    }

    static void setSearchBarProperty(Launcher launcher, LauncherState state, PropertySetter propertySetter, AnimatorSetBuilder builder) {
        // The state packs five values in a fixed order: container alpha, container Y, drawer
        // layout alpha, desktop layout alpha, container X. The array needs at least five entries.
        float[] searchBarProperty = state.getSearchBarProperty(launcher);
        float searchBarContainerAlpha = searchBarProperty[0];
        float searchBarContainerTranslationY = searchBarProperty[1];
        float drawerLayoutAlpha = searchBarProperty[2];
        float desktopLayoutAlpha = searchBarProperty[3];
        float searchBarContainerTranslationX = searchBarProperty[4];
        Interpolator linearInterpolator = builder.getInterpolator(6, Interpolators.LINEAR);
        // Container alpha reuses key 9, the same key as hotseat alpha, so both look up the same
        // builder entry.
        Interpolator searchBarContainerAlphaInterpolator = builder.getInterpolator(9, searchBarContainerAlpha == 0.0f ? Interpolators.ALPHA_OUT : Interpolators.ALPHA_IN);
        propertySetter.setViewAlpha(launcher.getSearchBarContainer(), searchBarContainerAlpha, searchBarContainerAlphaInterpolator);
        // The drawer and desktop layout curves are picked directly from their target alpha, with
        // no builder lookup.
        propertySetter.setViewAlpha(launcher.getSearchBar().getDrawerLayout(), drawerLayoutAlpha, drawerLayoutAlpha == 0.0f ? Interpolators.ALPHA_OUT : Interpolators.ALPHA_IN);
        propertySetter.setViewAlpha(launcher.getSearchBar().getDesktopLayout(), desktopLayoutAlpha, desktopLayoutAlpha == 0.0f ? Interpolators.ALPHA_OUT : Interpolators.ALPHA_IN);
        propertySetter.setFloat(launcher.getSearchBarContainer(), View.TRANSLATION_Y, searchBarContainerTranslationY, linearInterpolator);
        propertySetter.setFloat(launcher.getSearchBarContainer(), View.TRANSLATION_X, searchBarContainerTranslationX, linearInterpolator);
    }

    /** The curve the shortcut menu layer and the overlays take when their alpha and scale change. */
    public static final PhysicBasedInterpolator SHORTCUT_MENU_ALPHA_AND_SCALE_INTERPOLATOR = new PhysicBasedInterpolator(0.99f, 0.6f);

    /** The duration scaled by the global ratio; hiding (end alpha 0) runs at 70 percent of it. */
    public static long getShortcutMenuAlphaAndScaleDuration(long duration, float endAlpha) {
        // With 300 ms and a ratio of 1.0 this gives 300 ms for showing and 210 ms for hiding; each
        // float product is truncated to whole milliseconds.
        long scaled = (long) (((float) duration) * TransitionAnimDurationHelper.getInstance().getAnimDurationRatio());
        return endAlpha == 0.0f ? (long) (((float) scaled) * 0.7f) : scaled;
    }

    private void setShortcutMenuLayerProperty(Launcher launcher, LauncherState state, PropertySetter propertySetter) {
        float shortcutMenuLayerAlpha = state.getShortcutMenuLayerAlpha();
        float shortcutMenuLayerScale = state.getShortcutMenuLayerScale();
        // This step is skipped for fullscreen-gesture transitions and when the overview animation
        // is ignored, and then neither the layer nor the two overlays are touched.
        if (!state.mIsFromFsGesture && !state.mIsIgnoreOverviewAnim) {
            // Pivots at the centre so scaling is symmetric; integer division means a width of 1081
            // px gives a pivot of 540.
            launcher.getShortcutMenuLayer().setPivotX(launcher.getShortcutMenuLayer().getWidth() / 2);
            launcher.getShortcutMenuLayer().setPivotY(launcher.getShortcutMenuLayer().getHeight() / 2);
            PhysicBasedInterpolator physicBasedInterpolator = new PhysicBasedInterpolator(0.99f, 0.6f);
            // Uses the same timing as getShortcutMenuAlphaAndScaleDuration: with a setter duration
            // of 400 ms and a ratio of 0.5, showing takes 200 ms and hiding takes 140 ms.
            long duration = (long) (((float) propertySetter.getDuration()) * TransitionAnimDurationHelper.getInstance().getAnimDurationRatio());
            if (shortcutMenuLayerAlpha == 0.0f) {
                duration = (long) (((float) duration) * 0.7f);
            }
            // The shortened duration is written back into the shared setter, which is why this
            // step runs after every other property.
            propertySetter.setDuration(duration);
            Log.e("StateManager", "setShortcutMenuLayerProperty  state=" + state.getClass().getSimpleName() + "   alpha=" + shortcutMenuLayerAlpha + "   scale=" + shortcutMenuLayerScale);
            // Fading out uses ALPHA_OUT, while fading in and both scale axes use a physics-based
            // curve with the same parameters as SHORTCUT_MENU_ALPHA_AND_SCALE_INTERPOLATOR.
            propertySetter.setViewAlpha(launcher.getShortcutMenuLayer(), shortcutMenuLayerAlpha, shortcutMenuLayerAlpha == 0.0f ? Interpolators.ALPHA_OUT : physicBasedInterpolator);
            propertySetter.setFloat(launcher.getShortcutMenuLayer(), View.SCALE_X, shortcutMenuLayerScale, physicBasedInterpolator);
            propertySetter.setFloat(launcher.getShortcutMenuLayer(), View.SCALE_Y, shortcutMenuLayerScale, physicBasedInterpolator);
            // The assistant and feed overlays receive the target alpha and scale directly rather
            // than through the property setter.
            launcher.getAssistantOverlayController().setAlphaAndScale(shortcutMenuLayerAlpha, shortcutMenuLayerScale);
            launcher.getFeedOverlayController().setAlphaAndScale(shortcutMenuLayerAlpha, shortcutMenuLayerScale);
        }
    }
}
