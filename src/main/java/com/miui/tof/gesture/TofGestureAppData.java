/*
 * Holds a list of per-app gesture settings and carries it across process boundaries as a
 * Parcelable. Callers look up or toggle an entry by package name. Both searches scan the list in
 * order and act on the first entry whose package name matches. Both treat a null name or an unset
 * list as no match.
 */
package com.miui.tof.gesture;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Package: com.miui.tof.gesture
 */
public class TofGestureAppData implements Parcelable {
    private List<TofGestureAppDetailInfo> mTofGestureAppDetailInfoList;

    public TofGestureAppData() {
    }

    public List<TofGestureAppDetailInfo> getTofGestureAppDetailInfoList() {
        return mTofGestureAppDetailInfoList;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show up
     * here and are written on the next parcel.
     */
    public void setTofGestureAppDetailInfoList(List<TofGestureAppDetailInfo> tofGestureAppDetailInfoList) {
        this.mTofGestureAppDetailInfoList = tofGestureAppDetailInfoList;
    }

    public TofGestureAppDetailInfo getInfoWithPackageName(String pkgName) {
        if (pkgName == null || mTofGestureAppDetailInfoList == null) {
            return null;
        }
        for (TofGestureAppDetailInfo info : mTofGestureAppDetailInfoList) {
            if (pkgName.equals(info.getPkgName())) {
                return info;
            }
        }
        return null;
    }

    public boolean changeAppDetailInfoWithPackageName(String pkgName, boolean enable) {
        if (pkgName == null || mTofGestureAppDetailInfoList == null) {
            return false;
        }
        for (TofGestureAppDetailInfo info : mTofGestureAppDetailInfoList) {
            if (pkgName.equals(info.getPkgName())) {
                // Changes the entry inside the list in place, so the new state is visible through
                // getInfoWithPackageName or the list getter without storing the list again.
                info.setEnabled(enable);
                return true;
            }
        }
        return false;
    }

    protected TofGestureAppData(Parcel in) {
        // Must read exactly what writeToParcel wrote; a list written as null comes back as null
        // rather than as an empty list.
        mTofGestureAppDetailInfoList = in.createTypedArrayList(TofGestureAppDetailInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mTofGestureAppDetailInfoList);
    }

    public static final Creator<TofGestureAppData> CREATOR = new Creator<TofGestureAppData>() {
        @Override
        public TofGestureAppData createFromParcel(Parcel in) {
            return new TofGestureAppData(in);
        }

        @Override
        public TofGestureAppData[] newArray(int size) {
            return new TofGestureAppData[size];
        }
    };

    @Override
    public String toString() {
        return "TofGestureAppData{" +
                "airGestureAppDetailInfoList=" + mTofGestureAppDetailInfoList +
                '}';
    }
}
