/*
 * Holds the switches for Branch search and for quick search (focusing search when the drawer
 * opens). Each switch combines a remote-config flag with a user pref kept through
 * BranchInterface.getCommercialPref(). The singleton's constructor takes the remote flags once and
 * only the setters change them afterwards, while the user switches are reread from prefs on every
 * query. When the effective Branch-open state changes, it tells the SDK to opt in to or out of
 * tracking and logs a matching event. The branch key and the suggestion flag are static, so they
 * are shared outside the instance.
 */
package com.mi.globallauncher.manager;

import android.location.Location;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mi.globallauncher.branchInterface.IBranchSearchManager;
import com.mi.globallauncher.config.CommercialRemoteConfig;
import com.mi.globallauncher.search.SearchResultMaskView;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.util.CommonUtilities;
import com.mi.globallauncher.view.BranchSearchGuide;

import io.branch.search.BranchSearch;
import io.branch.search.CustomEvent;

class BranchSearchManager implements IBranchSearchManager {
    private static final String TAG = "BranchSearchManager";
    /**
     * Cached result of remote config AND user switch; updateBranchOpen and branchOpenWithOptChange
     * recompute it.
     */
    private boolean mBranchOpen;
    private boolean mQuickSearchOpen;
    private boolean mBranchEnabledForNewUser;
    private boolean mBranchEnabledForAllUser;
    private boolean mQuickSearchEnabled; // open_search_on_enter_drawer
    /**
     * Static with a default of true, so it holds until setNeedToShowSearchSuggestion changes it.
     */
    private static boolean mNeedShowSearchSuggest = true;
    private boolean mShowNewFeature;
    private static volatile BranchSearchManager instance = null;
    private static String mBranchKey;
    private static Location mLocation;
    private boolean mChangeToDrawerByDefault;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms (one day); it fits in int arithmetic before widening to
     * long.
     */
    private static final long GET_LOCATION_INTERVAL = 24 * 3600 * 1000;

    private BranchSearchManager() {
        mBranchEnabledForNewUser = BranchInterface.getCommercialPref().isBranchOpenForNewUsers();
        mBranchEnabledForAllUser = CommercialRemoteConfig.mInstance.getBoolean("branch_open_all");

        // Same formula as updateBranchOpen, so the first later comparison fires an opt event only
        // if the state really changed.
        mBranchOpen = (mBranchEnabledForAllUser || mBranchEnabledForNewUser)
                && BranchInterface.getCommercialPref().isBranchSwitchOn();

        mQuickSearchEnabled = CommercialRemoteConfig.mInstance.getBoolean("open_search_on_enter_drawer");
        mQuickSearchOpen = mQuickSearchEnabled
                && BranchInterface.getCommercialPref().isFocusSearchOnEnterDrawerSwitchOn();

        mShowNewFeature = CommercialRemoteConfig.mInstance.getBoolean("show_new_feature");
        mChangeToDrawerByDefault = false;
    }

    public static IBranchSearchManager getInstance() {
        if (instance == null) {
            synchronized (BranchSearchManager.class) {
                if (instance == null) {
                    instance = new BranchSearchManager();
                }
            }
        }

        return instance;
    }

    public void changeToDrawerByDefault(boolean changeToDrawer){
        mChangeToDrawerByDefault = changeToDrawer;
    }

    public boolean isChangeToDrawerByDefault(){
        return mChangeToDrawerByDefault;
    }

    /**
     * Calls updateBranchOpen first, so a changed switch triggers the opt-in/out side effect; the
     * region check is applied only to the return value and is not stored.
     */
    public boolean isBranchOpen() {
        updateBranchOpen();
        return mBranchOpen && BranchSwitchController.isIndiaRegion();
    }

    public void updateBranchOpen() {
        boolean old = mBranchOpen;
        mBranchOpen = isBranchRemoteConfigEnabled() && isBranchSwitchOn();
        // With the switch turned off since the last check, old is true and the new value false, so
        // the SDK opts out and OPT_IN=false is tracked once.
        if (old != mBranchOpen) {
            changeBranchOptState();
        }
    }

    /**
     * Unlike updateBranchOpen, this reports the opt state even when it is unchanged, and it
     * ignores the region check.
     */
    public boolean branchOpenWithOptChange() {
        mBranchOpen = isBranchRemoteConfigEnabled() && isBranchSwitchOn();
        changeBranchOptState();
        return mBranchOpen;
    }

    /**
     * Updates the SDK's tracking state and also records a custom OPT_IN event, so both always
     * agree with mBranchOpen.
     */
    private void changeBranchOptState() {
        if (mBranchOpen) {
            BranchSearch.optInToTracking();
            new CustomEvent().set("OPT_IN", Boolean.TRUE).track();
        } else {
            BranchSearch.optOutOfTracking();
            new CustomEvent().set("OPT_IN", Boolean.FALSE).track();
        }
    }

    /**
     * Uses the cached flags from construction or the setters, not a fresh remote-config read.
     */
    public boolean isBranchRemoteConfigEnabled() {
        return (mBranchEnabledForAllUser || mBranchEnabledForNewUser);
    }

    public boolean isBranchSwitchOn() {
        return BranchInterface.getCommercialPref().isBranchSwitchOn();
    }

    public void setBranchSwitchOn(boolean on) {
        BranchInterface.getCommercialPref().setBranchSwitchOn(on);
    }

    /*
     * set search switch on/off
     * if search switch turn on, then initialize Branch
     * */
    public void setBranchInitSwitchOn(boolean on, boolean newUser) {
        // The SDK is initialised before the switch is saved; turning the switch off only writes
        // the pref.
        if (on) {
            BranchInterface.getCommercialInit().initBranchSdk(CommonUtilities.isPocoLauncher(), newUser);
        }
        setBranchSwitchOn(on);
    }

    public boolean isBranchHasBeenOpened() {
        return BranchInterface.getCommercialPref().isBranchHasBeenOpened();
    }

    public void setBranchHasBeenOpened(boolean branchHasBeenOpened) {
        BranchInterface.getCommercialPref().setBranchHasBeenOpened(branchHasBeenOpened);
    }

    public boolean isBranchSearchGuideRemoteConfigEnabled() {
        // Read live from remote config on every call, unlike the other remote flags cached in
        // fields.
        return CommercialRemoteConfig.mInstance.getBoolean("show_branch_search_guide");
    }

    public boolean isShowNewFeatureRemoteConfigEnabled() {
        return mShowNewFeature;
    }

    public void setShowNewFeatureRemoteConfigEnabled(boolean showNewFeature) {
        mShowNewFeature = showNewFeature;
    }

    public boolean isQuickSearchRemoteConfigEnabled() {
        return mQuickSearchEnabled;
    }

    public void setQuickSearchRemoteConfigEnabled(boolean remoteConfigEnable) {
        mQuickSearchEnabled = remoteConfigEnable;
    }

    @Override
    public void updateQuickSearchOpen() {
        mQuickSearchOpen = isQuickSearchRemoteConfigEnabled() && isQuickSearchSwitchOn();
    }

    public boolean isQuickSearchOpen() {
        // Recomputed on each call so a changed pref takes effect immediately.
        updateQuickSearchOpen();
        return mQuickSearchOpen;
    }

    public boolean isQuickSearchSwitchOn() {
        return BranchInterface.getCommercialPref().isFocusSearchOnEnterDrawerSwitchOn();
    }

    public void setQuickSearchSwitchOn(boolean on) {
        BranchInterface.getCommercialPref().setFocusSearchOnEnterDrawerSwitch(on);
    }

    public void onFirstEnterSearch() {
        // Presence of the key marks that search was entered before, so only the first call sets
        // the guide flag and timestamp.
        if (!BranchInterface.getCommercialPref().containKey("enter_search_time")) {
            BranchInterface.getCommercialPref().setShouldQuickSearchGuideShow(true);
            BranchInterface.getCommercialPref().setEnterSearchTime(System.currentTimeMillis());
        }
    }

    public boolean shouldEnterSearch() {
        // The search guide takes priority: while it must be shown this is false even when quick
        // search is open.
        return !BranchSearchGuide.needToShowSearchGuide()
                && (isQuickSearchOpen() || shouldShowNewFeatureForQuickSearch());
    }

    public boolean shouldShowNewFeatureForQuickSearch() {
        // True only when neither the Branch nor the quick-search guide has recorded a show time.
        return SearchResultMaskView.shouldShowQuickSearchGuide() && isBranchSwitchOn()
                && !BranchInterface.getCommercialPref().containKey("branch_search_guide_show_time")
                && !BranchInterface.getCommercialPref().containKey("quick_search_guide_show_time");
    }

    public void setNewUserBranchEnabled(boolean branchEnabled) {
        mBranchEnabledForNewUser = branchEnabled;
    }

    public void setAllUserBranchEnabled(boolean branchEnabled) {
        mBranchEnabledForAllUser = branchEnabled;
    }

    public void setBranchKey(String key) {
        mBranchKey = key;
    }

    public String getBranchKey() {
        return mBranchKey;
    }

    public Location getLocation() {
        return mLocation;
    }

    public boolean needToShowSearchSuggestion() {
        return mNeedShowSearchSuggest;
    }

    public void setNeedToShowSearchSuggestion(boolean need) {
        mNeedShowSearchSuggest = need;
    }

    public void hideDeepViewDialog(FragmentManager fragmentManager) {
        // The cast assumes the fragment under this tag is a DialogFragment; another type would
        // throw ClassCastException, and no fragment means nothing to dismiss.
        DialogFragment branchDialogFragment = (DialogFragment) fragmentManager
                .findFragmentByTag("BranchDeepViewFragment");
        if (branchDialogFragment != null) {
            branchDialogFragment.dismiss();
        }
    }
}
