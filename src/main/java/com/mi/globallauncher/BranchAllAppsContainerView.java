/*
 * Keeps one launcher-wide flag that lets the drawer search bar take focus and open the keyboard
 * only on the first call after a reset.
 */
package com.mi.globallauncher;

import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.launcher.ColorFilterContainerView;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;

import miui.os.Build;

public class BranchAllAppsContainerView {

    private boolean afterReset = true;
    private static final BranchAllAppsContainerView instance = new BranchAllAppsContainerView();

    private BranchAllAppsContainerView() {
    }

    public static BranchAllAppsContainerView getInstance() {
        return instance;
    }

    /**
     * Focuses the drawer search bar and shows the keyboard once after a reset
     * when quick search is open on international builds.
     */
    public void callEnterQuickSearchIfNeeded(Launcher launcher, AllAppsSearchBarController allAppsSearchBarController) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (BranchInterface.branchSearchIns().isQuickSearchOpen() && afterReset) {
                ColorFilterContainerView searchBar = launcher.getAppsView().getColorFilterContainerView();
                // An active color filter is switched off on the search bar before focus is
                // requested.
                if (searchBar.isColorFilterEnabled()) {
                    searchBar.changeSearchBarState(false);
                }
                launcher.getSearchBar().getDrawerLayout().requestFocus();
                allAppsSearchBarController.showKeyboard();
            }
        }
        // Cleared on every call, even when nothing was shown, so the keyboard opens at most once
        // until setAfterReset(true) is called again.
        afterReset = false;
    }


    public void setAfterReset(boolean afterReset) {
        this.afterReset = afterReset;
    }
}
