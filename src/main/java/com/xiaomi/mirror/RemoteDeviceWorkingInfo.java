/*
 * Carries a client device's working mode and supported drag feature version across Binder as a
 * Parcelable. A fresh object has both fields at -1, so it reads as no device connected.
 */
package com.xiaomi.mirror;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RemoteDeviceWorkingInfo presents the second screen working mode information of client device.
 */
public class RemoteDeviceWorkingInfo implements Parcelable {

    public static final int NO_DEVICE_CONNECTED = -1;

    public static final int PAD_DESKTOP_MODE = 1;
    public static final int PAD_NORMAL_WORKING_MODE = 0;
    public static final int PC_NORMAL_WORKING_MODE = 2;

    /**
     * Holds one of the mode constants above; it stays NO_DEVICE_CONNECTED until a mode is set.
     */
    public int workingMode = NO_DEVICE_CONNECTED;
    public int supportedDragFeatureVersion = -1;

    public RemoteDeviceWorkingInfo() {
    }

    public RemoteDeviceWorkingInfo(int workingMode, int supportedDragFeatureVersion) {
        this.workingMode = workingMode;
        this.supportedDragFeatureVersion = supportedDragFeatureVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: workingMode first, then
        // the drag feature version.
        dest.writeInt(workingMode);
        dest.writeInt(supportedDragFeatureVersion);
    }

    public static final @android.annotation.NonNull Creator<RemoteDeviceWorkingInfo> CREATOR = new Creator<RemoteDeviceWorkingInfo>() {
        @Override
        public RemoteDeviceWorkingInfo createFromParcel(Parcel in) {
            // Reads straight into a default object, so the parcel's values replace both -1
            // defaults.
            RemoteDeviceWorkingInfo info = new RemoteDeviceWorkingInfo();
            info.workingMode = in.readInt();
            info.supportedDragFeatureVersion = in.readInt();
            return info;
        }

        @Override
        public RemoteDeviceWorkingInfo[] newArray(int size) {
            return new RemoteDeviceWorkingInfo[size];
        }
    };
}
