package miui.mqsas.sdk.event;

/** Stand-in for the OS's Java-crash report record: the fields of one uncaught exception. */
public class JavaExceptionEvent extends ExceptionEvent {
    private int mUid;
    private String mThreadName;
    private String mPrefix;
    private boolean mSystem;
    private boolean mSystemApp;
    private boolean mBackground;
    private boolean mEnsureReport;
    private String mStackTrace;
    private String mExceptionClassName;
    private String mExceptionMessage;
    private String mZygotePid;
    private long mAppLifetime;
    private int mJeCategroy;

    public void setUid(int uid) {
        mUid = uid;
    }

    public void setThreadName(String threadName) {
        mThreadName = threadName;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public boolean isSystem() {
        return mSystem;
    }

    public void setSystem(boolean system) {
        mSystem = system;
    }

    public void setSystemApp(boolean systemApp) {
        mSystemApp = systemApp;
    }

    public void setBackground(boolean background) {
        mBackground = background;
    }

    @Override
    public boolean ensureReport() {
        return mEnsureReport;
    }

    public void setEnsureReport(boolean ensureReport) {
        mEnsureReport = ensureReport;
    }

    public void setStackTrace(String stackTrace) {
        mStackTrace = stackTrace;
    }

    public String getExceptionClassName() {
        return mExceptionClassName;
    }

    public void setExceptionClassName(String exceptionClassName) {
        mExceptionClassName = exceptionClassName;
    }

    public String getExceptionMessage() {
        return mExceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        mExceptionMessage = exceptionMessage;
    }

    public void setZygotePid(String zygotePid) {
        mZygotePid = zygotePid;
    }

    public void setAppLifetime(long appLifetime) {
        mAppLifetime = appLifetime;
    }

    public int getJeCategroy() {
        return mJeCategroy;
    }

    public void setJeCategroy(int jeCategroy) {
        mJeCategroy = jeCategroy;
    }
}
