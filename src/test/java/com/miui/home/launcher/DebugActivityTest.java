package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void fpsButtonStartsTheReporter() {
        DebugActivity.sIsReporterOn = false;
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        activity.findViewById(R.id.fps_reporter).performClick();
        assertEquals("start fps reporter", ShadowToast.getTextOfLatestToast());
        assertTrue(DebugActivity.sIsReporterOn);
    }
}
