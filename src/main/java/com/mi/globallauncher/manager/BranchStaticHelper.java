/*
 * Decides whether a "new feature" tag should be shown, using persisted preference flags, a show
 * counter and a timestamp, and resets those values when the drawer mode is changed by cloud
 * config. The counter check has a side effect: once its waiting period has passed it sets the
 * showed flag, and later calls take that flag as an immediate yes.
 */
package com.mi.globallauncher.manager;

import com.mi.globallauncher.branchInterface.IBranchStaticInterface;

class BranchStaticHelper implements IBranchStaticInterface {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile BranchStaticHelper instance = null;

    private BranchStaticHelper() {}

    public static IBranchStaticInterface getInstance() {
        if (instance == null) {
            synchronized (BranchStaticHelper.class) {
                if (instance == null) {
                    instance = new BranchStaticHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean showNewFeatureTag() {
        // Checks run in priority order: the first-show flag wins, a Branch that has been opened
        // suppresses the tag, and otherwise the tag is considered only when the drawer opens by
        // default and Branch is not open.
        if (BranchInterface.getCommercialPref().isNewFeatureFirstShow()) {
            return true;
        }
        if (BranchInterface.getCommercialPref().isBranchHasBeenOpened()) {
            return false;
        }
        if (BranchInterface.getCommercialPref().openDrawerByDefault()
                && !BranchInterface.branchSearchIns().isBranchOpen()) {
            if (BranchInterface.getCommercialPref().isNewFeatureShowed()) {
                return true;
            }
            return BranchStaticHelper.checkShowNewFeatureTimes();
        }
        return false;
    }

    /**
     * A counter of 0 shows at once; 1 needs 259200000 ms (three days) since the stored time and 2
     * needs 604800000 ms (seven days); any other count, including a negative one, returns false.
     * Example: count 1 with the last show two days ago returns false and changes no flags.
     */
    private static boolean checkShowNewFeatureTimes() {
        int counts = BranchInterface.getCommercialPref().getShowNewFeatureCounts();
        if (counts == 0) {
            return true;
        }
        if (counts == 1) {
            boolean needUpdate = true;
            if (System.currentTimeMillis() - BranchInterface.getCommercialPref().getShowNewFeatureTime() < 259200000L) {
                needUpdate = false;
            }
            if (needUpdate) {
                BranchInterface.getCommercialPref().setNewFeatureShowed(true);
            }
            return needUpdate;
        }
        if (counts == 2) {
            boolean needUpdate = true;
            if (System.currentTimeMillis() - BranchInterface.getCommercialPref().getShowNewFeatureTime() < 604800000L) {
                needUpdate = false;
            }
            if (needUpdate) {
                BranchInterface.getCommercialPref().setNewFeatureShowed(true);
            }
            return needUpdate;
        }
        return false;
    }

    @Override
    public void updateDrawerModeForCloudConfig() {
        BranchInterface.getCommercialPref().setChangeToDrawerForBranch();
        BranchInterface.getCommercialPref().setUpdateDrawerModeForCloudConfig(true);
        // With the switch on, the tag flags are cleared. With it off, the counter and time are
        // reset and first-show is set, so the next showNewFeatureTag returns true at its first
        // check.
        if (BranchInterface.branchSearchIns().isBranchSwitchOn()) {
            BranchInterface.getCommercialPref().setNewFeatureShowed(false);
            BranchInterface.getCommercialPref().setNewFeatureFirstShow(false);
        } else {
            BranchInterface.getCommercialPref().setNewFeatureShowed(true);
            BranchInterface.getCommercialPref().resetShowNewFeatureCounts();
            BranchInterface.getCommercialPref().resetShowNewFeatureTime();
            BranchInterface.getCommercialPref().setNewFeatureFirstShow(true);
        }
    }
}
