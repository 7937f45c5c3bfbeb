/*
 * Counts fling events of two types in one shared FlingInfo and passes the counts to
 * MiuiInputManager once enough type 1 flings have built up. enqueueFlingEvent increments a
 * per-type counter, and publishFlingEvent reports both counters and then resets them. Both methods
 * run under the same lock on the single instance.
 */
package miui.hardware.input.overscroller;

import android.os.SystemProperties;

import java.util.Arrays;

import miui.hardware.input.MiuiInputManager;

public class FlingEventReporter {
    private static final String TAG = "FlingEventReporter";
    /**
     * Static and created by the first accepted event; its package name stays the one from that
     * first call.
     */
    private static FlingInfo mFlingInfo = null;
    /**
     * Read once when the class loads, so later changes to the property have no effect here.
     */
    private static boolean isSwitchOff = SystemProperties.getBoolean("debug.fling.off", false);
    private static final int MIN_EVENTS_TO_REPORT = 10;
    private final Object mLock = new Object();

    private FlingEventReporter() {

    }

    public static FlingEventReporter getInstance() {
        return FlingEventReporter.SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final FlingEventReporter sInstance = new FlingEventReporter();
    }

    private boolean isTypeValid(int type) {
        return type >= 0 && type < FlingInfo.MAX_EVENT_NUM;
    }

    /**
     * enqueue fling event : original scroller's event and optimized scroller's event
     *
     * @param pkgName package name
     * @param type    fling type: 0: original, 1: optimized
     */
    public void enqueueFlingEvent(String pkgName, int type) {
        synchronized (mLock) {
            if (FlingUtil.sDisableReport) {
                return;
            }
            if (pkgName == null) {
                return;
            }
            if (isSwitchOff) {
                return;
            }
            if (!isTypeValid(type)) {
                return;
            }
            if (mFlingInfo == null) {
                mFlingInfo = new FlingInfo(pkgName);
            }
            // Only indexes 0 and 1 reach this line, because isTypeValid rejects the rest.
            mFlingInfo.mEventTimes[type]++;
        }
    }

    public void publishFlingEvent() {
        synchronized (mLock) {
            if (FlingUtil.sDisableReport) {
                return;
            }
            if (!hasFlingData()) {
                return;
            }
            MiuiInputManager.getInstance().reportFlingEvent(
                    mFlingInfo.mPkgName,
                    mFlingInfo.mEventTimes[0],
                    mFlingInfo.mEventTimes[1]);
            // The counters go back to zero, but the FlingInfo and its package name are kept.
            Arrays.fill(mFlingInfo.mEventTimes, 0);
        }
    }

    private boolean hasFlingData() {
        if (mFlingInfo == null) {
            return false;
        }
        {
            // Only the type 1 counter gates reporting: after 9 type 1 events nothing is sent, and
            // the 10th lets publishFlingEvent report, whatever the type 0 count is.
            return mFlingInfo.mEventTimes[1] >= MIN_EVENTS_TO_REPORT;
        }
    }

}
