/*
 * Forwards one launch boost to a PerfFlinger made per instance and returns its result after a
 * debug log. It calls perfHintAcquire with 0 as the first argument, followed by the caller's
 * acquire value, session id and activity name.
 */
package android.perf;

import android.util.Log;

public class PerfXRStubImpl implements PerfXRStub {
    public static final String TAG = "PerfXRStubImpl";
    private PerfFlinger mBoost = null;
    public PerfXRStubImpl() {
        mBoost = new PerfFlinger();
    }

    public int perfWarmLaunchBoost(int acquire, int sessionId, String activityName) {
        Log.d(TAG, "perfWarmLaunchBoost: " + acquire + ", " + sessionId + ", " + activityName);
        int ret;
        ret = mBoost.perfHintAcquire(0, acquire, sessionId, activityName);
        return ret;
    }
}
