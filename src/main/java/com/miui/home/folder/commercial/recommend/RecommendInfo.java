/*
 * Adapts either of two recommendation ad types into one uniform value object. Both constructors
 * copy the same fields and turn the id and tag id into strings. They also keep the source object
 * in mData, so callers can recover the original ad.
 */
package com.miui.home.folder.commercial.recommend;

import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;

public class RecommendInfo {
    /**
     * Holds whichever source object built this instance, so a caller must check its type before
     * casting.
     */
    private Object mData;
    private String mPackageName;
    private String mTitle;
    private String mIconUri;
    private long mCacheTime;
    private long mEndTimeInMills;
    private String mId;
    private String mTagId;

    public RecommendInfo(FolderRecommendAdInfo folderRecommendAdInfo) {
        this.mPackageName = folderRecommendAdInfo.getPackageName();
        this.mTitle = folderRecommendAdInfo.getTitle();
        this.mIconUri = folderRecommendAdInfo.getIconUri();
        this.mCacheTime = folderRecommendAdInfo.getCacheTime();
        this.mEndTimeInMills = folderRecommendAdInfo.getEndTimeInMills();
        // String concatenation converts the id, so mId is never null; a null reference would
        // become the text "null".
        this.mId = folderRecommendAdInfo.getId()+"";
        // The tag id is converted the same way as the id.
        this.mTagId = folderRecommendAdInfo.getTagId()+"";
        this.mData = folderRecommendAdInfo;
    }

    public RecommendInfo(GlobalFolderRecommendAdInfo globalFolderRecommendAdInfo) {
        this.mPackageName = globalFolderRecommendAdInfo.getPackageName();
        this.mTitle = globalFolderRecommendAdInfo.getTitle();
        this.mIconUri = globalFolderRecommendAdInfo.getIconUri();
        this.mCacheTime = globalFolderRecommendAdInfo.getCacheTime();
        this.mEndTimeInMills = globalFolderRecommendAdInfo.getEndTimeInMills();
        this.mId = globalFolderRecommendAdInfo.getId()+"";
        this.mTagId = globalFolderRecommendAdInfo.getTagId()+"";
        this.mData = globalFolderRecommendAdInfo;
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

    public long getCacheTime() {
        return mCacheTime;
    }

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
