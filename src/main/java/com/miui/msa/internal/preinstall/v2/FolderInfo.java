/*
 * Describes a folder of packages, with a title, a tag id, three priority values and a second list
 * of deleted packages, and carries it across processes as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same seven-field order: package list, title, tag id, the three
 * ints, then the deleted list.
 */
package com.miui.msa.internal.preinstall.v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo implements Parcelable {
    /**
     * Package-private and created empty at construction, so the Parcel constructor can fill it in
     * place, and getPackages returns a list rather than null until setPackages replaces it.
     */
    List<String> packages = new ArrayList<>();
    String folderTitle;
    private String tagId;
    private int initValue;//初始刷上报优先级
    private int installedValue;//安装成功以后优先级
    private int deletedValue;//删除后的优先级
    private List<String> deletedPackages = new ArrayList<>();

    public FolderInfo() {
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change this object
     * directly.
     */
    public List<String> getDeletedPackages() {
        return deletedPackages;
    }

    public void setDeletedPackages(List<String> deletedPackages) {
        this.deletedPackages = deletedPackages;
    }

    public int getInitValue() {
        return initValue;
    }

    public void setInitValue(int initValue) {
        this.initValue = initValue;
    }

    public int getInstalledValue() {
        return installedValue;
    }

    public void setInstalledValue(int installedValue) {
        this.installedValue = installedValue;
    }

    public int getDeletedValue() {
        return deletedValue;
    }

    public void setDeletedValue(int deletedValue) {
        this.deletedValue = deletedValue;
    }

    public List<String> getPackages() {
        return packages;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    /**
     * Field initializers run before this body, so both lists already exist when readStringList
     * puts the parcelled strings into them.
     */
    protected FolderInfo(Parcel in) {
        in.readStringList(packages);
        folderTitle = in.readString();
        tagId = in.readString();
        this.initValue = in.readInt();
        this.installedValue = in.readInt();
        this.deletedValue = in.readInt();
        in.readStringList(deletedPackages);
    }

    /**
     * Android looks this up by name to rebuild FolderInfo objects, and each call goes through the
     * protected Parcel constructor.
     */
    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(packages);
        parcel.writeString(folderTitle);
        parcel.writeString(tagId);
        parcel.writeInt(initValue);
        parcel.writeInt(installedValue);
        parcel.writeInt(deletedValue);
        parcel.writeStringList(deletedPackages);
    }
}
