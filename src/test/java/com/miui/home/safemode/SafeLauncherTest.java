/*
 * One test opens the safe-mode launcher, lets its receivers register, sends the exit broadcast
 * limited to the app's own package, and checks that the activity finishes.
 */
package com.miui.home.safemode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeLauncherTest {

    @Test
    public void safeLauncherClosesWhenSafeModeIsLeft() {
        SafeLauncher activity = Robolectric.buildActivity(SafeLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // its receivers register once the main thread is idle
        assertFalse(activity.isFinishing());
        // setPackage limits delivery to this package's receivers; the next idle delivers the
        // broadcast on the main looper.
        activity.getApplicationContext().sendBroadcast(
                new Intent("com.miui.home.safemode.exit_safeMode").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
