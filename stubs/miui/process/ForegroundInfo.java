package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the OS process manager's foreground-window record: which package is in front. */
public class ForegroundInfo implements Parcelable {
    public static final Parcelable.Creator<ForegroundInfo> CREATOR = new Parcelable.Creator<ForegroundInfo>() {
        @Override
        public ForegroundInfo createFromParcel(Parcel source) {
            return new ForegroundInfo(source);
        }

        @Override
        public ForegroundInfo[] newArray(int size) {
            return new ForegroundInfo[size];
        }
    };

    public String mForegroundPackageName;

    public ForegroundInfo() {
    }

    protected ForegroundInfo(Parcel source) {
        mForegroundPackageName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mForegroundPackageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ForegroundInfo{mForegroundPackageName=" + mForegroundPackageName + "}";
    }
}
