package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for a kill or config request of the OS process manager; carries no fields here. */
public class ProcessConfig {
    public static final Parcelable.Creator<ProcessConfig> CREATOR = new Parcelable.Creator<ProcessConfig>() {
        @Override
        public ProcessConfig createFromParcel(Parcel source) {
            return new ProcessConfig();
        }

        @Override
        public ProcessConfig[] newArray(int size) {
            return new ProcessConfig[size];
        }
    };
}
