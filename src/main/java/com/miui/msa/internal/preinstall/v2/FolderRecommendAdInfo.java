/*
 * Carries one recommended item across processes as a Parcelable. It holds the item's display data
 * (title, summary, package, icon, app and category names, landing page), its tracking data (ex,
 * passback, tag id, two lists of monitor URLs) and its timing and count values. The object is
 * filled through setters or rebuilt from a Parcel via CREATOR. writeToParcel and the Parcel
 * constructor share one fixed order of twenty values that must stay in step, and toString lists
 * every field, list contents included.
 */
package com.miui.msa.internal.preinstall.v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FolderRecommendAdInfo implements Parcelable {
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
    private String tagId;
    private String landingPage;
    private int showAdMark;
    private long cacheTime;
    private long endTimeInMills;
    /**
     * Both URL lists start empty, so the Parcel constructor can read into them and the getters
     * return an empty list rather than null for a default object.
     */
    private List<String> viewMonitorUrls = new ArrayList<>();
    private List<String> clickMonitorUrls = new ArrayList<>();
    private int initCount;
    private int installCount;
    private int deleteCount;

    public FolderRecommendAdInfo() {
    }

    /**
     * Reads in writeToParcel's order: id, six strings, apkSize, four strings, showAdMark,
     * cacheTime, endTimeInMills, the two URL lists, then the three counts. A mismatch such as
     * swapping apkSize and cacheTime would not fail at read time; it would silently put each long
     * in the other's field.
     */
    protected FolderRecommendAdInfo(Parcel in) {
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
        // readStringList fills the list made by the field initializer, which already exists
        // because initializers run before this constructor body.
        in.readStringList(viewMonitorUrls);
        in.readStringList(clickMonitorUrls);
        initCount = in.readInt();
        installCount = in.readInt();
        deleteCount = in.readInt();
    }

    /**
     * Android locates this CREATOR by name. createFromParcel hands the Parcel to the protected
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<FolderRecommendAdInfo> CREATOR = new Creator<FolderRecommendAdInfo>() {
        @Override
        public FolderRecommendAdInfo createFromParcel(Parcel in) {
            return new FolderRecommendAdInfo(in);
        }

        @Override
        public FolderRecommendAdInfo[] newArray(int size) {
            return new FolderRecommendAdInfo[size];
        }
    };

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

    /**
     * Returns the live list with no defensive copy, so edits made by a caller are what
     * writeToParcel later sends.
     */
    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    /**
     * Stores the given reference as is, replacing the empty default list.
     */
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

    public int getInitCount() {
        return initCount;
    }

    public void setInitCount(int initCount) {
        this.initCount = initCount;
    }

    public int getInstallCount() {
        return installCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }

    public int getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(int deleteCount) {
        this.deleteCount = deleteCount;
    }

    /**
     * Zero, because none of the twenty values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each long is written with writeLong and each int with writeInt to match the read types
     * exactly. If apkSize were written as an int but read back as a long, the reader would take
     * four bytes past it and misalign every later field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(summary);
        parcel.writeString(packageName);
        parcel.writeString(iconUri);
        parcel.writeString(ex);
        parcel.writeString(passback);
        parcel.writeLong(apkSize);
        parcel.writeString(categoryName);
        parcel.writeString(appName);
        parcel.writeString(tagId);
        parcel.writeString(landingPage);
        parcel.writeInt(showAdMark);
        parcel.writeLong(cacheTime);
        parcel.writeLong(endTimeInMills);
        parcel.writeStringList(viewMonitorUrls);
        parcel.writeStringList(clickMonitorUrls);
        parcel.writeInt(initCount);
        parcel.writeInt(installCount);
        parcel.writeInt(deleteCount);
    }

    /**
     * Builds the text by string concatenation, so null strings appear as null and each list prints
     * through its own toString, for example [a, b].
     */
    @Override
    public String toString() {
        return "FolderRecommendAdInfo{" +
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
                ", landingPage='" + landingPage + '\'' +
                ", showAdMark=" + showAdMark +
                ", cacheTime=" + cacheTime +
                ", endTimeInMills=" + endTimeInMills +
                ", viewMonitorUrls=" + viewMonitorUrls +
                ", clickMonitorUrls=" + clickMonitorUrls +
                ", initCount=" + initCount +
                ", installCount=" + installCount +
                ", deleteCount=" + deleteCount +
                '}';
    }
}
