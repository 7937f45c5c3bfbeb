/*
 * Describes a handoff task on this device and moves it through a Parcel: task id, state, app id,
 * target device, description, App Link support and last active time. The target device is written
 * as a nested DeviceSummary Parcelable. Neither constructor sets appMeta; only setAppMeta does.
 * Equality and hashing cover the seven parcelled fields.
 */
package com.xiaomi.dist.handoff.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.dist.handoff.AppMeta;

import java.util.Objects;

/**
 * Flow task information in a local device.
 */
public final class LocalHandoffTask implements Parcelable {
    /**
     * Rebuilds tasks from a parcel through the protected constructor, which reads the fields in
     * the order writeToParcel wrote them.
     */
    public static final Creator<LocalHandoffTask> CREATOR = new Creator<LocalHandoffTask>() {
        @Override
        public LocalHandoffTask createFromParcel(Parcel in) {
            return new LocalHandoffTask(in);
        }

        @Override
        public LocalHandoffTask[] newArray(int size) {
            return new LocalHandoffTask[size];
        }
    };
    /**
     * Flow task ID.
     */
    private int handoffTaskId;

    /**
     * Status of the flow task.
     */
    private int state;

    /**
     * App ID.
     */
    private int appId;

    /**
     * App information.
     */
    private AppMeta appMeta;

    /**
     * Target device information.
     */
    private DeviceSummary toDevice;

    /**
     * Session description.
     */
    private String description;

    /**
     * Indicates whether the flow task supports startup through the App Link.
     */
    private boolean supportAppLink;

    /**
     * Indicates the last active time of the flow task.
     */
    private long lastActiveTime;

    /**
     * Only appMeta is left unset here, so it stays null until setAppMeta is called. toDevice and
     * description may be null, because equals, hashCode and the parcel methods all accept null for
     * them.
     */
    public LocalHandoffTask(int handoffTaskId, int state, int appId, String description,
                            DeviceSummary toDevice, boolean supportAppLink,
                            long lastActiveTime) {
        this.handoffTaskId = handoffTaskId;
        this.state = state;
        this.appId = appId;
        this.toDevice = toDevice;
        this.description = description;
        this.supportAppLink = supportAppLink;
        this.lastActiveTime = lastActiveTime;
    }

    /**
     * Protected rather than private, so CREATOR and code in this package or in subclasses can
     * build a task straight from a parcel.
     */
    protected LocalHandoffTask(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The only way to attach app information, and it can be called at any time. Changing it leaves
     * equals and hashCode unaffected.
     */
    public void setAppMeta(AppMeta appMeta) {
        this.appMeta = appMeta;
    }

    public int getHandoffTaskId() {
        return handoffTaskId;
    }

    public int getAppId() {
        return appId;
    }

    public String getDescription() {
        return description;
    }

    public DeviceSummary getToDevice() {
        return toDevice;
    }

    public boolean isSupportAppLink() {
        return supportAppLink;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public AppMeta getAppMeta() {
        return appMeta;
    }

    /**
     * Mirrors writeToParcel field by field. appMeta is never written or read, so after a parcel
     * round trip it is unset.
     */
    public void readFromParcel(Parcel in) {
        handoffTaskId = in.readInt();
        state = in.readInt();
        appId = in.readInt();
        // Reading with DeviceSummary's class loader lets the nested object be resolved in this
        // process. If writeParcelable stored a null device, this returns null.
        toDevice = in.readParcelable(DeviceSummary.class.getClassLoader());
        description = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any nonzero byte reads back as true.
        supportAppLink = in.readByte() != 0;
        lastActiveTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.handoffTaskId);
        dest.writeInt(this.state);
        dest.writeInt(this.appId);
        // writeParcelable records the nested class name before its fields, which readParcelable
        // needs in order to pick DeviceSummary's CREATOR. The flags are passed through to the
        // nested write.
        dest.writeParcelable(this.toDevice, flags);
        dest.writeString(this.description);
        dest.writeByte((byte) (this.supportAppLink ? 1 : 0));
        dest.writeLong(this.lastActiveTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The label reads HandoffSession, and the string leaves out description and appMeta.
        return "HandoffSession{" +
                "handoffTaskId='" + handoffTaskId + '\'' +
                ", state='" + state + '\'' +
                ", appId='" + appId + '\'' +
                ", toDevice='" + toDevice + '\'' +
                ", supportAppLink='" + supportAppLink + '\'' +
                ", lastActiveTime='" + lastActiveTime + '\'' +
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
        LocalHandoffTask localHandoffTask = (LocalHandoffTask) o;
        // Description and toDevice are both compared null-safely. appMeta takes no part in
        // equality or hashing.
        return handoffTaskId == localHandoffTask.handoffTaskId && state == localHandoffTask.state
                && appId == localHandoffTask.appId && supportAppLink == localHandoffTask.supportAppLink
                && lastActiveTime == localHandoffTask.lastActiveTime && Objects.equals(description,
                localHandoffTask.description) && Objects.equals(toDevice, localHandoffTask.toDevice);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares. If equality ever gains appMeta, this
        // list has to gain it too.
        return Objects.hash(handoffTaskId, state, appId, description, toDevice,
                supportAppLink, lastActiveTime);
    }
}
