package com.miui.home.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.recents.settings.GestureTutorialProvisionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class RecentsScreensTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }


    @Test
    public void recentsActivityShowsItsContainerAndRegistersItself() {
        // Recents is started from the running home screen, which sets up the device grid.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        LauncherStartTest.startLauncher();
        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recents_container).getVisibility());
        assertSame(activity, RecentsActivityTracker.getCurrentActivity());
    }

    @Test
    public void gestureTutorialProvisionStepEndsOkOnConfirm() throws Exception {
        GestureTutorialProvisionActivity activity =
                Robolectric.buildActivity(GestureTutorialProvisionActivity.class).setup().get();
        Field confirm = miuix.provision.ProvisionBaseActivity.class.getDeclaredField("mConfirmButton");
        confirm.setAccessible(true);
        ((Button) confirm.get(activity)).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
