/*
 * Carries device details in a single Bundle that is the whole parcelled state: writeToParcel
 * writes only that Bundle, and CREATOR rebuilds instances through the Parcel constructor, which
 * reads it back. The device id and display name are looked up under fixed keys.
 */
package com.xiaomi.mirror;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SynergyDeviceInfo implements Parcelable {

    public static final Parcelable.Creator<SynergyDeviceInfo> CREATOR = new Parcelable.Creator<SynergyDeviceInfo>() {

        @Override
        public SynergyDeviceInfo createFromParcel(Parcel source) {
            return new SynergyDeviceInfo(source);
        }

        @Override
        public SynergyDeviceInfo[] newArray(int size) {
            return new SynergyDeviceInfo[size];
        }
    };

    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_ID = "id";

    private Bundle mBundle = new Bundle();

    public SynergyDeviceInfo() {
    }

    public SynergyDeviceInfo(Parcel source) {
        // Replaces the empty default Bundle, using this class's loader to unmarshal its values.
        mBundle = source.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bundle getBundle() {
        // Returns a shallow copy, so adding or removing keys on the result leaves this object's
        // values unchanged.
        return new Bundle(mBundle);
    }

    public String getDeviceId() {
        // Bundle.getString gives null when no id was stored.
        return mBundle.getString(KEY_ID);
    }

    public String getDisplayName() {
        return mBundle.getString(KEY_DISPLAY_NAME);
    }

    @Override
    public String toString() {
        return "SynergyDeviceInfo{" +
                "mBundle=" + mBundle +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }

}
