/*
 * Describes the launcher state used while the search overlay is open. The workspace and hotseat
 * stay fully opaque, while the shortcut menu layer is dimmed to half alpha and scaled to 0.9.
 * Alpha changes run on a linear interpolator and scale changes on a physics-based one. When a
 * transition into the state ends, the base handling runs first and then the launcher is told to
 * refresh its back-gesture status.
 */
package com.miui.home.launcher.overlay.search;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;

public class SearchOverlayState extends LauncherState {
    /**
     * Both interpolators are built once per state instance, and their getters hand back that same
     * instance each time.
     */
    private final Interpolator mAlphaInterpolator = new LinearInterpolator();
    private final Interpolator mScaleInterpolator = new PhysicBasedInterpolator(0.95f, 0.8f);

    public SearchOverlayState() {
        super(420, 0);
    }

    @Override
    public void onStateTransitionEnd(BaseLauncher launcher) {
        super.onStateTransitionEnd(launcher);
        launcher.notifyBackGestureStatus();
    }

    @Override
    public Interpolator getShortcutMenuLayerAlphaInterpolator() {
        return mAlphaInterpolator;
    }

    @Override
    public Interpolator getShortcutMenuLayerScaleInterpolator() {
        return mScaleInterpolator;
    }

    @Override
    public boolean needAnimation() {
        // The transition is animated only when keeping search alive is not supported; otherwise
        // the state change happens without animation.
        return !GlobalSearchUtil.isSupportKeepSearchAlive();
    }

    @Override
    public float getHotseatAlpha(BaseLauncher launcher) {
        return 1.0f;
    }

    @Override
    public float getShortcutMenuLayerAlpha() {
        return 0.5f;
    }

    @Override
    public float getShortcutMenuLayerScale() {
        return 0.9f;
    }

    @Override
    public int getVisibleElements(BaseLauncher launcher) {
        return 1;
    }

    @Override
    public float getWorkspaceAlpha(BaseLauncher launcher) {
        return 1.0f;
    }
}
