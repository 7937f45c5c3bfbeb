/*
 * Converts preinstall data objects between the v1 and v2 model packages, in both directions, with
 * one static method per type and direction. Each single-object method returns null for null input.
 * Otherwise it builds a fresh target and copies every field it handles through the matching getter
 * and setter, so both methods for a type must be changed together when a field is added. The list
 * methods map each element through the single-object converter. The v1 cloud-control object is the
 * one target built by reflection rather than a plain constructor, and nothing is kept between
 * calls.
 */
package com.miui.msa.utils;

import com.miui.msa.internal.preinstall.v1.CNColudControlInfo;
import com.miui.msa.internal.preinstall.v2.FolderInfo;
import com.miui.msa.internal.preinstall.v2.FolderRecommendAdInfo;
import com.msa.sdk.tool.MLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {

    private static final String TAG = "ConvertUtils";

    /**
     * Returns null either when infoV2 is null or when the v1 instance cannot be created, and the
     * result does not tell these two cases apart.
     */
    public static CNColudControlInfo convertCnCloudControlInfoFromV2ToV1(com.miui.msa.internal.preinstall.v2.CNColudControlInfo infoV2) {
        if (infoV2 == null) {
            return null;
        }
        CNColudControlInfo infoV1 = null;
        try {
            // The v1 no-argument constructor is looked up with getDeclaredConstructor and made
            // accessible, so creation works even when that constructor is not public.
            Constructor<CNColudControlInfo> declaredConstructor = CNColudControlInfo.class.getDeclaredConstructor();
            declaredConstructor.setAccessible(true);
            infoV1 = declaredConstructor.newInstance();
        } catch (Exception e) {
            // Any reflection failure is logged and leaves infoV1 null, which skips the copy below
            // and yields null.
            MLog.e(TAG, "convertCnCloudControlInfoFromV2ToV1 e:", e);
        }

        // Only these four fields carry over; a v2 field without a setter call here is dropped.
        if (infoV1 != null){
            infoV1.setCloseAd(infoV2.isCloseAd());
            infoV1.setOpenXout(infoV2.isOpenXout());
            infoV1.setQueryType(infoV2.getQueryType());
            infoV1.setxOutProtectionInMillis(infoV2.getxOutProtectionInMillis());
        }

        return infoV1;
    }

    /**
     * Unlike the v2-to-v1 direction, the v2 object comes from its public constructor, so this
     * returns null only for null input.
     */
    public static com.miui.msa.internal.preinstall.v2.CNColudControlInfo convertCnCloudControlInfoFromV1ToV2(
            CNColudControlInfo infoV1) {
        if (infoV1 == null) {
            return null;
        }

        com.miui.msa.internal.preinstall.v2.CNColudControlInfo infoV2 = new com.miui.msa.internal.preinstall.v2.CNColudControlInfo();
        infoV2.setCloseAd(infoV1.isCloseAd());
        infoV2.setOpenXout(infoV1.isOpenXout());
        infoV2.setQueryType(infoV1.getQueryType());
        infoV2.setxOutProtectionInMillis(infoV1.getxOutProtectionInMillis());
        return infoV2;
    }

    /**
     * Copies only the title and the package list, and hands the list to the setter exactly as the
     * getter returns it.
     */
    public static FolderInfo convertFolderInfoFromV1ToV2(
            com.miui.msa.internal.preinstall.v1.FolderInfo infoV1) {
        if (infoV1 == null) {
            return null;
        }

        FolderInfo infoV2 = new FolderInfo();
        infoV2.setFolderTitle(infoV1.getFolderTitle());
        infoV2.setPackages(infoV1.getPackages());
        return infoV2;
    }

    public static com.miui.msa.internal.preinstall.v1.FolderInfo convertFolderInfoFromV2ToV1(
            FolderInfo infoV2) {
        if (infoV2 == null) {
            return null;
        }

        com.miui.msa.internal.preinstall.v1.FolderInfo infoV1 = new com.miui.msa.internal.preinstall.v1.FolderInfo();
        infoV1.setFolderTitle(infoV2.getFolderTitle());
        infoV1.setPackages(infoV2.getPackages());
        return infoV1;
    }

    /**
     * Copies the same seventeen fields as convertRecInfoFromV2ToV1, in the same order; keep the
     * two in step so that a round trip keeps every value.
     */
    public static FolderRecommendAdInfo convertRecInfoFromV1ToV2(com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo infoV1) {
        if (infoV1 == null) {
            return null;
        }
        FolderRecommendAdInfo infoV2 = new FolderRecommendAdInfo();
        infoV2.setApkSize(infoV1.getApkSize());
        infoV2.setAppName(infoV1.getAppName());
        infoV2.setCacheTime(infoV1.getCacheTime());
        infoV2.setCategoryName(infoV1.getCategoryName());
        infoV2.setClickMonitorUrls(infoV1.getClickMonitorUrls());
        infoV2.setEndTimeInMills(infoV1.getEndTimeInMills());
        infoV2.setEx(infoV1.getEx());
        infoV2.setIconUri(infoV1.getIconUri());
        infoV2.setId(infoV1.getId());
        infoV2.setLandingPage(infoV1.getLandingPage());
        infoV2.setPackageName(infoV1.getPackageName());
        infoV2.setPassback(infoV1.getPassback());
        infoV2.setShowAdMark(infoV1.getShowAdMark());
        infoV2.setSummary(infoV1.getSummary());
        infoV2.setTagId(infoV1.getTagId());
        infoV2.setTitle(infoV1.getTitle());
        infoV2.setViewMonitorUrls(infoV1.getViewMonitorUrls());
        return infoV2;
    }

    public static com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo convertRecInfoFromV2ToV1(FolderRecommendAdInfo infoV2) {
        if (infoV2 == null) {
            return null;
        }
        com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo infoV1 = new com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo();
        infoV1.setApkSize(infoV2.getApkSize());
        infoV1.setAppName(infoV2.getAppName());
        infoV1.setCacheTime(infoV2.getCacheTime());
        infoV1.setCategoryName(infoV2.getCategoryName());
        infoV1.setClickMonitorUrls(infoV2.getClickMonitorUrls());
        infoV1.setEndTimeInMills(infoV2.getEndTimeInMills());
        infoV1.setEx(infoV2.getEx());
        infoV1.setIconUri(infoV2.getIconUri());
        infoV1.setId(infoV2.getId());
        infoV1.setLandingPage(infoV2.getLandingPage());
        infoV1.setPackageName(infoV2.getPackageName());
        infoV1.setPassback(infoV2.getPassback());
        infoV1.setShowAdMark(infoV2.getShowAdMark());
        infoV1.setSummary(infoV2.getSummary());
        infoV1.setTagId(infoV2.getTagId());
        infoV1.setTitle(infoV2.getTitle());
        infoV1.setViewMonitorUrls(infoV2.getViewMonitorUrls());
        return infoV1;
    }

    /**
     * A null or empty list gives null, not an empty list, so callers must null-check the result;
     * for example, an input of size 0 returns null, while size 2 returns a new ArrayList of two
     * converted entries in input order.
     */
    public static List<FolderRecommendAdInfo> convertRecListFromV1ToV2(List<com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo> infoV1) {
        if (infoV1 == null || infoV1.size() == 0) {
            return null;
        }
        List<FolderRecommendAdInfo> result = new ArrayList<>();
        for (com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo info : infoV1) {
            // A null element converts to null, so the result keeps a null entry at that position
            // instead of dropping it.
            result.add(convertRecInfoFromV1ToV2(info));
        }
        return result;
    }

    /**
     * Mirrors convertRecListFromV1ToV2: null for null or empty input, otherwise a new list in
     * input order with null elements kept as null.
     */
    public static List<com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo> convertRecListFromV2ToV1(List<FolderRecommendAdInfo> infoV2) {
        if (infoV2 == null || infoV2.size() == 0) {
            return null;
        }
        List<com.miui.msa.internal.preinstall.v1.FolderRecommendAdInfo> result = new ArrayList<>();
        for (FolderRecommendAdInfo info : infoV2) {
            result.add(convertRecInfoFromV2ToV1(info));
        }
        return result;
    }

}
