/*
 * Checks that a boot-completed broadcast makes the app schedule a repeating wall-clock alarm, once
 * every 24 hours, whose pending intent starts GrayVersionCheckerService.
 */
package com.miui.mihome.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {

    @Test
    public void bootSchedulesTheDailyVersionCheck() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers broadcasts on the main looper, so it must be idled before the
        // receiver has run and the alarm exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC counts in wall-clock time and does not wake a sleeping device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day between runs.
        assertEquals(24L * 60 * 60 * 1000, alarm.getIntervalMs());
        // The pending intent's saved intent names the component the alarm will start.
        assertEquals(GrayVersionCheckerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
