/*
 * Holds a tag id, a close-ad flag and a count, and carries them between processes as a Parcelable,
 * as the element type of GlobalColudControlInfo's config list. The Parcel constructor reads the
 * three fields in exactly the order writeToParcel writes them (string, one byte, int), so both
 * sides must change together.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalCloudAdConfig implements Parcelable {
    private String tagId;
    private boolean isCloseAd;
    private int count;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public boolean isCloseAd() {
        return isCloseAd;
    }

    public void setCloseAd(boolean closeAd) {
        isCloseAd = closeAd;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    protected GlobalCloudAdConfig() {

    }

    protected GlobalCloudAdConfig(Parcel in) {
        tagId = in.readString();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        isCloseAd = in.readByte() != 0;
        count = in.readInt();
    }

    public static final Creator<GlobalCloudAdConfig> CREATOR = new Creator<GlobalCloudAdConfig>() {
        @Override
        public GlobalCloudAdConfig createFromParcel(Parcel in) {
            return new GlobalCloudAdConfig(in);
        }

        @Override
        public GlobalCloudAdConfig[] newArray(int size) {
            return new GlobalCloudAdConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeByte((byte) (isCloseAd ? 1 : 0));
        dest.writeInt(count);
    }
}
