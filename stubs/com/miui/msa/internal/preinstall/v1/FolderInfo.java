package com.miui.msa.internal.preinstall.v1;

import android.os.Parcel;

/** Stand-in for the ad SDK's v1 FolderInfo (not served): the v2 record's fields and parcel layout under the v1 type. */
public class FolderInfo extends com.miui.msa.internal.preinstall.v2.FolderInfo {
    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };

    public FolderInfo() {
    }

    protected FolderInfo(Parcel in) {
        super(in);
    }
}
