package miui.mqsas.sdk.event;

/** Stand-in for the OS's app-launch report: which package started, its version and the day. */
public class AppLaunchEvent extends ExceptionEvent {
    private boolean mMainProcess;
    private String mVersionCode;
    private String mLaunchTime;

    public void setMainProcess(boolean mainProcess) {
        mMainProcess = mainProcess;
    }

    public void setVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }

    public void setLaunchTime(String launchTime) {
        mLaunchTime = launchTime;
    }

    @Override
    public String toString() {
        return "AppLaunchEvent { type=" + mType + " processName=" + mProcessName + " packageName="
                + mPackageName + " mainProcess=" + mMainProcess + " versionCode=" + mVersionCode
                + " launchTime=" + mLaunchTime + " }";
    }
}
