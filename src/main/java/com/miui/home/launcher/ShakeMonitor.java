package com.miui.home.launcher;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;

import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;

import java.util.Collections;
import java.util.List;

/**
 * Listens to the accelerometer while the workspace is being edited and its cells are not locked;
 * a shake moves the icons of the current screen up into the free cells.
 */
public class ShakeMonitor implements SensorEventListener, EventBusHandlerHolder {
    /** Acceleration beyond gravity, in m/s^2, that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 12f;
    private static final long MIN_SHAKE_INTERVAL = 1000;

    private final BaseLauncher mLauncher;
    private final SensorManager mSensorManager;
    private boolean mMonitoring;
    private long mLastShakeTime;

    public ShakeMonitor(BaseLauncher launcher) {
        mLauncher = launcher;
        mSensorManager = (SensorManager) launcher.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts listening when editing with unlocked cells; events come on the handler, or the main thread when null. */
    public void startMonitorIfNeed(Handler handler) {
        if (mMonitoring || mSensorManager == null || !mLauncher.isInEditing() || LauncherUtilities.isScreenCellsLocked()) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mMonitoring = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI, handler);
        }
    }

    public void stopMonitorIfNeed() {
        if (mMonitoring) {
            mSensorManager.unregisterListener(this);
            mMonitoring = false;
        }
    }

    public void onEditModeStateChanged() {
        if (mLauncher.isInEditing()) {
            startMonitorIfNeed(null);
        } else {
            stopMonitorIfNeed();
        }
    }

    public void onLockScreenSwitchChanged() {
        stopMonitorIfNeed();
        startMonitorIfNeed(null);
    }

    /** The launcher tells the monitor of edit-state changes directly, not over the event bus. */
    @Override
    public List<Object> getEventBusHandlers() {
        return Collections.emptyList();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.uptimeMillis();
        if (acceleration > SHAKE_THRESHOLD && now - mLastShakeTime > MIN_SHAKE_INTERVAL) {
            mLastShakeTime = now;
            if (mLauncher.isCurrentScreenNeedAlignIconsToTop()) {
                mLauncher.autoFillCurrentScreen();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
