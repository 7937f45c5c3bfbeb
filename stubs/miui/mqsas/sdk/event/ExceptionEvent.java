package miui.mqsas.sdk.event;

/** Stand-in for the OS's quality-report event: the fields that every reported event carries. */
public class ExceptionEvent {
    protected int mType;
    protected int mPid;
    protected String mProcessName;
    protected String mPackageName;
    protected long mTimeStamp;
    protected String mSummary;
    protected String mDetails;
    protected String mDigest;
    protected String mKeyWord;
    protected String mLogName;
    protected String mMd5sum;

    /** Whether the event must reach the report service even when it was not running. */
    public boolean ensureReport() {
        return false;
    }

    /** Whether the event comes from a system process. */
    public boolean isSystem() {
        return false;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public void setProcessName(String processName) {
        mProcessName = processName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public String getMd5sum() {
        return mMd5sum;
    }

    public void setMd5sum(String md5sum) {
        mMd5sum = md5sum;
    }
}
