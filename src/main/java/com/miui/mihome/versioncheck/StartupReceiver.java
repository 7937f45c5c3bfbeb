/*
 * On the broadcast it receives, registers a repeating alarm that starts GrayVersionCheckerService
 * about once a day from 10:30 local time.
 */
package com.miui.mihome.versioncheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.mihome.CallerInfo;
import com.miui.mihome.Logger;

import java.util.Calendar;

public class StartupReceiver extends BroadcastReceiver {

    private void scheduleUpdateCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 从早上10点半开始，
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep their current values; if 10:30 has already passed today
        // the first trigger lies in the past, and the alarm manager fires it right away.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);

        // 一天一次
        long intervalMillis = 24 * 60 * 60 * 1000;

        Intent alarmIntent = new Intent(context, GrayVersionCheckerService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The interval is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; RTC does not
        // wake the device, and an inexact alarm may drift from 10:30.
        am.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), intervalMillis, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.debug(CallerInfo.method());
        scheduleUpdateCheck(context);
    }

}
