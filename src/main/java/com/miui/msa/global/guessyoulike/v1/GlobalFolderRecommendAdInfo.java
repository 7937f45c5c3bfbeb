/*
 * Carries one recommended app ad between processes as a Parcelable: display text, package and
 * icon, sizes, tracking strings, timing values, and lists of view and click monitor URLs. Parcel
 * is read by position, so the Parcel constructor and writeToParcel must keep the same order:
 * longs, strings, an int and two string lists. In that order landingPage and showAdMark sit
 * between tagId and cacheTime, not in declaration order. IGlobalGuessYouLikeAd sends these objects
 * singly for view and dislike reports and as lists for recommendations and clicks.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GlobalFolderRecommendAdInfo implements Parcelable {
    private long id;
    private String title;
    private String summary;
    private String packageName;
    private String iconUri;
    private String ex;
    private String passback;
    private long apkSize;
    private String categoryName;
    private String appName;

    private int showAdMark;
    private String tagId;

    private long cacheTime;
    private long endTimeInMills;


    /**
     * Both monitor lists start empty and non-null, which the Parcel constructor depends on:
     * readStringList appends into the existing list instead of creating one.
     */
    private List<String> viewMonitorUrls = new ArrayList<>();
    private List<String> clickMonitorUrls = new ArrayList<>();
    private String landingPage;

    /**
     * Leaves every field at its default, 0 for the numbers and null for the strings, with both
     * monitor lists empty.
     */
    public GlobalFolderRecommendAdInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getEx() {
        return ex;
    }

    public String getPassback() {
        return passback;
    }

    public String getTagId() {
        return tagId;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        return "GlobalFolderRecommendAdInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconUri='" + iconUri + '\'' +
                ", ex='" + ex + '\'' +
                ", passback='" + passback + '\'' +
                ", apkSize=" + apkSize +
                ", categoryName='" + categoryName + '\'' +
                ", appName='" + appName + '\'' +
                ", tagId='" + tagId + '\'' +
                ", cacheTime=" + cacheTime +
                ", endTimeInMills=" + endTimeInMills +
                ", viewMonitorUrls=" + viewMonitorUrls +
                ", clickMonitorUrls=" + clickMonitorUrls +
                '}';
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public void setViewMonitorUrls(List<String> viewMonitorUrls) {
        this.viewMonitorUrls = viewMonitorUrls;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getEndTimeInMills() {
        return endTimeInMills;
    }

    public void setEndTimeInMills(long endTimeInMills) {
        this.endTimeInMills = endTimeInMills;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public void setClickMonitorUrls(List<String> clickMonitorUrls) {
        this.clickMonitorUrls = clickMonitorUrls;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public int getShowAdMark() {
        return showAdMark;
    }

    public void setShowAdMark(int showAdMark) {
        this.showAdMark = showAdMark;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering or adding a field on
     * one side only shifts every later read and corrupts the object. For example, if landingPage
     * were read before tagId, tagId would receive the landing page string.
     */
    protected GlobalFolderRecommendAdInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        summary = in.readString();
        packageName = in.readString();
        iconUri = in.readString();
        ex = in.readString();
        passback = in.readString();
        apkSize = in.readLong();
        categoryName = in.readString();
        appName = in.readString();
        tagId = in.readString();
        landingPage = in.readString();
        showAdMark = in.readInt();
        cacheTime = in.readLong();
        endTimeInMills = in.readLong();

        // The lists come last and fill the lists created by the field initializers; a null list
        // written by the sender arrives here as an empty list, not null.
        in.readStringList(viewMonitorUrls);
        in.readStringList(clickMonitorUrls);
    }

    public static final Creator<GlobalFolderRecommendAdInfo> CREATOR = new Creator<GlobalFolderRecommendAdInfo>() {
        @Override
        public GlobalFolderRecommendAdInfo createFromParcel(Parcel in) {
            return new GlobalFolderRecommendAdInfo(in);
        }

        @Override
        public GlobalFolderRecommendAdInfo[] newArray(int size) {
            return new GlobalFolderRecommendAdInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value here has a matching read at the same position in the Parcel constructor; flags is
     * not used, so the same bytes are written for arguments and for return values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(packageName);
        dest.writeString(iconUri);
        dest.writeString(ex);
        dest.writeString(passback);
        dest.writeLong(apkSize);
        dest.writeString(categoryName);
        dest.writeString(appName);
        dest.writeString(tagId);
        dest.writeString(landingPage);
        dest.writeInt(showAdMark);
        dest.writeLong(cacheTime);
        dest.writeLong(endTimeInMills);

        // writeStringList writes a length first, or -1 for a null list, so the reader knows where
        // the first list ends and the second begins.
        dest.writeStringList(viewMonitorUrls);
        dest.writeStringList(clickMonitorUrls);
    }
}
