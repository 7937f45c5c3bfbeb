/*
 * Describes a folder by its title, the folder's package name, the package names it contains and a
 * set of tag ids, and moves it between processes as a Parcelable. The reader fills a fresh list
 * with readStringList, so packages is non-null after unparcelling even when the sender had a null
 * list. The title, package name and tagIds can still come back null.
 */
package com.miui.msa.global.guessyoulike.v1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GlobalFolderInfo implements Parcelable {
    List<String> packages;

    String folderTitle;

    String packageName;

    String[] tagIds;

    /**
     * Starts packages as an empty list so callers can add to it without a null check; the other
     * fields start as null.
     */
    public GlobalFolderInfo() {
        packages = new ArrayList<>();
    }

    protected GlobalFolderInfo(Parcel in) {
        packages = new ArrayList<>();
        in.readStringList(packages);
        folderTitle = in.readString();
        packageName = in.readString();
        // createStringArray matches writeStringArray; a null array on the sending side yields null
        // here.
        tagIds = in.createStringArray();
    }

    public static final Creator<GlobalFolderInfo> CREATOR = new Creator<GlobalFolderInfo>() {
        @Override
        public GlobalFolderInfo createFromParcel(Parcel in) {
            return new GlobalFolderInfo(in);
        }

        @Override
        public GlobalFolderInfo[] newArray(int size) {
            return new GlobalFolderInfo[size];
        }
    };

    public List<String> getPackages() {
        return packages;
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

    public String[] getTagIds() {
        return tagIds;
    }

    public void setTagIds(String[] tagIds) {
        this.tagIds = tagIds;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(packages);
        dest.writeString(folderTitle);
        dest.writeString(packageName);
        dest.writeStringArray(tagIds);
    }

}
