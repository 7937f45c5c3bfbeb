/*
 * Describes one app's gesture setting and flattens it to and from a Parcel: a package name, a
 * display name, an on/off flag, a scene description and an int feature value. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so adding or moving a
 * field means changing both together.
 */
package com.miui.tof.gesture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package: com.miui.tof.gesture
 */
public class TofGestureAppDetailInfo implements Parcelable {
    private String mPkgName;
    private String mAppName;
    private boolean mEnabled;
    private String mSupportSceneDes;
    /**
     * Passed through as a plain int; nothing here reads its bits or gives it a meaning.
     */
    private int mSupportFeature;

    /**
     * Leaves the app name and scene description null and the feature value 0; these still parcel,
     * since writeString accepts null and readString returns it.
     */
    public TofGestureAppDetailInfo(String pkgName, boolean enabled) {
        mPkgName = pkgName;
        mEnabled = enabled;
    }

    public TofGestureAppDetailInfo(String pkgName, String appName,
                                    boolean enabled, String supportSceneDes, int supportFeature) {
        mPkgName = pkgName;
        mAppName = appName;
        mEnabled = enabled;
        mSupportSceneDes = supportSceneDes;
        mSupportFeature = supportFeature;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public String getSupportSceneDes() {
        return mSupportSceneDes;
    }

    public void setSupportSceneDes(String supportSceneDes) {
        this.mSupportSceneDes = supportSceneDes;
    }

    public int getSupportFeature() {
        return mSupportFeature;
    }

    public void setSupportFeature(int supportFeature) {
        this.mSupportFeature = supportFeature;
    }

    protected TofGestureAppDetailInfo(Parcel in) {
        mPkgName = in.readString();
        mAppName = in.readString();
        // The flag travels as one byte, and any nonzero byte reads back as true; so the 1 written
        // by writeToParcel gives true and 0 gives false.
        mEnabled = in.readByte() != 0;
        mSupportSceneDes = in.readString();
        mSupportFeature = in.readInt();
    }

    /**
     * The order here is pkgName, appName, enabled, scene description, feature, and the Parcel
     * constructor depends on this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeString(mAppName);
        dest.writeByte((byte) (mEnabled ? 1 : 0));
        dest.writeString(mSupportSceneDes);
        dest.writeInt(mSupportFeature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * TofGestureAppData passes this to createTypedArrayList to rebuild each list element through
     * the Parcel constructor.
     */
    public static final Creator<TofGestureAppDetailInfo> CREATOR
            = new Creator<TofGestureAppDetailInfo>() {
        @Override
        public TofGestureAppDetailInfo createFromParcel(Parcel in) {
            return new TofGestureAppDetailInfo(in);
        }

        @Override
        public TofGestureAppDetailInfo[] newArray(int size) {
            return new TofGestureAppDetailInfo[size];
        }
    };

    @Override
    public String toString() {
        return "TofGestureAppDetailInfo{" +
                "pkgName='" + mPkgName + '\'' +
                ", appName='" + mAppName + '\'' +
                ", enabled=" + mEnabled +
                ", des='" + mSupportSceneDes +
                ", supportFeature=" + mSupportFeature +
                '}';
    }
}
