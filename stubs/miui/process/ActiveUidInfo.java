package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the OS process manager's record of an active uid; carries no fields here. */
public class ActiveUidInfo implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
