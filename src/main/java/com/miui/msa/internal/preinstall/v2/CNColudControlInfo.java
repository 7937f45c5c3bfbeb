/*
 * Holds a set of control values (a query type string, three flags, a millisecond duration and two
 * int values) and moves them across process boundaries as an Android Parcelable. Setters fill the
 * object. writeToParcel flattens the seven fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order to rebuild an equal copy.
 */
package com.miui.msa.internal.preinstall.v2;

import android.os.Parcel;
import android.os.Parcelable;

public class CNColudControlInfo implements Parcelable {
    private String queryType;
    private boolean isCloseAd;
    private boolean isOpenXout;
    private long xOutProtectionInMillis;
    private int preloadRecValue;
    private int preloadHotValue;
    private boolean isPremiumPhone;

    public boolean isPremiumPhone() {
        return isPremiumPhone;
    }

    public void setPremiumPhone(boolean premiumPhone) {
        isPremiumPhone = premiumPhone;
    }

    public int getPreloadRecValue() {
        return preloadRecValue;
    }

    public void setPreloadRecValue(int preloadRecValue) {
        this.preloadRecValue = preloadRecValue;
    }

    public int getPreloadHotValue() {
        return preloadHotValue;
    }

    public void setPreloadHotValue(int preloadHotValue) {
        this.preloadHotValue = preloadHotValue;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public boolean isCloseAd() {
        return isCloseAd;
    }

    public void setCloseAd(boolean closeAd) {
        isCloseAd = closeAd;
    }

    public boolean isOpenXout() {
        return isOpenXout;
    }

    public void setOpenXout(boolean openXout) {
        isOpenXout = openXout;
    }

    public long getxOutProtectionInMillis() {
        return xOutProtectionInMillis;
    }

    public void setxOutProtectionInMillis(long xOutProtectionInMillis) {
        this.xOutProtectionInMillis = xOutProtectionInMillis;
    }

    @Override
    public String toString() {
        return "CNColudControlInfo{" +
                "queryType='" + queryType + '\'' +
                ", isCloseAd=" + isCloseAd +
                ", isOpenXout=" + isOpenXout +
                ", xOutProtectionInMillis=" + xOutProtectionInMillis +
                ", preloadRecValue=" + preloadRecValue +
                ", preloadHotValue=" + preloadHotValue +
                ", isPremiumPhone=" + isPremiumPhone +
                '}';
    }

    public CNColudControlInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The Parcel carries no field
     * names, so reordering or adding a field on one side alone shifts every later read. Booleans
     * come back as byte != 0, so a written 1 gives true and a written 0 gives false.
     */
    public CNColudControlInfo(Parcel in) {
        queryType = in.readString();
        isCloseAd = in.readByte() != 0;
        isOpenXout = in.readByte() != 0;
        xOutProtectionInMillis = in.readLong();
        preloadRecValue = in.readInt();
        preloadHotValue = in.readInt();
        isPremiumPhone = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to unmarshal the class. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array whose slots are
     * null.
     */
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

    /**
     * Zero means the flattened form carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is stored as one byte, 1 or 0, because the constructor reads bytes.
     * xOutProtectionInMillis goes out as a full 64-bit long, so large durations are not cut down
     * to int range.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queryType);
        dest.writeByte((byte) (isCloseAd ? 1 : 0));
        dest.writeByte((byte) (isOpenXout ? 1 : 0));
        dest.writeLong(xOutProtectionInMillis);
        dest.writeInt(preloadRecValue);
        dest.writeInt(preloadHotValue);
        dest.writeByte((byte) (isPremiumPhone ? 1 : 0));
    }
}
