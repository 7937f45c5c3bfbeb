package miui.mqsas.sdk.event;

/** Stand-in for the OS's app-scout report: a stalled main thread, its message and input latency. */
public class AppScoutEvent extends ExceptionEvent {
    private int mUid;
    private String mCurrentMsg;
    private int mInputLatency;
    private boolean mSystemApp;

    /** Resets every field so that the object can carry the next report. */
    public void clear() {
        mType = 0;
        mPid = 0;
        mProcessName = null;
        mPackageName = null;
        mTimeStamp = 0;
        mSummary = null;
        mDetails = null;
        mDigest = null;
        mKeyWord = null;
        mLogName = null;
        mMd5sum = null;
        mUid = 0;
        mCurrentMsg = null;
        mInputLatency = 0;
        mSystemApp = false;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public void setCurrentMsg(String currentMsg) {
        mCurrentMsg = currentMsg;
    }

    public void setInputLatency(int inputLatency) {
        mInputLatency = inputLatency;
    }

    public void setIsSystemApp(boolean systemApp) {
        mSystemApp = systemApp;
    }
}
