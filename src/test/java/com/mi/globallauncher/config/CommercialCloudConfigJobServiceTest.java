/*
 * Tests that running the cloud config job service's job reports its outcome through the static
 * ConfigCallback, and that with no server answering only onConfigFailed fires.
 */
package com.mi.globallauncher.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommercialCloudConfigJobServiceTest {

    @After
    public void tearDown() {
        // The callback is static, so it is reset after each test to keep it from reaching later
        // tests.
        CommercialCloudConfigJobService.setConfigCallback(null);
    }

    @Test
    public void dailyJobRefreshesTheConfigAndReportsThatNoServerAnswered() {
        // Each callback method appends its own name, so the list shows which methods fired and how
        // often; List.of("failed") means exactly one failure and no success.
        List<String> outcome = new ArrayList<>();
        CommercialCloudConfigJobService.setConfigCallback(new CommercialCloudConfigJobService.ConfigCallback() {
            @Override
            public void onConfigSucceed() {
                outcome.add("succeed");
            }

            @Override
            public void onConfigFailed() {
                outcome.add("failed");
            }
        });

        Robolectric.buildService(CommercialCloudConfigJobService.class).create().get().onStartJob(null);

        assertEquals(List.of("failed"), outcome);
    }
}
