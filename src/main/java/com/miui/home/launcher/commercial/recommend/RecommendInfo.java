/*
 * Gathers a recommendation ad from either of two ad-info types into one value object that the
 * controller reads. Both constructors copy the same fields and turn the id and tag id into strings
 * by concatenating with "". They keep the source object, which getData returns untyped.
 */
package com.miui.home.launcher.commercial.recommend;

import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;

public class RecommendInfo {
    private String mIconUri;
    private String mTitle;
    private String mPackageName;
    private long mCacheTime;
    private long mEndTimeInMills;
    private String mId;
    private String mTagId;
    private Object mData;

    public RecommendInfo(FolderRecommendAdInfo folderRecommendAdInfo) {
        mPackageName = folderRecommendAdInfo.getPackageName();
        mTitle = folderRecommendAdInfo.getTitle();
        mIconUri = folderRecommendAdInfo.getIconUri();
        mCacheTime = folderRecommendAdInfo.getCacheTime();
        mEndTimeInMills = folderRecommendAdInfo.getEndTimeInMills();
        // Concatenating with "" gives a String whatever the source type is; a null reference
        // becomes "null".
        mId = "" + folderRecommendAdInfo.getId();
        mTagId = "" + folderRecommendAdInfo.getTagId();
        mData = folderRecommendAdInfo;
    }

    public RecommendInfo(GlobalFolderRecommendAdInfo folderRecommendAdInfo) {
        mPackageName = folderRecommendAdInfo.getPackageName();
        mTitle = folderRecommendAdInfo.getTitle();
        mIconUri = folderRecommendAdInfo.getIconUri();
        mCacheTime = folderRecommendAdInfo.getCacheTime();
        mEndTimeInMills = folderRecommendAdInfo.getEndTimeInMills();
        mId = "" + folderRecommendAdInfo.getId();
        mTagId = "" + folderRecommendAdInfo.getTagId();
        mData = folderRecommendAdInfo;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getIconUri() {
        return mIconUri;
    }

    /**
     * A duration: the controller adds it to the response time to get its cache end time.
     */
    public long getCacheTime() {
        return mCacheTime;
    }

    /**
     * Used as-is as the controller's view expire time.
     */
    public long getEndTimeInMills() {
        return mEndTimeInMills;
    }

    public Object getData() {
        return mData;
    }

    public String getId() {
        return mId;
    }

    public String getTagId() {
        return mTagId;
    }
}
