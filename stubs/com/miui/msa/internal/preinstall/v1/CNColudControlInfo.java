package com.miui.msa.internal.preinstall.v1;

import android.os.Parcel;

/** Stand-in for the ad SDK's v1 CNColudControlInfo (not served): the v2 record's fields and parcel layout under the v1 type. */
public class CNColudControlInfo extends com.miui.msa.internal.preinstall.v2.CNColudControlInfo {
    public static final Creator<CNColudControlInfo> CREATOR = new Creator<CNColudControlInfo>() {
        @Override
        public CNColudControlInfo createFromParcel(Parcel in) {
            return new CNColudControlInfo(in);
        }

        @Override
        public CNColudControlInfo[] newArray(int size) {
            return new CNColudControlInfo[size];
        }
    };

    public CNColudControlInfo() {
    }

    protected CNColudControlInfo(Parcel in) {
        super(in);
    }
}
