package com.miui.home.launcher;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.launcher.laptop.LaunchpadState;
import com.miui.home.launcher.laptop.LauncherFolderState;
import com.miui.home.launcher.overlay.assistant.AssistantOverlayState;
import com.miui.home.launcher.overlay.feed.FeedOverlayState;
import com.miui.home.launcher.overlay.internationalsearch.InternationalSearchOverlayState;
import com.miui.home.launcher.overlay.search.SearchOverlayState;
import com.miui.home.launcher.uioverrides.AllAppsState;
import com.miui.home.recents.OverviewState;

/**
 * A state of the launcher's home screen (normal, overview, all apps, the overlays): how long the
 * transition into it takes and where the workspace, hotseats and search bar stand in it.
 * LauncherStateManager moves between them and calls the enter and exit hooks.
 */
public class LauncherState implements com.miui.home.state.api.ILauncherState {
    private static final Interpolator LINEAR = new LinearInterpolator();

    public static final LauncherState NORMAL = new NormalState();
    public static final OverviewState OVERVIEW = new OverviewState();
    public static final LauncherState ALL_APPS = new AllAppsState();
    public static final FeedOverlayState FEED_OVERLAY_STATE = new FeedOverlayState();
    public static final LauncherState SEARCH_OVERLAY_STATE = new SearchOverlayState();
    public static final LauncherState ASSISTANT_OVERLAY_STATE = new AssistantOverlayState();
    public static final LauncherState INTERNATIONAL_SEARCH_OVERLAY_STATE = new InternationalSearchOverlayState();
    public static final LauncherState FEED_STATE = new LauncherState(420, 0);
    public static final LauncherState LAUNCHPAD_STATE = new LaunchpadState();
    public static final LauncherFolderState FOLDER_STATE = new LauncherFolderState();

    public final int transitionDuration;
    private final int mFlags;
    /** Set when the state is entered by going back; cleared once the transition uses it. */
    public boolean back;
    public int mStateBackSource;
    public boolean disableRestore = true;
    public boolean mIsFromFsGesture;
    public boolean mIsFromRecentLaunchAnimEnd;
    public boolean mIsIgnoreOverviewAnim;

    public LauncherState(int transitionDuration, int flags) {
        this.transitionDuration = transitionDuration;
        mFlags = flags;
    }

    /** The state to return to when this one is left, given the stable state before it. */
    @Override
    public boolean isNormal() {
        return this == NORMAL;
    }

    @Override
    public boolean isOverview() {
        return this == OVERVIEW;
    }

    public LauncherState getHistoryForState(LauncherState previousState) {
        return NORMAL;
    }

    // Some states override a hook in its Launcher form: the manager calls the BaseLauncher form,
    // which passes a Launcher on to it. The value getters go the other way round.

    public void onStateEnabled(BaseLauncher launcher) {
        if (launcher instanceof Launcher) {
            onStateEnabled((Launcher) launcher);
        }
    }

    public void onStateEnabled(Launcher launcher) {
    }

    public void onExitState(BaseLauncher launcher) {
        if (launcher instanceof Launcher) {
            onExitState((Launcher) launcher);
        }
    }

    public void onExitState(Launcher launcher) {
    }

    public void onStateTransitionEnd(BaseLauncher launcher) {
        if (launcher instanceof Launcher) {
            onStateTransitionEnd((Launcher) launcher);
        }
    }

    public void onStateTransitionEnd(Launcher launcher) {
    }

    public void reenter(BaseLauncher launcher) {
        if (launcher instanceof Launcher) {
            reenter((Launcher) launcher);
        }
    }

    public void reenter(Launcher launcher) {
    }

    public boolean needAnimation() {
        return true;
    }

    /** Bit 1 shows the workspace and the hotseat; the states that hide them return 0 or 4. */
    public int getVisibleElements(BaseLauncher launcher) {
        return 1;
    }

    public float getWorkspaceAlpha(BaseLauncher launcher) {
        return 1.0f;
    }

    public float getWorkspaceAlpha(Launcher launcher) {
        return getWorkspaceAlpha((BaseLauncher) launcher);
    }

    public float getHotseatAlpha(BaseLauncher launcher) {
        return 1.0f;
    }

    public float getHotseatAlpha(Launcher launcher) {
        return getHotseatAlpha((BaseLauncher) launcher);
    }

    public float getWorkspaceTranslationX(BaseLauncher launcher) {
        return 0.0f;
    }

    public float getWorkspaceTranslationY(BaseLauncher launcher) {
        return 0.0f;
    }

    public float getWorkspaceTranslationY(Launcher launcher) {
        return getWorkspaceTranslationY((BaseLauncher) launcher);
    }

    public float getHotSeatsTranslationX(BaseLauncher launcher) {
        return 0.0f;
    }

    public float getHotSeatsTranslationY(BaseLauncher launcher) {
        return 0.0f;
    }

    /** The page indicator shows with the workspace: hidden in the states that clear bit 1. */
    public float getScreenIndicatorAlpha(BaseLauncher launcher) {
        return (getVisibleElements(launcher) & 1) != 0 ? 1.0f : 0.0f;
    }

    public float getScreenIndicatorTranslationY(BaseLauncher launcher) {
        return 0.0f;
    }

    /** Search bar placement: shift flag, translation, and the alpha and scale pairs. */
    public float[] getSearchBarProperty(BaseLauncher launcher) {
        return new float[]{LauncherDecoupleHelper.INSTANCE.isShowSearchBar(launcher) ? 1.0f : 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f};
    }

    /** 1 when all apps is fully hidden, 0 when it is fully shown. */
    public float getAllAppsVerticalProgress(BaseLauncher launcher) {
        return 1.0f;
    }

    public float getShortcutMenuLayerAlpha() {
        return 1.0f;
    }

    public float getShortcutMenuLayerScale() {
        return 1.0f;
    }

    public Interpolator getShortcutMenuLayerAlphaInterpolator() {
        return LINEAR;
    }

    public Interpolator getShortcutMenuLayerScaleInterpolator() {
        return LINEAR;
    }

    public float getAssistantAlpha() {
        return 0.0f;
    }

    public float getAssistantScale() {
        return 1.0f;
    }
}
