/*
 * Starts and stops the commercial features. It initialises the branch SDK from the
 * wallpaper-privacy and agreed-terms flags, runs branch setup when a scroll-up ends, holds a
 * DailyAnalyticReport through setReport and getReport, and offers onTerminate and
 * cancelSchedulerService for teardown.
 */
package com.mi.globallauncher.branchInterface;

import android.app.Activity;
import android.content.Context;

import com.mi.globallauncher.config.CommercialCloudConfigJobService;

public interface ICommercialInit {

    void initBranchSdk(boolean hasWallpaperPrivacy, boolean hasAgreedTerms);

    void initBranchOnScrollUpEnd(BranchInitInterface branchInitInterface);

    void initPocoBranchOnScrollUpEnd(PocoBranchInitInterface pocoBranchInitInterface, Activity activity,
                                     boolean hasWallpaperPrivacy);

    void onTerminate();

    void setReport(CommercialCloudConfigJobService.DailyAnalyticReport report);

    CommercialCloudConfigJobService.DailyAnalyticReport getReport();
    
    Context getContext();

    void cancelSchedulerService();

    void initCloudConfigForMiuiHome(Context context);
}
