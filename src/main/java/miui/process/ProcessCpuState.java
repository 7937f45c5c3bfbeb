package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value holding one process's pid, uid, name and CPU usage, so a list of them can cross
 * the binder in a single reply.
 */
public class ProcessCpuState implements Parcelable {
    private int mPid;
    private int mUid;
    private String mProcessName;
    private float mCpuUsage;

    public ProcessCpuState() {
    }

    /**
     * Fields must be read in the exact order writeToParcel writes them: pid, uid, name, usage.
     * Reordering either side shifts every later field.
     */
    private ProcessCpuState(Parcel in) {
        mPid = in.readInt();
        mUid = in.readInt();
        mProcessName = in.readString();
        mCpuUsage = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mPid);
        parcel.writeInt(mUid);
        parcel.writeString(mProcessName);
        parcel.writeFloat(mCpuUsage);
    }

    public static final Creator<ProcessCpuState> CREATOR = new Creator<ProcessCpuState>() {
        @Override
        public ProcessCpuState createFromParcel(Parcel in) {
            return new ProcessCpuState(in);
        }

        @Override
        public ProcessCpuState[] newArray(int size) {
            return new ProcessCpuState[size];
        }
    };

    /**
     * Get pid
     * @return pid
     */
    public int getPid() {
        return mPid;
    }

    /**
     * Get uid
     * @return uid
     */
    public int getUid() {
        return mUid;
    }

    /**
     * Get process name
     * @return process name
     */
    public String getProcessName() {
        return mProcessName;
    }

    /**
     * Get process cpu usage
     * @return process cpu usage
     */
    public float getCpuUsage() {
        return mCpuUsage;
    }

    /**
     * Set pid
     * @param pid process pid
     */
    public void setPid(int pid) {
        mPid = pid;
    }

    /**
     * Set uid
     * @param uid process uid
     */
    public void setUid(int uid) {
        mUid = uid;
    }

    /**
     * Set process name
     * @param processName process name
     */
    public void setProcessName(String processName) {
        mProcessName = processName;
    }

    /**
     * Set process cpu usage
     * @param cpuUsage process cpu usage
     */
    public void setCpuUsage(float cpuUsage) {
        mCpuUsage = cpuUsage;
    }
}
