/*
 * Checks that the daily job service's onStartJob returns false and writes exactly one log entry
 * under the CommercialRemoteConfig tag.
 */
package com.mi.globallauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DailyJobServiceTest {

    @Test
    public void startedJobFetchesTheRemoteConfigAndFinishes() {
        DailyJobService service = Robolectric.buildService(DailyJobService.class).create().get();
        // Clearing the log after create keeps only the entries written by onStartJob in the count.
        ShadowLog.clear();
        assertFalse(service.onStartJob(null));
        assertEquals(1, ShadowLog.getLogsForTag("CommercialRemoteConfig").size());
    }
}
