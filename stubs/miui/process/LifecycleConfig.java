package miui.process;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the OS process manager's preload lifecycle settings; carries no fields here. */
public class LifecycleConfig {
    public static final Parcelable.Creator<LifecycleConfig> CREATOR = new Parcelable.Creator<LifecycleConfig>() {
        @Override
        public LifecycleConfig createFromParcel(Parcel source) {
            return new LifecycleConfig();
        }

        @Override
        public LifecycleConfig[] newArray(int size) {
            return new LifecycleConfig[size];
        }
    };
}
