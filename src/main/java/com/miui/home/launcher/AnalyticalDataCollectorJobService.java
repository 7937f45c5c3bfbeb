package com.miui.home.launcher;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The daily job that reports the launcher's settings to the analytics collector.
 */
public class AnalyticalDataCollectorJobService extends JobService {
    /** Reports at once; nothing is left running, so the job is done when this returns. */
    @Override
    public boolean onStartJob(JobParameters params) {
        AnalyticalDataCollector.reportSetEvent(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
