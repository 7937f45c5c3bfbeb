/*
 * Watches app opens for a burst of quick launches and switches between mode 2 and mode 1 by
 * sending broadcasts. In mode 2 a burst sends the evaluation action, sets mode 1 and schedules the
 * temperature-control action 5000 ms later, which restores mode 2. In any other mode each open
 * pushes that scheduled return back by another 5000 ms. Screen off clears the history and sets
 * mode 2 without a broadcast; a return that is already scheduled still runs.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppUsageMonitor {
    private int currentMode = 2;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable temperatureControlRunnable = this::triggerTemperatureControlMode;

    private List<Long> openTimestamps = new ArrayList<>();

    private Context context;

    public AppUsageMonitor(Context context) {
        this.context = context;
    }

    public void onAppOpened() {
        Log.d("AppUsageMonitor", "onAppOpened currentMode=" + currentMode);

        if (currentMode == 2) {
            long currentTime = System.currentTimeMillis();
            openTimestamps.add(currentTime);
            // Keeps only opens from the last 11 seconds; at time 20000 an entry from 8500 is
            // dropped and one from 9000 stays.
            openTimestamps.removeIf(control -> currentTime - control > 11 * 1000);
            Log.d("AppUsageMonitor", "    times=" + openTimestamps);
            if (openTimestamps.size() >= 8) {
                boolean all = true;
                // With at least eight entries, i runs from the newest down over seven gaps, so i -
                // 1 never goes below zero. Opens at 0, 1000, ..., 7000 ms give seven gaps of 1000,
                // so the mode switches; a single gap of 1600 stops it.
                for (int i = openTimestamps.size() - 1; i >= openTimestamps.size() - 7; i--) {
                    long delta = openTimestamps.get(i) - openTimestamps.get(i - 1);
                    if (delta > 1500) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    triggerEvaluationMode();
                    // Clearing the history means the next burst has to be counted from scratch.
                    openTimestamps.clear();
                    handler.removeCallbacks(temperatureControlRunnable);
                    handler.postDelayed(temperatureControlRunnable, 5000);
                }
            }
        } else {
            handler.removeCallbacks(temperatureControlRunnable);
            handler.postDelayed(temperatureControlRunnable, 5000);
        }
    }

    public void onScreenOff() {
        Log.d("AppUsageMonitor", "Screen off");
        openTimestamps.clear();
        setCurrentMode(2);
    }

    private void triggerEvaluationMode() {
        AnalyticalDataCollectorForRecents.sendEnterDesktopInterruptionEvent();
        Intent intent = new Intent("com.miui.home.launcher.ACTION_EVALUATION_MODE");
        context.sendBroadcast(intent);
        setCurrentMode(1);
    }

    private void triggerTemperatureControlMode() {
        AnalyticalDataCollectorForRecents.sendExitDesktopInterruptionEvent();
        Intent intent = new Intent("com.miui.home.launcher.ACTION_TEMPERATURE_CONTROL_MODE");
        context.sendBroadcast(intent);
        setCurrentMode(2);
    }

    public void setCurrentMode(int mode) {
        Log.d("AppUsageMonitor", "setCurrentMode currentMode=" + mode);
        currentMode = mode;
    }
}
