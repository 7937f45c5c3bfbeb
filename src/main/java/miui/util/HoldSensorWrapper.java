/*
 * Wraps a hold sensor and passes its readings to registered listeners as EVENT_* codes. The
 * SensorManager registration follows the listener list, and all of it runs under the list's lock:
 * the first registerListener call registers the sensor listener, and removing the last listener
 * unregisters it. Each sensor event maps its first value to a status code, which goes to every
 * listener registered at that moment.
 */
package miui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Slog;

import java.util.ArrayList;
import java.util.List;

public class HoldSensorWrapper {
    private static final String TAG = "HoldSensorWrapper";

    private static final int VENUS_SENSOR_ID = 33171066;
    private static final int CMI_SENSOR_ID = 33171065;

    public static final int NO_HOLD_SENSOR = -1;
    public static final int EVENT_NO_HOLD = 0;
    public static final int EVENT_TOP_HOLD = 1;
    public static final int EVENT_BOTTOM_HOLD = 2;
    public static final int EVENT_FULL_HOLD = 3;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private final List<HoldSensorChangeListener> mHoldSensorChangeListeners = new ArrayList<>();
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values.length == 0) {
                return;
            }

            // Values are compared exactly: 3.0 gives EVENT_FULL_HOLD (3), 2.0 gives EVENT_TOP_HOLD
            // (1) and 1.0 gives EVENT_BOTTOM_HOLD (2). Any other value, such as 0.0 or 2.5, stays
            // EVENT_NO_HOLD (0).
            int status = 0;
            if (Float.compare(event.values[0], 3.0f) == 0) {
                status = EVENT_FULL_HOLD;
            } else if (Float.compare(event.values[0], 2.0f) == 0) {
                status = EVENT_TOP_HOLD;
            } else if (Float.compare(event.values[0], 1.0f) == 0) {
                status = EVENT_BOTTOM_HOLD;
            }
            notifyListeners(status);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface HoldSensorChangeListener {
        void onSensorChanged(int hostStatueEvent);
    }

    public HoldSensorWrapper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // CMI_SENSOR_ID is tried first and VENUS_SENSOR_ID only as a fallback; if neither sensor
        // exists, mSensor stays null.
        mSensor = mSensorManager.getDefaultSensor(CMI_SENSOR_ID);
        if (mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(VENUS_SENSOR_ID);
        }
    }

    private void notifyListeners(int status) {
        // Listeners run while the lock is held, so a listener that registers or unregisters does
        // so on the same thread; iteration runs over a copy of the list.
        synchronized (mHoldSensorChangeListeners) {
            for (HoldSensorChangeListener listener : new ArrayList<>(mHoldSensorChangeListeners)) {
                listener.onSensorChanged(status);
            }
        }
    }

    public void registerListener(HoldSensorChangeListener listener) {
        synchronized (mHoldSensorChangeListeners) {
            if (!mHoldSensorChangeListeners.contains(listener)) {
                // The framework listener is registered only when the list goes from zero to one
                // listener. Duplicate listeners are ignored, so the list size matches what
                // unregisterListener later checks. A rate of 0 is
                // SensorManager.SENSOR_DELAY_FASTEST.
                if (mHoldSensorChangeListeners.size() == 0) {
                    Slog.i(TAG, "register HoldSensor at framework");
                    mSensorManager.registerListener(mSensorListener, mSensor, 0);
                }
                mHoldSensorChangeListeners.add(listener);
            }
        }
    }

    public void unregisterListener(HoldSensorChangeListener listener) {
        synchronized (mHoldSensorChangeListeners) {
            mHoldSensorChangeListeners.remove(listener);
            // Removing a listener that was never added changes nothing. The sensor is unregistered
            // only once the list is empty.
            unregisterSensorEventListenerLocked();
        }
    }

    public void unregisterAllListener() {
        synchronized (mHoldSensorChangeListeners) {
            Slog.i(TAG, "unregister HoldSensor at framework!");
            mHoldSensorChangeListeners.clear();
            unregisterSensorEventListenerLocked();
        }
    }

    private void unregisterSensorEventListenerLocked() {
        if (mHoldSensorChangeListeners.size() == 0) {
            mSensorManager.unregisterListener(mSensorListener, mSensor);
        }
    }
}
