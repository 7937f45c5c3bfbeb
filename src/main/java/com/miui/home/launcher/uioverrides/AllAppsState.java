/*
 * Defines the launcher state for the all-apps drawer, with an animation duration read from a
 * resource integer and a second constructor argument of 0. Entering the state requests fresh app
 * predictions and fixes the split state. Leaving it posts an exit event and closes any open
 * shortcut menu without animation. The getters give the layout values for this state: workspace
 * and hotseat offsets, vertical progress, visible elements and search bar properties, which depend
 * on whether the drawer's color filter container is showing.
 */
package com.miui.home.launcher.uioverrides;

import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.AllAppsCategoryContainer;
import com.miui.home.launcher.allapps.recommend.RecommendAppProviderManager;
import com.miui.home.launcher.allapps.settings.AllAppsSettingHelper;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ExitAllAppStateEvent;

public class AllAppsState extends LauncherState {

    public AllAppsState() {
        super(Application.getInstance().getResources().getInteger(R.integer.all_apps_animation_duration), 0);
    }

    @Override
    public void onStateEnabled(BaseLauncher launcher) {
        super.onStateEnabled(launcher);
        RecommendAppProviderManager.getInstance().requestPredictionUpdate();
        launcher.fixSplitState();
    }

    @Override
    public void onExitState(BaseLauncher launcher) {
        StateManager.Companion.getInstance().sendEvent(new ExitAllAppStateEvent());
        if (launcher.isInShortcutMenuState()) {
            launcher.hideShortcutMenuWithoutAnim();
        }
    }

    @Override
    public float getWorkspaceTranslationY(BaseLauncher launcher) {
        // Lifts the workspace by one eighth of the all-apps shift range, so a shift range of 800
        // gives -100.
        return -launcher.getAllAppsController().getShiftRange() * 1.0f / 8;
    }

    @Override
    public float getAllAppsVerticalProgress(BaseLauncher baseLauncher) {
        // Zero marks this state as one end of the drag range;
        // AllAppsSwipeController.initCurrentAnimation multiplies this value by the shift range to
        // find the animation span.
        return 0;
    }

    @Override
    public float getHotSeatsTranslationY(BaseLauncher launcher) {
        // Hotseat moves with the workspace by the same offset.
        return this.getWorkspaceTranslationY(launcher);
    }

    @Override
    public int getVisibleElements(BaseLauncher launcher) {
        return 4;
    }

    @Override
    public float[] getSearchBarProperty(BaseLauncher launcher) {
        // Element 0 is 1 only when the decouple helper reports the search bar shown, element 1 is
        // the parallax offset, and element 2 drops to 0 when the drawer search bar is hidden.
        return new float[]{LauncherDecoupleHelper.INSTANCE.isShowSearchBar(launcher) ? 1 : 0, this.getSearchBarParallax(), this.isHideDrawerSearchBar(launcher) ? 0 : 1, 0, 0, 0};
    }

    private float getSearchBarParallax() {
        return (float) (DeviceConfigs.getSearchBarMarginBottom() - DeviceConfig.getSearchBarHolderVerticalPadding(Application.getInstance()));
    }

    private boolean isHideDrawerSearchBar(BaseLauncher launcher) {
        // Hidden only when the search container is not showing and the color filter container is.
        return !(launcher.getAppsView().isSearchContainerShow()) && this.isColorFilterContainerViewShow(launcher);
    }

    private boolean isColorFilterContainerViewShow(BaseLauncher launcher) {
        AllAppsCategoryContainer categoryContainer = launcher.getAppsView().getCategoryContainer();
        // Without a category container the color filter counts as not showing, so the drawer
        // search bar stays visible.
        if (categoryContainer == null) {
            return false;
        }
        return AllAppsSettingHelper.getInstance().isColorSearchEnabled() && categoryContainer.isInMainPageOrLoading();
    }
}
