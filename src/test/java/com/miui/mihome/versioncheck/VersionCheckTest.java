/*
 * Two Robolectric checks of the gray version checker. The first sends a connectivity-change
 * broadcast, and GrayVersionCheckerService must be started. The second runs the service's handler
 * directly, and today's date must then be stored as the last check date in UpdatePreferences.
 */
package com.miui.mihome.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.home.config.UpdatePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void connectivityChangeStartsTheVersionChecker() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Without idling the main looper the broadcast is still queued, and no service would have
        // been started yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GrayVersionCheckerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void versionCheckerRecordsTodayAsLastCheckDate() {
        Application app = RuntimeEnvironment.getApplication();
        GrayVersionCheckerService service = Robolectric.buildService(GrayVersionCheckerService.class).create().get();

        // The handler is called directly on the test thread, so the preference is written before
        // the assertion reads it.
        service.onHandleIntent(new Intent(app, GrayVersionCheckerService.class));

        // The expected date is built by the service's own formatDate with the same yyyy-MM-dd
        // pattern, so both sides match in form.
        assertEquals(GrayVersionCheckerService.formatDate("yyyy-MM-dd"), UpdatePreferences.getLastCheckDate(app));
    }
}
