package com.miui.msa.internal.preinstall.v1;

import android.os.Parcel;

/** Stand-in for the ad SDK's v1 FolderRecommendAdInfo (not served): the v2 record's fields and parcel layout under the v1 type. */
public class FolderRecommendAdInfo extends com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo {
    public static final Creator<FolderRecommendAdInfo> CREATOR = new Creator<FolderRecommendAdInfo>() {
        @Override
        public FolderRecommendAdInfo createFromParcel(Parcel in) {
            return new FolderRecommendAdInfo(in);
        }

        @Override
        public FolderRecommendAdInfo[] newArray(int size) {
            return new FolderRecommendAdInfo[size];
        }
    };

    public FolderRecommendAdInfo() {
    }

    protected FolderRecommendAdInfo(Parcel in) {
        super(in);
    }
}
