/*
 * Creates AnalyticalDataCollectorJobService and runs its job once. It checks that onStartJob
 * returns false, which under the JobService contract means no work continues after it returns, and
 * that a "reportSetEvent" line was logged under the analytics tag.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticalDataCollectorJobServiceTest {

    @Test
    public void dailyJobReportsTheSettingsEventAndEndsAtOnce() {
        AnalyticalDataCollectorJobService service =
                Robolectric.buildService(AnalyticalDataCollectorJobService.class).create().get();
        // Clears the logs captured so far, so only this job's lines are searched.
        ShadowLog.clear();
        // as `setprop log.tag.Launcher.Analytics DEBUG` does on a device
        ShadowLog.setLoggable("Launcher.Analytics", Log.DEBUG);
        assertFalse(service.onStartJob(null));
        // Only lines of the exact tag are searched, and it is enough for any one of them to start
        // with the prefix.
        assertTrue(ShadowLog.getLogsForTag("Launcher.Analytics").stream()
                .anyMatch(item -> item.msg.startsWith("reportSetEvent")));
    }
}
