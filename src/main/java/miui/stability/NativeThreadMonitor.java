/*
 * Records the latest native thread leak state reported for the current process and logs each
 * change, taking no other action. init must set ResMonitorImpl first, since switchState asks it
 * for the process type.
 */
package miui.stability;

import android.os.Process;
import android.util.Log;

public enum NativeThreadMonitor {
    INSTANCE;

    private static final String TAG = NativeThreadMonitor.class.getSimpleName();
    private ResMonitorImpl mResMonitorImpl;
    private int mCurrState;

    NativeThreadMonitor() {
        this.mCurrState = 0;
    }

    void init(ResMonitorImpl resMonitorImpl) {
        this.mResMonitorImpl = resMonitorImpl;
    }

    public void switchState(long num, int state) {
        String sProcName = Process.myProcessName();
        // After a state above 2 is stored, further switches only log a warning.
        if (this.mCurrState > 2) {
            Log.w(TAG, "Native thread leak abort should be triggered for proc: " + sProcName);
        } else {
            ResMonitorStub.ProcType sProcType = this.mResMonitorImpl.getProcType();
            String resTypeName = ResMonitorStub.getResTypeName(2);
            Log.d(TAG, "Switch " + resTypeName + " state for proc: " + sProcName + ", proc type: " + sProcType + ". Current state: " + this.mCurrState + ", res num: " + num);
            this.mCurrState = state;
        }
    }
}
