/*
 * Bundles a query type, a global close-ad flag, a refresh string and a list of per-tag
 * GlobalCloudAdConfig entries into one Parcelable, so a whole configuration travels in a single
 * binder reply. Reading mirrors writing field by field: string, byte flag, string, then the typed
 * list. The list hands each element to GlobalCloudAdConfig's own writeToParcel and CREATOR.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GlobalColudControlInfo implements Parcelable {
    private String queryType;
    private boolean isCloseAd;
    private String refresh;
    private List<GlobalCloudAdConfig> configs;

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

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public List<GlobalCloudAdConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<GlobalCloudAdConfig> configs) {
        this.configs = configs;
    }



    protected GlobalColudControlInfo() {

    }

    protected GlobalColudControlInfo(Parcel in) {
        queryType = in.readString();
        isCloseAd = in.readByte() != 0;
        refresh = in.readString();
        // createTypedArrayList pairs with writeTypedList and rebuilds each entry through
        // GlobalCloudAdConfig.CREATOR; a null list written by the sender comes back as null rather
        // than empty.
        configs = in.createTypedArrayList(GlobalCloudAdConfig.CREATOR);
    }

    public static final Creator<GlobalColudControlInfo> CREATOR = new Creator<GlobalColudControlInfo>() {
        @Override
        public GlobalColudControlInfo createFromParcel(Parcel in) {
            return new GlobalColudControlInfo(in);
        }

        @Override
        public GlobalColudControlInfo[] newArray(int size) {
            return new GlobalColudControlInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queryType);
        dest.writeByte((byte) (isCloseAd ? 1 : 0));
        dest.writeString(refresh);
        dest.writeTypedList(configs);
    }
}
