/*
 * Runs a periodic job that asks the shared remote-config instance to fetch. setupUpdateService
 * schedules the job once a day on any network, but only when this service is declared and enabled
 * in the package. cancelUpdateService removes the job by the same fixed id.
 */
package com.mi.globallauncher;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.mi.globallauncher.config.CommercialRemoteConfig;
import com.mi.globallauncher.util.CommercialLogger;

public class DailyJobService extends JobService {
    public static final int JOB_SCHEDULER_UPDATE_ID = 100;
    /**
     * 24*60*60*1000 = 86,400,000 ms is one day, which fits in an int before it is widened to long.
     */
    public static final long JOB_SCHEDULER_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
    private static final String TAG = "AppCategoryInfoUpdate";

    /**
     * Starts the config fetch and returns false, so the job finishes at once.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        CommercialRemoteConfig.mInstance.fetchRemoteConfig();
        return false;
    }

    /**
     * Starts the fetch again; returning false asks the scheduler not to retry this run, while the
     * periodic schedule itself continues.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        CommercialRemoteConfig.mInstance.fetchRemoteConfig();
        return false;
    }

    /**
     * A failed lookup, such as an undeclared component, is logged and treated like a disabled
     * service, so nothing is scheduled. Scheduling again with the same id replaces the existing
     * job instead of adding a second one.
     */
    public static void setupUpdateService(Context context, JobScheduler scheduler) {
        ComponentName componentName = new ComponentName(context, DailyJobService.class);
        ServiceInfo serviceInfo = null;
        try {
            serviceInfo = context.getPackageManager()
                    .getServiceInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serviceInfo == null || !serviceInfo.isEnabled()) {
            return;
        }
        JobInfo jobInfo = new JobInfo.Builder(JOB_SCHEDULER_UPDATE_ID, componentName)
                .setPeriodic(JOB_SCHEDULER_UPDATE_INTERVAL)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        scheduler.schedule(jobInfo);
    }

    /**
     * Cancels by the fixed id, which does nothing if no such job is pending.
     */
    public static void cancelUpdateService(JobScheduler scheduler) {
        scheduler.cancel(JOB_SCHEDULER_UPDATE_ID);
        CommercialLogger.d(TAG, "update service canceled");
    }
}
