/*
 * Parcelable record of one preinstall ad that travels across the IPreinstallAd binder.
 * writeToParcel and the Parcel constructor handle the same fields in the same order: five strings,
 * the type int, then hybridIntent. A field added to one must be added at the same position in the
 * other. isAppType and isHybridType interpret the type value; everything else is plain getters and
 * setters.
 */
package com.miui.msa.preinstall.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class PreinstallAdInfo implements Parcelable {
    /**
     * These values are the ones that isAppType and isHybridType test for.
     */
    private static final int TYPE_APP = 1;
    private static final int TYPE_HYBRID = 2;
    private String title;
    private String packageName;
    /**
     * Only the no-arg constructor keeps this empty default. The Parcel constructor overwrites it
     * with whatever was written, including null.
     */
    private String iconUri = "";
    private String passback;
    private String ex;
    private int type;
    private String hybridIntent;
    /**
     * Stub and Proxy use this creator to rebuild objects and lists from a Parcel.
     */
    public static final Creator<PreinstallAdInfo> CREATOR = new Creator<PreinstallAdInfo>() {
        public PreinstallAdInfo createFromParcel(Parcel in) {
            return new PreinstallAdInfo(in);
        }

        public PreinstallAdInfo[] newArray(int size) {
            return new PreinstallAdInfo[size];
        }
    };

    public PreinstallAdInfo() {
    }

    /**
     * The read order must exactly mirror writeToParcel, or every later field is read from the
     * wrong position.
     */
    protected PreinstallAdInfo(Parcel in) {
        this.title = in.readString();
        this.packageName = in.readString();
        this.iconUri = in.readString();
        this.passback = in.readString();
        this.ex = in.readString();
        this.type = in.readInt();
        this.hybridIntent = in.readString();
    }

    /**
     * A type other than 1 or 2, such as the default 0, makes both isAppType and isHybridType
     * return false.
     */
    public boolean isAppType() {
        return 1 == this.type;
    }

    public boolean isHybridType() {
        return 2 == this.type;
    }

    public String getEx() {
        return this.ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUri() {
        return this.iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getPassback() {
        return this.passback;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHybridIntent() {
        return this.hybridIntent;
    }

    public void setHybridIntent(String hybridIntent) {
        this.hybridIntent = hybridIntent;
    }

    /**
     * Returns 0 because none of the fields hold file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.packageName);
        dest.writeString(this.iconUri);
        dest.writeString(this.passback);
        dest.writeString(this.ex);
        dest.writeInt(this.type);
        dest.writeString(this.hybridIntent);
    }
}
