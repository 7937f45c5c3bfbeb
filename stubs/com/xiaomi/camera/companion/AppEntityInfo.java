/*
 * Parcelable describing a calling app's package, activity, version, target SDK and signatures.
 */
package com.xiaomi.camera.companion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the virtual camera service's caller description (not served): the calling app's identity. */
public class AppEntityInfo implements Parcelable {
    public String packageName;
    public String activityName;
    public String versionName;
    public long versionCode;
    public int targetSdkVersion;
    public List<String> signatures = new ArrayList<>();

    public AppEntityInfo() {
    }

    private AppEntityInfo(Parcel in) {
        packageName = in.readString();
        activityName = in.readString();
        versionName = in.readString();
        versionCode = in.readLong();
        targetSdkVersion = in.readInt();
        signatures = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeString(versionName);
        dest.writeLong(versionCode);
        dest.writeInt(targetSdkVersion);
        dest.writeStringList(signatures);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppEntityInfo> CREATOR = new Creator<AppEntityInfo>() {
        @Override
        public AppEntityInfo createFromParcel(Parcel in) {
            return new AppEntityInfo(in);
        }

        @Override
        public AppEntityInfo[] newArray(int size) {
            return new AppEntityInfo[size];
        }
    };
}
