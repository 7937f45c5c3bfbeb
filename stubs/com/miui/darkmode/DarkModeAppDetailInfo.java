package com.miui.darkmode;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the dark mode service's per-app entry (not served): the app's package name. */
public class DarkModeAppDetailInfo implements Parcelable {
    public static final Creator<DarkModeAppDetailInfo> CREATOR = new Creator<DarkModeAppDetailInfo>() {
        @Override
        public DarkModeAppDetailInfo createFromParcel(Parcel in) {
            return new DarkModeAppDetailInfo(in.readString());
        }

        @Override
        public DarkModeAppDetailInfo[] newArray(int size) {
            return new DarkModeAppDetailInfo[size];
        }
    };

    private final String mPkgName;

    public DarkModeAppDetailInfo(String pkgName) {
        mPkgName = pkgName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
    }
}
