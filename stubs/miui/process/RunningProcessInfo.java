package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the OS process manager's record of a running process; carries no fields here. */
public class RunningProcessInfo implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
