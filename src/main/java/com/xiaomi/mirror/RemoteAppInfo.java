package com.xiaomi.mirror;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RemoteAppInfo presents the information of app opened on PC screen.
 */
public class RemoteAppInfo implements Parcelable {

    // Identifies the task window of the app.
    public int taskId ;

    // The package name of app which opened the current task window.
    public String packageName;

    /**
     * Leaves taskId at 0 and packageName null until the fields are assigned.
     */
    public RemoteAppInfo() {
    }

    public RemoteAppInfo(int taskId, String packageName) {
        this.taskId = taskId;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel: taskId first, then packageName, or the fields
        // swap or misread.
        dest.writeInt(taskId);
        dest.writeString(packageName);
    }

    public static final @android.annotation.NonNull Creator<RemoteAppInfo> CREATOR = new Creator<RemoteAppInfo>() {
        @Override
        public RemoteAppInfo createFromParcel(Parcel in) {
            int taskId = in.readInt();
            // Null packageName is written and read back as null by the parcel string methods.
            String packageName = in.readString();
            return new RemoteAppInfo(taskId, packageName);
        }

        @Override
        public RemoteAppInfo[] newArray(int size) {
            return new RemoteAppInfo[size];
        }
    };
}
