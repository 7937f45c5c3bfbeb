/*
 * Contract for the holder of the app-search feature's state: the drawer default, remote-config
 * flags, the user's switches, first-entry and new-feature state, the key, the last location and
 * the deep-view dialog. Most values are read and written through paired getters and setters, with
 * separate update calls for the open states. How the values are stored and persisted is left to
 * implementations.
 */
package com.mi.globallauncher.branchInterface;

import android.location.Location;

import androidx.fragment.app.FragmentManager;

/** Holds the switches and state of the app search (Branch) feature. */
public interface IBranchSearchManager {
    void changeToDrawerByDefault(boolean changeToDrawer);

    boolean isChangeToDrawerByDefault();

    boolean isBranchOpen();

    void updateBranchOpen();

    boolean branchOpenWithOptChange();

    boolean isBranchRemoteConfigEnabled();

    boolean isBranchSwitchOn();

    void setBranchSwitchOn(boolean on);

    void setBranchInitSwitchOn(boolean on, boolean newUser);

    boolean isBranchHasBeenOpened();

    void setBranchHasBeenOpened(boolean branchHasBeenOpened);

    boolean isBranchSearchGuideRemoteConfigEnabled();

    boolean isShowNewFeatureRemoteConfigEnabled();

    void setShowNewFeatureRemoteConfigEnabled(boolean showNewFeature);

    boolean isQuickSearchRemoteConfigEnabled();

    void setQuickSearchRemoteConfigEnabled(boolean remoteConfigEnable);

    void updateQuickSearchOpen();

    boolean isQuickSearchOpen();

    boolean isQuickSearchSwitchOn();

    void setQuickSearchSwitchOn(boolean on);

    void onFirstEnterSearch();

    boolean shouldEnterSearch();

    boolean shouldShowNewFeatureForQuickSearch();

    void setNewUserBranchEnabled(boolean branchEnabled);

    void setAllUserBranchEnabled(boolean branchEnabled);

    void setBranchKey(String key);

    String getBranchKey();

    Location getLocation();

    boolean needToShowSearchSuggestion();

    void setNeedToShowSearchSuggestion(boolean need);

    void hideDeepViewDialog(FragmentManager fragmentManager);
}
