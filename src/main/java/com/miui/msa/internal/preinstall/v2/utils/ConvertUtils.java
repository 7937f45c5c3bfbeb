/*
 * Copies preinstall data objects field by field between the v1 and v2 packages, in both
 * directions, for cloud control settings, folder info and recommended ad entries. Each
 * single-object converter returns null for null input; otherwise it builds a fresh target and
 * feeds each getter into the matching setter. The two list converters apply the single-object ad
 * converter to every element. Only the v1 cloud control object is built through reflection; every
 * other target is created with a plain no-arg constructor.
 */
package com.miui.msa.internal.preinstall.v2.utils;

import com.miui.msa.internal.preinstall.v1.CNColudControlInfo;
import com.miui.msa.internal.preinstall.v2.FolderInfo;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {

    private static final String TAG = "ConvertUtils";

    /**
     * Returns null for null input and also when reflective construction fails, so a null result
     * can mean either case. The four fields copied are the close-ad flag, the xout flag, the query
     * type and the xout protection time.
     */
    public static CNColudControlInfo convertCnCloudControlInfoFromV2ToV1(
            com.miui.msa.internal.preinstall.v2.CNColudControlInfo cloudControlInfo) {
        if (cloudControlInfo == null) {
            return null;
        }
        CNColudControlInfo cloudControlInfoV1 = null;
        try {
            // The class is looked up by name and its declared no-arg constructor is made
            // accessible, so the instance can be created even when that constructor is not public.
            Class<?> clazz = Class.forName("com.miui.msa.internal.preinstall.v1.CNColudControlInfo");
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            cloudControlInfoV1 = (CNColudControlInfo) constructor.newInstance();
        } catch (Exception e) {
            // A reflection failure is only logged, and cloudControlInfoV1 stays null. The copy
            // below is then skipped and null is returned.
            MLog.e(TAG, "convertCnCloudControlInfoFromV2ToV1 e:", e);
        }
        if (cloudControlInfoV1 != null) {
            cloudControlInfoV1.setCloseAd(cloudControlInfo.isCloseAd());
            cloudControlInfoV1.setOpenXout(cloudControlInfo.isOpenXout());
            cloudControlInfoV1.setQueryType(cloudControlInfo.getQueryType());
            cloudControlInfoV1.setxOutProtectionInMillis(cloudControlInfo.getxOutProtectionInMillis());
        }
        return cloudControlInfoV1;
    }

    /**
     * Mirror of the method above, but the v2 object comes from a plain constructor, so null input
     * is the only case that returns null.
     */
    public static com.miui.msa.internal.preinstall.v2.CNColudControlInfo convertCnCloudControlInfoFromV1ToV2(
            CNColudControlInfo cloudControlInfoV1) {
        if (cloudControlInfoV1 == null) {
            return null;
        }
        com.miui.msa.internal.preinstall.v2.CNColudControlInfo cloudControlInfo = new com.miui.msa.internal.preinstall.v2.CNColudControlInfo();
        cloudControlInfo.setCloseAd(cloudControlInfoV1.isCloseAd());
        cloudControlInfo.setOpenXout(cloudControlInfoV1.isOpenXout());
        cloudControlInfo.setQueryType(cloudControlInfoV1.getQueryType());
        cloudControlInfo.setxOutProtectionInMillis(cloudControlInfoV1.getxOutProtectionInMillis());
        return cloudControlInfo;
    }

    /**
     * Copies only the title and the packages. The packages value goes from getter to setter as
     * returned, and this method makes no copy of it.
     */
    public static FolderInfo convertFolderInfoFromV1ToV2(
            com.miui.msa.internal.preinstall.v1.FolderInfo folderInfo1) {
        if (folderInfo1 == null) {
            return null;
        }
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderTitle(folderInfo1.getFolderTitle());
        folderInfo.setPackages(folderInfo1.getPackages());
        return folderInfo;
    }

    /**
     * Inverse of convertFolderInfoFromV1ToV2 over the same two fields.
     */
    public static com.miui.msa.internal.preinstall.v1.FolderInfo convertFolderInfoFromV2ToV1(
            FolderInfo folderInfo) {
        if (folderInfo == null) {
            return null;
        }
        com.miui.msa.internal.preinstall.v1.FolderInfo folderInfo1 = new com.miui.msa.internal.preinstall.v1.FolderInfo();
        folderInfo1.setFolderTitle(folderInfo.getFolderTitle());
        folderInfo1.setPackages(folderInfo.getPackages());
        return folderInfo1;
    }

    /**
     * Copies the same 17 fields as convertRecInfoFromV2ToV1. A field added to the ad info classes
     * has to be added to both methods, or it is dropped in one direction. Values such as
     * clickMonitorUrls are handed over exactly as the getter returns them.
     */
    public static FolderRecommendAdInfo convertRecInfoFromV1ToV2(
            com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo folderRecommendAdInfo1) {
        if (folderRecommendAdInfo1 == null) {
            return null;
        }
        FolderRecommendAdInfo folderRecommendAdInfo = new FolderRecommendAdInfo();
        folderRecommendAdInfo.setApkSize(folderRecommendAdInfo1.getApkSize());
        folderRecommendAdInfo.setAppName(folderRecommendAdInfo1.getAppName());
        folderRecommendAdInfo.setCacheTime(folderRecommendAdInfo1.getCacheTime());
        folderRecommendAdInfo.setCategoryName(folderRecommendAdInfo1.getCategoryName());
        folderRecommendAdInfo.setClickMonitorUrls(folderRecommendAdInfo1.getClickMonitorUrls());
        folderRecommendAdInfo.setEndTimeInMills(folderRecommendAdInfo1.getEndTimeInMills());
        folderRecommendAdInfo.setEx(folderRecommendAdInfo1.getEx());
        folderRecommendAdInfo.setIconUri(folderRecommendAdInfo1.getIconUri());
        folderRecommendAdInfo.setId(folderRecommendAdInfo1.getId());
        folderRecommendAdInfo.setLandingPage(folderRecommendAdInfo1.getLandingPage());
        folderRecommendAdInfo.setPackageName(folderRecommendAdInfo1.getPackageName());
        folderRecommendAdInfo.setPassback(folderRecommendAdInfo1.getPassback());
        folderRecommendAdInfo.setShowAdMark(folderRecommendAdInfo1.getShowAdMark());
        folderRecommendAdInfo.setSummary(folderRecommendAdInfo1.getSummary());
        folderRecommendAdInfo.setTagId(folderRecommendAdInfo1.getTagId());
        folderRecommendAdInfo.setTitle(folderRecommendAdInfo1.getTitle());
        folderRecommendAdInfo.setViewMonitorUrls(folderRecommendAdInfo1.getViewMonitorUrls());
        return folderRecommendAdInfo;
    }

    /**
     * Inverse of convertRecInfoFromV1ToV2 over the same 17 fields, in the same order.
     */
    public static com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo convertRecInfoFromV2ToV1(
            FolderRecommendAdInfo folderRecommendAdInfo) {
        if (folderRecommendAdInfo == null) {
            return null;
        }
        com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo folderRecommendAdInfo1 = new com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo();
        folderRecommendAdInfo1.setApkSize(folderRecommendAdInfo.getApkSize());
        folderRecommendAdInfo1.setAppName(folderRecommendAdInfo.getAppName());
        folderRecommendAdInfo1.setCacheTime(folderRecommendAdInfo.getCacheTime());
        folderRecommendAdInfo1.setCategoryName(folderRecommendAdInfo.getCategoryName());
        folderRecommendAdInfo1.setClickMonitorUrls(folderRecommendAdInfo.getClickMonitorUrls());
        folderRecommendAdInfo1.setEndTimeInMills(folderRecommendAdInfo.getEndTimeInMills());
        folderRecommendAdInfo1.setEx(folderRecommendAdInfo.getEx());
        folderRecommendAdInfo1.setIconUri(folderRecommendAdInfo.getIconUri());
        folderRecommendAdInfo1.setId(folderRecommendAdInfo.getId());
        folderRecommendAdInfo1.setLandingPage(folderRecommendAdInfo.getLandingPage());
        folderRecommendAdInfo1.setPackageName(folderRecommendAdInfo.getPackageName());
        folderRecommendAdInfo1.setPassback(folderRecommendAdInfo.getPassback());
        folderRecommendAdInfo1.setShowAdMark(folderRecommendAdInfo.getShowAdMark());
        folderRecommendAdInfo1.setSummary(folderRecommendAdInfo.getSummary());
        folderRecommendAdInfo1.setTagId(folderRecommendAdInfo.getTagId());
        folderRecommendAdInfo1.setTitle(folderRecommendAdInfo.getTitle());
        folderRecommendAdInfo1.setViewMonitorUrls(folderRecommendAdInfo.getViewMonitorUrls());
        return folderRecommendAdInfo1;
    }

    /**
     * A null or empty input gives null rather than an empty list, so callers must null-check.
     * Otherwise the output keeps size and order: three entries become three converted entries at
     * the same positions. A null entry stays null, because the single converter returns null for
     * it.
     */
    public static List<FolderRecommendAdInfo> convertRecListFromV1ToV2(
            List<com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo> recListV1) {
        if (recListV1 == null || recListV1.size() == 0) {
            return null;
        }
        List<FolderRecommendAdInfo> list = new ArrayList<>();
        for (com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo recInfoV1 : recListV1) {
            list.add(convertRecInfoFromV1ToV2(recInfoV1));
        }
        return list;
    }

    /**
     * Same rules as convertRecListFromV1ToV2 in the other direction, including null for an empty
     * list.
     */
    public static List<com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo> convertRecListFromV2ToV1(
            List<FolderRecommendAdInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo> listV1 = new ArrayList<>();
        for (FolderRecommendAdInfo recInfo : list) {
            listV1.add(convertRecInfoFromV2ToV1(recInfo));
        }
        return listV1;
    }

}
