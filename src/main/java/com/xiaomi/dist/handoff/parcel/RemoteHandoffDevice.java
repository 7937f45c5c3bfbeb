/*
 * Pairs a handoff task id with a target DeviceSummary and carries the pair through a Parcel. The
 * no-argument constructor and CREATOR are the only ways to create one, and the class has no
 * setters, so its fields change only through readFromParcel. The parcel layout is an int followed
 * by a nested Parcelable.
 */
package com.xiaomi.dist.handoff.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Remote device information recognized by the handoff framework.
 */
public final class RemoteHandoffDevice implements Parcelable {
    public static final Creator<RemoteHandoffDevice> CREATOR = new Creator<RemoteHandoffDevice>() {
        @Override
        public RemoteHandoffDevice createFromParcel(Parcel in) {
            return new RemoteHandoffDevice(in);
        }

        @Override
        public RemoteHandoffDevice[] newArray(int size) {
            return new RemoteHandoffDevice[size];
        }
    };

    /**
     * Flow task ID.
     */
    private int handoffTaskId;

    /**
     * Target device information.
     */
    private DeviceSummary toDevice;

    /**
     * Leaves handoffTaskId at 0 and toDevice at null. Such an instance equals any other default
     * instance and writes a null nested parcelable.
     */
    public RemoteHandoffDevice() {
    }

    private RemoteHandoffDevice(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the int and then the device, matching writeToParcel. A null device written earlier
     * comes back as null.
     */
    public void readFromParcel(Parcel in) {
        handoffTaskId = in.readInt();
        toDevice = in.readParcelable(DeviceSummary.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.handoffTaskId);
        dest.writeParcelable(this.toDevice, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Uses the label HandoffSession even though the class is RemoteHandoffDevice.
        return "HandoffSession{" +
                "handoffTaskId='" + handoffTaskId + '\'' +
                ", toDevice='" + toDevice + '\'' +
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
        RemoteHandoffDevice remoteHandoffDevice = (RemoteHandoffDevice) o;
        // Accepts a null device on either side, as it is after the no-argument constructor.
        return handoffTaskId == remoteHandoffDevice.handoffTaskId &&
                Objects.equals(toDevice, remoteHandoffDevice.toDevice);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares; a null device is allowed.
        return Objects.hash(handoffTaskId, toDevice);
    }
}
