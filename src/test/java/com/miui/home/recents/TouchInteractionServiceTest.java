/*
 * Checks under Robolectric that the touch interaction service has no overview command helper while
 * the user is locked, and has one after the user unlocks and the unlock broadcast is delivered.
 */
package com.miui.home.recents;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchInteractionServiceTest {

    @Test
    public void overviewIsSetUpOnceTheUserUnlocks() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        TouchInteractionService service = Robolectric.buildService(TouchInteractionService.class).create().get();
        assertNull(service.getOverviewCommandHelper());

        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        // Runs pending main-looper work, including delivery of the unlock broadcast, before the
        // second check.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(service.getOverviewCommandHelper());
    }
}
