/*
 * Schedules and runs a persisted background job that drives a bundle update through the SDK's raw
 * SQL handler. Static helpers build and schedule the job under one fixed job id, and two static
 * flags, `running` and `scheduled`, keep callers from starting or queueing duplicates. When the
 * scheduler starts the job, `onStartJob` checks for the SDK, the update policy, embedded mode and
 * configuration readiness; it waits and retries when the configuration is missing. `startJob` then
 * registers the service as the raw SQL listener, and `onBundleUpdateComplete` finishes the job,
 * clears both flags and records success with the update policy.
 */
package io.branch.search.internal.rawsqlite;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import io.branch.search.BranchConfiguration;
import io.branch.search.ConfigurationListener;
import io.branch.search.JobChecks;
import io.branch.search.SearchSdk;
import io.branch.search.UpdatePolicy;
import io.branch.search.internal.shared.IBranchOnRawSQLEvents;

import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class BundleUpdateService extends JobService implements IBranchOnRawSQLEvents {

    /**
     * Skips scheduling while a job runs. `getAndSet` lets only one caller schedule until the flag
     * is cleared, and `force` replaces any pending job so it runs immediately.
     */
    public static void scheduleIfNeeded(SearchSdk sdk) {
        if (running.get()) return;
        if (!scheduled.getAndSet(true)) {
            schedule(sdk, 0, 0, true);
        }
    }

    /**
     * A fixed id, so scheduling again replaces the pending job instead of adding another one.
     */
    private static final int JOB_ID = 36310786;
    // Set while a bundle update job is running, so a second start is refused.
    public static final AtomicBoolean running = new AtomicBoolean(false);
    // Set while a job without deadline delay is scheduled.
    public static final AtomicBoolean scheduled = new AtomicBoolean(false);
    public JobParameters jobParams;

    /**
     * Returns null when no job with this id is pending or the scheduler is unavailable.
     */
    public static JobInfo getPendingJobInfo(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return null;
        return scheduler.getPendingJob(JOB_ID);
    }

    public static JobInfo buildJobInfo(SearchSdk sdk, long minLatencyMillis, long deadlineMillis) {
        ComponentName serviceName = new ComponentName(sdk.getContext(), BundleUpdateService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceName);

        // The minimum latency and the deadline. With 0 and 0 the job runs immediately.
        builder.setMinimumLatency(minLatencyMillis);

        // A deadline lets the job run even when its other constraints, such as the battery
        // condition, are not yet met.
        builder.setOverrideDeadline(deadlineMillis);

        // Job should survive reboot. Requires RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);

        // Wait for battery level to be okay.
        builder.setRequiresBatteryNotLow(true);

        // Wait for exponential backoff before retrying a run.
        builder.setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_EXPONENTIAL);

        return builder.build();
    }

    /**
     * Without `force`, an already pending job is left as is.
     */
    public static void schedule(SearchSdk sdk, long minLatencyMillis, long deadlineMillis, boolean force) {
        if (!isScheduled(sdk.getContext()) || force) {
            JobScheduler scheduler = sdk.getContext().getSystemService(JobScheduler.class);
            if (scheduler == null) {
                sdk.logError("SQLUpdaterService.schedule", "jobScheduler is null?! (should never happen)");
                return;
            }
            // Only zero-deadline jobs mark the flag. For example, `schedule(sdk, 60000, 3600000,
            // false)` leaves `scheduled` false, so `scheduleIfNeeded` can still force an immediate
            // job.
            scheduled.set(deadlineMillis == 0);
            JobInfo info = buildJobInfo(sdk, minLatencyMillis, deadlineMillis);
            scheduler.schedule(info);
        }
    }

    /**
     * Returns `startJob`'s result, which is false when another update is already running.
     */
    public static boolean resumeJob(BundleUpdateService service, SearchSdk sdk, JobParameters params) {
        return service.startJob(sdk, params);
    }

    public static boolean isScheduled(Context context) {
        return getPendingJobInfo(context) != null;
    }

    /* ACTUAL JOB */

    public final void runAfterDelay(final SearchSdk sdk, final JobParameters params, int ms) {
        // Cancel our config listener.
        sdk.getConfiguration().removeConfigurationListener(configListener);

        // Retry after a delay given by the ms parameter.
        Handler handler = new Handler();
        // The `Handler` uses the looper of the thread that calls `runAfterDelay`. After `ms`
        // milliseconds the job start is attempted again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeJob(BundleUpdateService.this, sdk, params);
            }
        }, ms);
    }

    public ConfigurationListener configListener = null;

    /**
     * Stores the listener in `configListener` so that `runAfterDelay` can remove it later.
     */
    public final void waitForConfig(final SearchSdk sdk, final JobParameters params, BranchConfiguration config) {
        configListener = new ConfigurationListener() {
            @Override
            public void onConfigurationReady(BranchConfiguration configuration) {
                resumeJob(BundleUpdateService.this, sdk, params);
            }
        };
        config.addConfigurationListener(configListener);
    }

    // Starts the bundle update, unless one is already running.
    public final boolean startJob(SearchSdk sdk, JobParameters params) {
        // `jobParams` is stored before the listener is registered, so a completion callback can
        // finish this job.
        if (!running.get()) {
            running.set(true);
            jobParams = params;
            sdk.getLocalInterface().setRawSqlListener(this);
            // Returning true tells the scheduler that work continues until `jobFinished` is called
            // from `onBundleUpdateComplete`.
            return true;
        } else {
            sdk.logError("SQLUpdaterService.doStartJob", "attempted to start bundle download job, while the last one hasn't completed yet.");
            return false;
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Returning false ends the job with no further work.
        if (JobChecks.shouldSkip(params)) return false;
        Objects.toString(Calendar.getInstance().getTime());
        SearchSdk sdk = SearchSdk.getInstance();

        // No SDK instance: finish the job and ask for a reschedule.
        if (sdk == null) {
            // Asks the scheduler to reschedule the job under its backoff policy.
            jobFinished(params, true);
            return true;
        }

        // When the policy forbids an update, the job ends without rescheduling.
        if (!UpdatePolicy.get(sdk.getContext()).isUpdateAllowed()) return false;

        if (sdk.getConfiguration().isEmbedded()) return false;

        // No configuration yet: wait for it, and also retry after a delay.
        BranchConfiguration config = sdk.getConfiguration();
        if (config.getServerConfig() == null) {
            waitForConfig(sdk, params, config);
            runAfterDelay(sdk, params, 5000);
            return true;
        }

        return startJob(sdk, params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Objects.toString(params);
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }

    @Override
    public void onBundleUpdateInit() {
        // do nothing
    }

    @Override
    public void onBundleUpdateComplete(boolean success) {
        // A failed update asks for a reschedule under the exponential backoff. A successful one
        // does not.
        jobFinished(jobParams, !success);
        running.set(false);
        // Clearing both flags lets the next `scheduleIfNeeded` schedule a fresh job.
        scheduled.set(false);
        if (success && SearchSdk.getInstance() != null) {
            UpdatePolicy.get(SearchSdk.getInstance().getContext()).onUpdateSucceeded();
        }
    }
}
