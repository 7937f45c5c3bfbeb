package com.mi.globallauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DailyJobServiceTest {

    @Test
    public void runningJobFetchesTheRemoteConfigWhenTheSystemStopsIt() {
        DailyJobService service = Robolectric.buildService(DailyJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        assertFalse(shadowOf(service).getIsJobFinished());
        ShadowLog.clear();
        assertFalse(service.onStopJob(null));
        assertEquals(1, ShadowLog.getLogsForTag("CommercialRemoteConfig").size());
    }
}
