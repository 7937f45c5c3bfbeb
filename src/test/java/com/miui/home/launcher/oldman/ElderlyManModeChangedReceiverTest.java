/*
 * Calls the receiver directly with status false and a saved home component in the preferences. It
 * checks that the receiver removes the saved preference and starts the home intent.
 */
package com.miui.home.launcher.oldman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.home.common.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElderlyManModeChangedReceiverTest {

    @Test
    public void leavingElderlyModeRestoresTheSavedHomeAndGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Stands for the home component saved when elderly mode was turned on.
        PreferenceUtils.putString(app, "default_home_before_elderly_man",
                "com.miui.home/com.miui.home.launcher.Launcher");

        // The extra is false, so the receiver takes the leaving path.
        new ElderlyManModeChangedReceiver().onReceive(app, new Intent().putExtra("status", false));

        // The preference is removed once it has been used.
        assertFalse(PreferenceUtils.contains(app, "default_home_before_elderly_man"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
