/*
 * Runs three Branch search job services under Robolectric, each with a fresh SDK instance. A ping
 * that reaches no server must finish and ask to be rescheduled. A scheduled query run must finish
 * without a reschedule. A bundle update must stay open until five seconds of main-looper time
 * pass, then finish, ask for a retry and clear its running flag. setUp creates the BranchSearch2
 * instance and tearDown nulls its static field, so no test sees another's instance.
 */
package io.branch.search.internal.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.os.Looper;
import android.os.PersistableBundle;

import io.branch.search.BranchConfiguration;
import io.branch.search.BranchSearch2;
import io.branch.search.internal.rawsqlite.BundleUpdateService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BranchSearchJobsTest {

    @Before
    public void setUp() {
        // as CommercialInit.initBranchSdk does in the India region
        BranchSearch2.initialize(RuntimeEnvironment.getApplication(), new BranchConfiguration());
    }

    @After
    public void tearDown() {
        // the SDK instance is process-wide; later tests start without one, as the app does
        ReflectionHelpers.setStaticField(BranchSearch2.class, "sInstance", null);
    }

    /**
     * Builds JobParameters through its full constructor, setting only the job id and the extras;
     * every other argument is null, zero or false.
     */
    private static JobParameters params(int jobId, PersistableBundle extras) {
        return new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
    }

    /**
     * Polls at most 100 times with a 50 ms sleep each, about five seconds. Each pass idles the
     * main looper so that work posted back from background threads runs. On timeout it returns
     * quietly and leaves the failure to the caller's assertions.
     */
    private static void waitFinished(ShadowJobService job) throws InterruptedException {
        for (int i = 0; i < 100 && !job.getIsJobFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pingThatReachesNoServerIsRescheduled() throws InterruptedException {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(PingService.KEY_PING_PARAMS, "{\"event\":\"open\"}");
        PingService service = Robolectric.buildService(PingService.class).create().get();
        // A true return from onStartJob means the work goes on after this call, and the service
        // will report jobFinished itself.
        assertTrue(service.onStartJob(params(1, extras)));
        waitFinished(shadowOf(service));
        // The log line shows the ping was actually tried through PingRepository.ping before it
        // failed.
        assertTrue(ShadowLog.getLogsForTag("BranchSearch").stream()
                .anyMatch(item -> item.msg.startsWith("PingRepository.ping")));
        assertTrue(shadowOf(service).getIsJobFinished());
        // A reschedule request here means jobFinished was called with true.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void scheduledQueriesRunOnceAndAreNotRetried() throws InterruptedException {
        BranchSearch2.optInToTracking();
        ScheduledQueryService service = Robolectric.buildService(ScheduledQueryService.class).create().get();
        assertTrue(service.onStartJob(params(2, new PersistableBundle())));
        waitFinished(shadowOf(service));
        // The log line shows the query runner was reached.
        assertTrue(ShadowLog.getLogsForTag("BranchSearch").stream()
                .anyMatch(item -> item.msg.startsWith("QueryRunner.run")));
        assertTrue(shadowOf(service).getIsJobFinished());
        // A false here means jobFinished was called with false, so the query job is not run again.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void bundleUpdateWaitsForConfigThenFailsAndAsksForRetry() {
        BundleUpdateService service = Robolectric.buildService(BundleUpdateService.class).create().get();
        assertTrue(service.onStartJob(params(36310786, new PersistableBundle())));
        // Right after onStartJob the job is still open, because nothing has run on the paused main
        // looper yet.
        assertFalse(shadowOf(service).getIsJobFinished());
        // idleFor moves the main-looper clock ahead by five seconds and runs the messages that
        // fall due in that span. In that span the wait ends and the job reports failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        // The service's static running flag must be false again once the job has ended.
        assertFalse(BundleUpdateService.running.get());
    }
}
