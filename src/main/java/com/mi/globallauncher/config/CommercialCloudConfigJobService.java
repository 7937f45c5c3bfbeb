package com.mi.globallauncher.config;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

/**
 * Job that refreshes the commercial cloud config once a day and tells the registered callback
 * whether fresh values arrived.
 */
public class CommercialCloudConfigJobService extends JobService {
    private static final String TAG = "CommercialCloudConfig";
    public static final int JOB_ID = 101;
    public static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;

    /** Told of the outcome of a config refresh. */
    public interface ConfigCallback {
        void onConfigSucceed();

        void onConfigFailed();
    }

    /** Receives the daily analytics of the search features when a refresh runs. */
    public interface DailyAnalyticReport {
        void report();
    }

    private static ConfigCallback sConfigCallback;
    private static DailyAnalyticReport sDailyReport;

    public static void setConfigCallback(ConfigCallback callback) {
        sConfigCallback = callback;
    }

    public static void setDailyReport(DailyAnalyticReport report) {
        sDailyReport = report;
    }

    /**
     * Schedules the daily refresh where this service is declared and enabled, and runs the first
     * refresh at once.
     */
    public static void setupUpdateService(Context context, JobScheduler scheduler) {
        ComponentName component = new ComponentName(context, CommercialCloudConfigJobService.class);
        ServiceInfo info = null;
        try {
            info = context.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "service not declared, no daily refresh");
        }
        if (info != null && info.isEnabled() && scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(JOB_ID, component)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(UPDATE_INTERVAL)
                    .build());
        }
        refresh();
    }

    private static void refresh() {
        if (sDailyReport != null) {
            sDailyReport.report();
        }
        boolean fetched = CommercialRemoteConfig.mInstance.fetchRemoteConfig();
        ConfigCallback callback = sConfigCallback;
        if (callback != null) {
            if (fetched) {
                callback.onConfigSucceed();
            } else {
                callback.onConfigFailed();
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        refresh();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
