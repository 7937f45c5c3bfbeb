/*
 * Parcelable value holding a creation time and a list of per-app dark-mode entries, with a lookup
 * of one entry by package name. writeToParcel writes the long and then the typed list, and the
 * protected Parcel constructor reads them back in that order. The Creator builds instances through
 * that constructor.
 */
package com.miui.darkmode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * description: 全局应用的夜间模式设置信息
 */

public class DarkModeAppData implements Parcelable {

    private long createTime;
    private List<DarkModeAppDetailInfo> darkModeAppDetailInfoList;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<DarkModeAppDetailInfo> getDarkModeAppDetailInfoList() {
        return darkModeAppDetailInfoList;
    }

    public void setDarkModeAppDetailInfoList(List<DarkModeAppDetailInfo> darkModeAppDetailInfoList) {
        this.darkModeAppDetailInfoList = darkModeAppDetailInfoList;
    }

    /**
     * Linear scan that returns the first entry whose getPkgName equals packageName, so with
     * duplicates the earliest entry wins; a null name, a null list or no match returns null.
     */
    public DarkModeAppDetailInfo getInfoWithPackageName(String packageName) {
        if (packageName == null || darkModeAppDetailInfoList == null)
            return null;
        for (DarkModeAppDetailInfo darkModeAppDetailInfo : darkModeAppDetailInfoList) {
            if (packageName.equals(darkModeAppDetailInfo.getPkgName()))
                return darkModeAppDetailInfo;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        // A null list is written as a marker that createTypedArrayList reads back as null, so a
        // null list survives the round trip.
        dest.writeTypedList(this.darkModeAppDetailInfoList);
    }

    public DarkModeAppData() {
    }

    /**
     * These reads must mirror writeToParcel exactly; swapping the two would misread both fields.
     */
    protected DarkModeAppData(Parcel in) {
        this.createTime = in.readLong();
        this.darkModeAppDetailInfoList = in.createTypedArrayList(DarkModeAppDetailInfo.CREATOR);
    }

    public static final Parcelable.Creator<DarkModeAppData> CREATOR = new Parcelable.Creator<DarkModeAppData>() {
        @Override
        public DarkModeAppData createFromParcel(Parcel source) {
            return new DarkModeAppData(source);
        }

        @Override
        public DarkModeAppData[] newArray(int size) {
            return new DarkModeAppData[size];
        }
    };

    @Override
    public String toString() {
        return "DarkModeAppData{" +
                "createTime=" + createTime +
                ", darkModeAppDetailInfoList=" + darkModeAppDetailInfoList +
                '}';
    }
}
