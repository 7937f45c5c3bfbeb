/*
 * Single-method callback interface that receives an Alarm through onAlarm.
 */
package com.miui.home.recents.util;

public interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
