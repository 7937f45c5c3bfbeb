/*
 * Carries a device's id, type and name across process boundaries as an Android Parcelable.
 * Instances come from the public constructor or from CREATOR, which reads a parcel. writeToParcel
 * and readFromParcel use the same field order: id string, type int, name string. Because of that,
 * writing an instance and reading it back gives an equal object, since equals and hashCode both
 * use all three fields.
 */
package com.xiaomi.dist.handoff.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Device information.
 */
public final class DeviceSummary implements Parcelable {
    /**
     * Android looks up this static field to rebuild instances from a parcel. createFromParcel
     * hands the parcel to the private constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<DeviceSummary> CREATOR = new Creator<DeviceSummary>() {
        @Override
        public DeviceSummary createFromParcel(Parcel in) {
            return new DeviceSummary(in);
        }

        @Override
        public DeviceSummary[] newArray(int size) {
            return new DeviceSummary[size];
        }
    };

    /**
     * Device ID.
     */
    private String mDeviceId;

    /**
     * Device type.
     */
    private int mDeviceType;

    /**
     * Device name.
     */
    private String mDeviceName;

    /*
     * @param deviceId   : Device Id.
     * @param deviceType : Device type.
     * @param deviceName : Device name.
     */
    public DeviceSummary(String deviceId, int deviceType, String deviceName) {
        // Values are stored as given with no null checks; equals tolerates a null id or name.
        mDeviceId = deviceId;
        mDeviceType = deviceType;
        mDeviceName = deviceName;
    }

    /**
     * Used only by CREATOR. All fields are filled by readFromParcel, so the parcel must be
     * positioned at the start of a DeviceSummary's data.
     */
    private DeviceSummary(Parcel in) {
        readFromParcel(in);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Public, so it can also overwrite the fields of an existing instance. The reads must follow
     * writeToParcel's order exactly; if they did not, the type would be read from string bytes and
     * later fields would come out shifted.
     */
    public void readFromParcel(Parcel in) {
        mDeviceId = in.readString();
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceId);
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "DeviceSummary{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mDeviceType='" + mDeviceType + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceSummary that = (DeviceSummary) o;
        // Id and name are compared null-safely, consistent with hashCode.
        return mDeviceType == that.mDeviceType &&
                Objects.equals(mDeviceId, that.mDeviceId) &&
                Objects.equals(mDeviceName, that.mDeviceName);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike; Objects.hash accepts
        // a null id or name.
        return Objects.hash(mDeviceId, mDeviceType, mDeviceName);
    }
}
