/*
 * Cleans lists of RecommendInfo ad entries and loads icons for RemoteShortcutInfo items.
 * filterRequestedAdList works in place: it removes entries with missing fields, then entries
 * repeating an earlier package name, then packages the launcher already reports through
 * filterByLauncherApps. Other helpers drop entries already present in a second list, convert
 * between RecommendInfo and other types, and compare items by package name. The two icon loaders
 * request a network image on the background thread through one of two ad helpers. On success they
 * switch to the UI thread to store the local uri and start an asynchronous icon load that hands
 * the result to the caller's consumer.
 */
package com.miui.home.launcher.commercial;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.commercial.recommend.RecommendInfo;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;
import com.miui.msa.global.guessyoulike.v1.GlobalImageCallback;
import com.miui.msa.internal.preinstall.v1.ImageCallback;
import com.miui.msa.internal.preinstall.v1.InternalPreInstallAdHelper;
import com.miui.msa.preinstall.v1.GlobalGuessYouLikeAdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class CommercialCommons {

    /**
     * True for null, or for an entry lacking any of package name, icon uri or title.
     */
    private static Predicate<RecommendInfo> sIsRecommendInfoInvalid = info ->
            null == info || TextUtils.isEmpty(info.getPackageName()) || TextUtils.isEmpty(info.getIconUri()) ||
                    TextUtils.isEmpty(info.getTitle());
    /**
     * Two entries count as duplicates when their package names match; TextUtils.equals also treats
     * two null names as equal.
     */
    private static BiFunction<RecommendInfo, RecommendInfo, Boolean> sIsRecommendInfoDuplicate =
            (target, curInfo) -> TextUtils.equals(target.getPackageName(), curInfo.getPackageName());

    /**
     * 通过启动的app过滤掉已经安装在桌面的app
     */
    private static List<RecommendInfo> filterDesktopFolderRecommendAdInfo(List<RecommendInfo> dataList) {
        // Mutates and returns the same list; null passes through unchanged.
        if (null != dataList) {
            filterByLauncherApps(dataList, new Extractor<RecommendInfo>() {
                @Override
                public String getPackageName(RecommendInfo info) {
                    return info.getPackageName();
                }
            });
        }
        return dataList;
    }

    /**
     * 通过启动的app过滤掉已经安装在桌面的app
     */
    public static <T> void filterByLauncherApps(List<T> dataList, Extractor<T> extractor) {
        // Does nothing when there is no launcher, no list or no extractor, or when the launcher
        // returns a null name set.
        Launcher launcher = Application.getLauncher();
        HashSet<String> matchedPackageNames;
        if (launcher != null && dataList != null && extractor != null &&
                (matchedPackageNames = launcher.getMatchedPackageNames(new Integer[]{0})) != null) {
            // Matches are collected first and removed afterwards, so the index loop never sees the
            // list shrink under it.
            ArrayList<T> repeatItems = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                T item = dataList.get(i);
                if (matchedPackageNames.contains(extractor.getPackageName(item))) {
                    repeatItems.add(item);
                }
            }
            for (Object item : repeatItems) {
                // Removes by equals, one occurrence per collected item, so every matched entry
                // goes even when the list holds equal copies.
                dataList.remove(item);
            }
        }
    }

    public static void filterRequestedAdList(List<RecommendInfo> data) {
        String tag = "CommercialCommons";
        // Order matters: the invalid filter runs first, so the duplicate and installed checks see
        // only entries that have a package name. Example: five entries, where one lacks a title,
        // two share a package and one is already installed, shrink to 4, then 3, then 2.
        if (data != null && !data.isEmpty()) {
            MiuiHomeLog.log(tag, "before filter data, data size = " + data.size());
            //过滤信息不完整的data

            Utilities.filterCollection(data, sIsRecommendInfoInvalid);

            MiuiHomeLog.log(tag, "after filter error data, valid data size = " + data.size());
            //过滤重复的data
            Utilities.removeDuplicates(data, sIsRecommendInfoDuplicate);
            MiuiHomeLog.log(tag, "after filter duplicate data, the remaining data size = " + data.size());
            //过滤掉已安装的
            filterDesktopFolderRecommendAdInfo(data);
            MiuiHomeLog.log(tag, "after filter installed apps, the final remaining data size = " + data.size());
            for (int i = 0; i < data.size(); i++) {
                // Logs each surviving title at debug level, in final order.
                MiuiHomeLog.debug(tag, "requested ad list, i=" + i + ", label=" + data.get(i).getTitle());
            }
        } else {
            MiuiHomeLog.log(tag, "don't filter data, requested data is empty");
        }
    }

    public static boolean filterDuplicatesAd(List<RecommendInfo> targetList, List<RecommendInfo> srcList) {
        // Example: target [a, b, c] and src [b, d], matched by package name, leave target [a, c]
        // and return true; with no overlap or a null list it returns false and nothing changes.
        if (null != targetList && null != srcList) {
            List<RecommendInfo> repeatItems = new ArrayList<>();
            for (RecommendInfo srcItem : targetList) {
                for (RecommendInfo localAdItem : srcList) {
                    //过滤重复
                    if (!repeatItems.contains(srcItem) && sIsRecommendInfoDuplicate.apply(srcItem, localAdItem)) {
                        repeatItems.add(srcItem);
                    }
                }
            }
            if (!repeatItems.isEmpty()) {
                // removeAll drops every element equal to a collected item.
                targetList.removeAll(repeatItems);
                return true;
            }
        }
        return false;
    }

    public static <T> List<RecommendInfo> buildRecommendInfoList(List<T> source, Function<T, RecommendInfo> extractor) {
        // Null in gives null out, while an empty list gives an empty result.
        if (null == source) {
            return null;
        }
        List<RecommendInfo> result = new ArrayList<>();
        Utilities.stream(source).forEach(t -> {
            RecommendInfo info = extractor.apply(t);
            // Items the extractor maps to null are skipped, so the result can be shorter than the
            // source.
            if (null != info) {
                result.add(info);
            }
        });
        return result;
    }

    public static <T> List<T> getFromRecommendInfoList(List<RecommendInfo> source, Function<RecommendInfo, T> extractor) {
        if (null == source) {
            return null;
        }
        List<T> result = new ArrayList<>();
        // Unlike buildRecommendInfoList, null results are kept, so the output has one entry per
        // source item in the same order.
        Utilities.stream(source).forEach(recommendInfo -> result.add(extractor.apply(recommendInfo)));
        return result;
    }

    public static boolean equals(RemoteShortcutInfo target, RecommendInfo recommendInfo) {
        if (target != null && recommendInfo != null) {
            // Matches by package name alone; false when either argument is null.
            return TextUtils.equals(recommendInfo.getPackageName(), target.getPackageName());
        }
        return false;
    }

    private static void onLoadSuccess(final Uri uri, final RemoteShortcutInfo info, final Consumer<Drawable> callback) {
        // Icon state is changed only inside this UI-thread runnable.
        Utilities.useLauncherToRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                info.setLocalIconUri(uri);
                // The drawable is cleared first, so getIconAsync receives null as the current
                // drawable; with no launcher the async load is skipped and only the new uri stays
                // stored.
                info.setIconDrawable(null);
                if (Application.getLauncher() != null) {
                    info.getIconAsync(Application.getInstance(), info.getIconDrawable(), callback);
                }
            }
        });
    }

    public static void loadIconFromGlobal(RemoteShortcutInfo info, Consumer<Drawable> callback) {
        // Needs both an app id and a network icon url; otherwise no request is made and the
        // consumer is never called.
        if (isRemoteShortcutInfoValidForLoadIcon(info)) {
            // Held weakly so a pending request does not keep the shortcut reachable; if it is
            // collected before a callback arrives, the result is dropped and the consumer is not
            // called.
            WeakReference<RemoteShortcutInfo> wkInfo = new WeakReference<>(info);
            GlobalImageCallback callBack = new GlobalImageCallback() {
                @Override
                public void onImageLoadFailed(String url) {
                    RemoteShortcutInfo item = wkInfo.get();
                    if (item != null) {
                        MiuiHomeLog.debug("CommercialCommons", "load icon failed, label=" + item.getLable());
                    }
                }

                @Override
                public void onImageLoadSuccess(String url, Uri uri) {
                    RemoteShortcutInfo item = wkInfo.get();
                    if (item != null) {
                        MiuiHomeLog.debug("CommercialCommons", "load icon success, label=" + item.getLable());
                        onLoadSuccess(uri, item, callback);
                    }
                }
            };
            // The image request is issued from the background thread, and a successful result then
            // goes through onLoadSuccess.
            BackgroundThread.post(() -> {
                RemoteShortcutInfo item = wkInfo.get();
                if (item != null) {
                    MiuiHomeLog.debug("CommercialCommons", "begin to request image, label=" + item.getLable());
                    GlobalGuessYouLikeAdHelper.getInstance(Application.getInstance()).loadImage(item.getNetIconUrl(), callBack);
                }
            });
        }
    }

    public static void loadIconFromCN(RemoteShortcutInfo info, Consumer<Drawable> callback) {
        // Same flow as loadIconFromGlobal, but the request goes through InternalPreInstallAdHelper
        // and the success log also includes the url.
        if (isRemoteShortcutInfoValidForLoadIcon(info)) {
            WeakReference<RemoteShortcutInfo> wkInfo = new WeakReference<>(info);
            ImageCallback callBack = new ImageCallback() {
                @Override
                public void onImageLoadFailed(String url) {
                    RemoteShortcutInfo item = wkInfo.get();
                    if (item != null) {
                        MiuiHomeLog.debug("CommercialCommons", "load icon failed, label=" + item.getLable());
                    }
                }

                @Override
                public void onImageLoadSuccess(String url, Uri uri) {
                    RemoteShortcutInfo item = wkInfo.get();
                    if (item != null) {
                        MiuiHomeLog.debug("CommercialCommons", "load icon success, label=" + item.getLable() + ", url=" + url);
                        onLoadSuccess(uri, item, callback);
                    }
                }
            };
            BackgroundThread.post(() -> {
                RemoteShortcutInfo item = wkInfo.get();
                if (item != null) {
                    MiuiHomeLog.debug("CommercialCommons", "begin to request image, label=" + item.getLable());
                    InternalPreInstallAdHelper.getInstance(Application.getInstance()).loadImage(item.getNetIconUrl(), callBack);
                }
            });
        }
    }

    private static boolean isRemoteShortcutInfoValidForLoadIcon(RemoteShortcutInfo info) {
        return info != null && !TextUtils.isEmpty(info.getAppId()) && !TextUtils.isEmpty(info.getNetIconUrl());
    }

    /**
     * Supplies the package name for filterByLauncherApps, letting it filter lists of any item
     * type.
     */
    public static abstract class Extractor<T> {
        public abstract String getPackageName(T t);
    }

}
