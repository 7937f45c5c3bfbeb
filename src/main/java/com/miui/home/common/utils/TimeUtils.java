/*
 * Both methods use a calendar in the default time zone, so "today" means the local day.
 */
package com.miui.home.common.utils;

import java.util.Calendar;

/**
 * Day boundaries in local time.
 */
public class TimeUtils {
    /** The start of today, in milliseconds. */
    public static long getTodayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isTimeInCurrentDay(long time) {
        long start = getTodayTime();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(start);
        // Adding one calendar day, rather than a fixed count of milliseconds, keeps the end
        // correct on days that daylight saving lengthens or shortens. The range includes its start
        // and excludes its end.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return time >= start && time < end.getTimeInMillis();
    }
}
