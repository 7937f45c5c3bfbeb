package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the OS process manager's cloud-pushed settings; carries no fields here. */
public class ProcessCloudData {
    public static final Parcelable.Creator<ProcessCloudData> CREATOR = new Parcelable.Creator<ProcessCloudData>() {
        @Override
        public ProcessCloudData createFromParcel(Parcel source) {
            return new ProcessCloudData();
        }

        @Override
        public ProcessCloudData[] newArray(int size) {
            return new ProcessCloudData[size];
        }
    };
}
