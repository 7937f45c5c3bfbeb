/*
 * Describes a PSS growth event as an ExceptionEvent with four extra fields: a grow size, a
 * max-increase string, a stack trace and a leak message. writeToParcel flattens the inherited
 * fields and these extras into a Parcel, and the private Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package miui.mqsas.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

public class PssLeakEvent extends ExceptionEvent implements Parcelable {
    private String mStackTrace;
    private String mMaxIncrease;
    private String mLeakMessage;
    private long mGrowSize;

    /**
     * Starts the stack trace and max-increase strings empty rather than null; mLeakMessage is not
     * set here.
     */
    public PssLeakEvent(){
        mStackTrace = "";
        mGrowSize = 0;
        mMaxIncrease = "";

    }

    /**
     * Sets the inherited type code to 416, which writeToParcel writes first. The constructor does
     * not call this, so callers must call it themselves.
     */
    public void initType(){
        mType = 416;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the inherited header fields, then grow size, max increase, stack trace and leak
     * message. The Parcel constructor must read these thirteen values with identical order and
     * types, or every later field is misread.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mPid);
        dest.writeString(mProcessName);
        dest.writeString(mPackageName);
        dest.writeLong(mTimeStamp);
        dest.writeString(mSummary);
        dest.writeString(mDetails);
        dest.writeString(mDigest);
        dest.writeString(mKeyWord);
        dest.writeLong(mGrowSize);
        dest.writeString(mMaxIncrease);
        dest.writeString(mStackTrace);
        dest.writeString(mLeakMessage);
    }

    public static final Parcelable.Creator<PssLeakEvent> CREATOR = new Parcelable.Creator<PssLeakEvent>() {
        @Override
        public PssLeakEvent createFromParcel(Parcel in) {
            return new PssLeakEvent(in);
        }

        @Override
        public PssLeakEvent[] newArray(int size) {
            return new PssLeakEvent[size];
        }
    };

    /**
     * Private, so a Parcel becomes an event only through CREATOR; each read mirrors writeToParcel
     * field for field.
     */
    private PssLeakEvent(Parcel source) {
        mType = source.readInt();
        mPid = source.readInt();
        mProcessName = source.readString();
        mPackageName = source.readString();
        mTimeStamp = source.readLong();
        mSummary = source.readString();
        mDetails = source.readString();
        mDigest = source.readString();
        mKeyWord = source.readString();
        mGrowSize = source.readLong();
        mMaxIncrease = source.readString();
        mStackTrace = source.readString();
        mLeakMessage = source.readString();
    }

    public String getmLeakMessage(){
        return mLeakMessage;
    }

    public void setmLeakMessage(String mLeakMessage){
        this.mLeakMessage = mLeakMessage;
    }

    public long getmGrowSize() {
        return mGrowSize;
    }

    public void setmGrowSize(long mGrowSize) {
        this.mGrowSize = mGrowSize;
    }
    public String getmMaxIncrease() {
        return mMaxIncrease;
    }

    public void setmMaxIncrease(String mMaxIncrease) {
        this.mMaxIncrease = mMaxIncrease;
    }

    public String getmStackTrace() {
        return mStackTrace;
    }

    public void setmStackTrace(String mStackTrace){
        this.mStackTrace = mStackTrace;
    }

    public String toString() {
        String str = "Pss LeakException {"
                + " mType=" + mType
                + " Pid=" + mPid
                + " processName=" + mProcessName
                + " mTimeStamp=" + mTimeStamp
                + " mSummary=" + mSummary
                + " mDetails=" + mDetails
                + " mDigest=" + mDigest
                + " mLogName=" + mLogName
                + " mKeyWord=" + mKeyWord
                + " mMaxIncrease=" + mMaxIncrease
                + " mGrowSize=" + mGrowSize
                + " mStackTrace" + mStackTrace;

        return str;
    }

}
