/*
 * Starts the Branch search SDK and the cloud-config job, and runs the drawer-entry logic that
 * chooses between showing the Branch guide, hiding the drag guide and entering quick search. SDK
 * setup is gated on region and remote config: the configuration is built on the calling thread and
 * BranchSearch.init runs on a background handler, so callers return before the SDK exists. The
 * daily report held here is passed to the config job service during that init. One shared instance
 * is created lazily through getInstance.
 */
package com.mi.globallauncher.manager;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Log;

import com.mi.globallauncher.branchInterface.BranchInitInterface;
import com.mi.globallauncher.branchInterface.ICommercialInit;
import com.mi.globallauncher.branchInterface.PocoBranchInitInterface;
import com.mi.globallauncher.config.CommercialCloudConfigJobService;
import com.mi.globallauncher.poco.PocoBranchGuideCallBack;
import com.miui.home.launcher.common.BackgroundThread;
import com.mi.globallauncher.util.BranchSwitchController;
import com.mi.globallauncher.util.CommonUtilities;
import com.miui.privacy.track.SensorsAnalyticsCollector;

import io.branch.search.BranchConfiguration;
import io.branch.search.BranchSearch;

import miuix.os.Build;

class CommercialInit implements ICommercialInit {

    private static final String TAG = "CommercialInit";
    /**
     * Which key reaches both the SDK configuration and branchSearchIns depends only on the isPoco
     * argument.
     */
    private static final String branch_key_mi = "BRANCH_KEY_MI_PLACEHOLDER";
    private static final String branch_key_poco = "BRANCH_KEY_POCO_PLACEHOLDER";
    /**
     * Public and mutable; it is read inside the posted init task, so the value present when that
     * task runs is the one passed on.
     */
    public CommercialCloudConfigJobService.DailyAnalyticReport report;

    private static volatile CommercialInit instance = null;

    private CommercialInit() {
    }

    public static ICommercialInit getInstance() {
        if (instance == null) {
            synchronized (CommercialInit.class) {
                if (instance == null) {
                    instance = new CommercialInit();
                }
            }
        }
        return instance;
    }

    @Override
    public void initBranchSdk(boolean isPoco, boolean isIndiaRegion) {
        try {
            // No SDK instance is created when isIndiaRegion is false or remote config disables
            // Branch.
            boolean shouldInit = isIndiaRegion && BranchInterface.branchSearchIns().isBranchRemoteConfigEnabled();
            if (shouldInit) {
                if (BranchSearch.getInstance() == null) {
                    final BranchConfiguration configuration = new BranchConfiguration();
                    // The tracking status comes from the opt-in state at call time, before the
                    // task is posted.
                    configuration.trackingStatus(BranchInterface.branchSearchIns().branchOpenWithOptChange()? BranchConfiguration.BranchTrackingStatus.OPTED_IN : BranchConfiguration.BranchTrackingStatus.OPTED_OUT);

                    BackgroundThread.getHandler().post(() -> {
                        try {
                            // Checked again on the background thread because several calls can
                            // pass the outer check and post tasks before any init runs; only the
                            // first task initializes.
                            if (BranchSearch.getInstance()!= null){
                                return;
                            }
                            if (isPoco) {
                                configuration.setBranchKey(branch_key_poco);
                                BranchInterface.branchSearchIns().setBranchKey(branch_key_poco);
                            } else {
                                configuration.setBranchKey(branch_key_mi);
                                BranchInterface.branchSearchIns().setBranchKey(branch_key_mi);
                                // Only the non-isPoco path passes the daily report on.
                                CommercialCloudConfigJobService.setDailyReport(report);
                            }
                            BranchSearch.init(BranchImplement.getInstance().getApplication(), configuration);
                        } catch (Exception e) {
                            // Exceptions are logged and swallowed, so a failed init leaves
                            // getInstance null and a later drawer entry tries again.
                            Log.e(TAG, "CommercialInit: Branch init in background's exception is" + e.getMessage());
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "CommercialInit: Branch init " + e.getMessage());
        }
    }

    @Override
    public void initCloudConfigForMiuiHome(Context context) {
        if (!BranchSwitchController.isIndiaRegion()) {
            return;
        }
        // Schedules the config update job through the system JobScheduler; nothing is scheduled
        // outside the region check.
        CommercialCloudConfigJobService.setupUpdateService(
                context,
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
        );
    }

    @Override
    public void onTerminate() {
        if (!BranchSwitchController.isIndiaRegion()) {
            return;
        }
        // cancelSchedulerService repeats the same region check.
        cancelSchedulerService();
    }

    @Override
    public void cancelSchedulerService() {
        if (!BranchSwitchController.isIndiaRegion()) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) BranchImplement.getInstance().getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll cancels every job this app has scheduled, not only the config job.
        scheduler.cancelAll();
    }


    @Override
    public Context getContext() {
        return BranchImplement.getInstance().getApplication();
    }


    @Override
    public CommercialCloudConfigJobService.DailyAnalyticReport getReport() {
        return report;
    }


    @Override
    public void setReport(CommercialCloudConfigJobService.DailyAnalyticReport report) {
        this.report = report;
    }

    @Override
    public void initBranchOnScrollUpEnd(BranchInitInterface initInterface) {
        if (!BranchSwitchController.isIndiaRegion()) {
            return;
        }
        // A pending showed flag is consumed here: it is cleared and the show counter advanced,
        // which moves checkShowNewFeatureTimes on to its next waiting period.
        if (BranchInterface.getCommercialPref().isNewFeatureShowed()) {
            BranchInterface.getCommercialPref().setNewFeatureShowed(false);
            BranchInterface.getCommercialPref().updateShowNewFeatureCounts();
        }
        BranchInterface.getCommercialPref().setNewFeatureFirstShow(false);
        // The SDK is started lazily on drawer entry if the switch is on and no instance exists
        // yet.
        if (BranchSearch.getInstance() == null && BranchInterface.branchSearchIns().isBranchSwitchOn()) {
            initBranchSdk(CommonUtilities.isPocoLauncher(), BranchSwitchController.isIndiaRegion());
        }

        // The guide takes priority; when it is shown, drawer tracking and quick search are skipped
        // for this entry.
        if (Build.IS_INTERNATIONAL_BUILD &&
                BranchInterface.getCommercialPref().openDrawerByDefault() &&
                BranchInterface.getCommercialPref().isCloudConfigReceived() &&
                !BranchInterface.branchSearchIns().isBranchHasBeenOpened()) {
            initInterface.showBranchSearchGuideView();
        } else {
            if (BranchInterface.getCommercialPref().isChangeToDrawerForBranch() && initInterface.isBranchSearchGuideViewVisible() && !BranchInterface.branchSearchIns().isQuickSearchOpen()) {
                initInterface.handleDragAndHideAppsGuideViewAfterGuide();
            }
            SensorsAnalyticsCollector.trackEnterDrawer();
            // On the entry where the stored flag is still false, the flag is only set; quick
            // search is attempted from the next entry on.
            if (!BranchInterface.getCommercialPref().isFirstTimeEnterDrawer()) {
                BranchInterface.getCommercialPref().setFirstTimeEnterDrawer(true);
            } else {
                initInterface.enterQuickSearchIfNeeded();
            }
        }
    }

    @Override
    public void initPocoBranchOnScrollUpEnd(PocoBranchInitInterface initInterface, Activity activity, boolean isNightMode) {
        SensorsAnalyticsCollector.trackEnterDrawer();
        // When the guide is shown, neither SDK init nor quick search happens now; its dismissal is
        // only forwarded to initInterface.
        final boolean showSearchGuide = BranchInterface.getPocoBranchSearchManager().needToShowBranchSearchGuideForUsers(activity);
        if (showSearchGuide) {
            BranchInterface.getPocoBranchSearchManager().showPocoBranchSearchGuideView(activity, isNightMode, new PocoBranchGuideCallBack() {
                @Override
                public void onDialogDismiss() {
                    initInterface.onDialogDismiss();
                }
            });
        } else {
            if (BranchSearch.getInstance() == null && BranchInterface.branchSearchIns().isBranchSwitchOn()) {
                initBranchSdk(CommonUtilities.isPocoLauncher(), BranchSwitchController.isIndiaRegion());
            }
            // Quick search depends on its own switch, regardless of whether the SDK init above
            // ran.
            if (BranchInterface.branchSearchIns().isQuickSearchSwitchOn()) {
                initInterface.callEnterQuickSearchIfNeeded();
            }
        }
    }

}
