/*
 * Static helpers for folder recommendation lists and remote shortcut icons. The filtering helpers
 * edit the caller's list in place: they remove invalid entries, then duplicate packages, then
 * packages already matched on the launcher. The conversion helpers map between RecommendInfo lists
 * and other item types. Icon loading checks the shortcut, holds it only weakly, requests the image
 * on a background thread through the global or China ad helper, and on success hops to the UI
 * thread to store the local URI and reload the icon.
 */
package com.miui.home.folder.commercial;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.commercial.recommend.RecommendInfo;
import com.miui.home.temp_business_api.ILauncher;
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
    private static final String TAG = "CommercialCommons";

    /**
     * An entry is invalid when it is null or has an empty package name, icon URI or title.
     */
    private static Predicate<RecommendInfo> sIsRecommendInfoInvalid = info ->
            info == null || TextUtils.isEmpty(info.getPackageName()) ||
                    TextUtils.isEmpty(info.getIconUri()) || TextUtils.isEmpty(info.getTitle());

    /**
     * Compares package names only; both arguments must be non-null because info1 is dereferenced
     * directly.
     */
    private static BiFunction<RecommendInfo, RecommendInfo, Boolean> sIsRecommendInfoDuplicate =
            (info1, info2) -> TextUtils.equals(info1.getPackageName(), info2.getPackageName());

    /**
     * Removes recommendations whose package already matches an app on the launcher.
     *
     * @param source Recommend apps.
     * @return The same list, filtered in place.
     */
    private static List<RecommendInfo> filterDesktopFolderRecommendAdInfo(List<RecommendInfo> source) {
        // A null source is returned unchanged.
        if (source != null) {
            filterByLauncherApps(source, new Extractor<RecommendInfo>() {
                @Override
                public String getPackageName(RecommendInfo recommendInfo) {
                    return recommendInfo.getPackageName();
                }
            });
        }
        return source;
    }

    /**
     * Removes items whose package already matches an app on the launcher.
     *
     * @param list Items to filter in place.
     */
    public static <T> void filterByLauncherApps(List<T> list, Extractor<T> extractor) {
        // Does nothing when there is no launcher instance, list or extractor, or when no matched
        // package set is returned.
        if (ILauncher.Companion.getInstance() != null && list != null && extractor != null) {
            HashSet<String> launcherApps = ILauncher.Companion.getInstance().getMatchedPackageNames(0);
            if (launcherApps != null) {
                // Matches are collected first and removed afterwards, because removing during the
                // index loop would skip the element that follows each removal.
                ArrayList<T> recommendAppList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    T adInfo = list.get(i);
                    if (launcherApps.contains(extractor.getPackageName(adInfo))) {
                        recommendAppList.add(adInfo);
                    }
                }
                for (T info : recommendAppList) {
                    // remove(Object) drops one equal element per call; an item that appears twice
                    // is collected twice, so every matching occurrence goes.
                    list.remove(info);
                }
            }
        }
    }

    /**
     * Lets filterByLauncherApps read a package name from any item type.
     */
    public abstract static class Extractor<T> {
        public abstract String getPackageName(T t);
    }

    /**
     * Filter the invalid or repeated data in the collection.
     */
    public static void filterRequestedAdList(List<RecommendInfo> recommendList) {
        if (recommendList != null && !recommendList.isEmpty()) {
            MiuiHomeLog.log(TAG, "before filter data, data size = " + recommendList.size());
            // Invalid entries are removed before the duplicate pass, so the package comparator
            // never receives a null entry.
            StreamUtils.filterCollection(recommendList, sIsRecommendInfoInvalid);

            MiuiHomeLog.log(TAG, "after filter error data, valid data size = " + recommendList.size());
            StreamUtils.removeDuplicates(recommendList, sIsRecommendInfoDuplicate);

            MiuiHomeLog.log(TAG, "after filter duplicate data, the remaining data size = " + recommendList.size());
            filterDesktopFolderRecommendAdInfo(recommendList);

            MiuiHomeLog.log(TAG, "after filter installed apps, the final remaining data size = "
                    + recommendList.size());
            // Logs each remaining title at debug level, in list order.
            for (int i = 0; i < recommendList.size(); i++) {
                MiuiHomeLog.debug(TAG, "requested ad list, i=" + i + ", label="
                        + recommendList.get(i).getTitle());
            }
        } else {
            MiuiHomeLog.log(TAG, "don't filter data, requested data is empty");
        }
    }

    /**
     * Removes from sourceAdList every entry whose package appears in filterAdInfos and reports
     * whether anything was removed. Example: source packages [a, b, c] with filter packages [b, d]
     * leave [a, c] and return true. Null lists return false.
     */
    public static boolean filterDuplicatesAd(List<RecommendInfo> sourceAdList,
                                             List<RecommendInfo> filterAdInfos) {
        if (sourceAdList != null && filterAdInfos != null) {
            List<RecommendInfo> findAdInfos = new ArrayList<>();
            for (RecommendInfo sourceAdInfo : sourceAdList) {
                for (RecommendInfo filterAdInfo : filterAdInfos) {
                    // Skips entries already found, so an entry matched by several filter items is
                    // collected once.
                    if (!findAdInfos.contains(sourceAdInfo)) {
                        if (sIsRecommendInfoDuplicate.apply(sourceAdInfo, filterAdInfo)) {
                            findAdInfos.add(sourceAdInfo);
                        }
                    }
                }
            }

            if (!findAdInfos.isEmpty()) {
                // removeAll works by equality, so any other source element equal to a found entry
                // is removed as well.
                sourceAdList.removeAll(findAdInfos);
                return true;
            }
        }
        return false;
    }

    /**
     * Create a recommendAppInfoList based on the input list.
     */
    public static <T> List<RecommendInfo> buildRecommendInfoList(List<T> list,
                                                                 Function<T, RecommendInfo> function) {
        // Null input gives null output. Elements that the function maps to null are dropped, so
        // the result can be shorter than the input.
        if (list == null) {
            return null;
        }
        List<RecommendInfo> resultList = new ArrayList<>();
        StreamUtils.stream(list).forEach(data -> {
            RecommendInfo recommendInfo = function.apply(data);
            if (recommendInfo != null) {
                resultList.add(recommendInfo);
            }
        });
        return resultList;
    }

    /**
     * Extract elements in List from recommendAppInfoList.
     */
    public static <T> List<T> getFromRecommendInfoList(List<RecommendInfo> list,
                                                       Function<RecommendInfo, T> function) {
        // Null input gives null output. Every function result is kept, including null, so the
        // sizes always match.
        if (list == null) {
            return null;
        }
        List<T> resultList = new ArrayList<>();
        StreamUtils.stream(list).forEach(data -> resultList.add(function.apply(data)));
        return resultList;
    }

    public static boolean equals(IRemoteShortcutInfo info1, RecommendInfo info2) {
        if (info1 == null || info2 == null) {
            return false;
        }
        // Two null package names compare equal under TextUtils.equals.
        return TextUtils.equals(info2.getPackageName(), info1.getPackageName());
    }

    /**
     * Runs on the UI thread through the launcher. It stores the downloaded local URI and clears
     * the cached drawable before asking for the icon again; the reload is skipped when there is no
     * launcher instance.
     */
    private static void onLoadSuccess(Uri uri, IRemoteShortcutInfo remoteShortcutInfo,
                                      Consumer<Drawable> onAsyncLoaded) {
        UiThread.INSTANCE.useLauncherToRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                remoteShortcutInfo.setLocalIconUri(uri);
                remoteShortcutInfo.setIconDrawable(null);
                if (ILauncher.Companion.getInstance() != null) {
                    remoteShortcutInfo.getIconAsync(ContextProvider.INSTANCE.getAppContext(),
                            remoteShortcutInfo.getIconDrawable(), onAsyncLoaded);
                }
            }
        });
    }

    /**
     * Load icon from global.
     */
    public static void loadIconFromGlobal(IRemoteShortcutInfo remoteShortcutInfo,
                                          Consumer<Drawable> onAsyncLoaded) {
        // Shortcuts without an app id or net icon URL never start a request.
        if (!isRemoteShortcutInfoValidForLoadIcon(remoteShortcutInfo)) {
            return;
        }
        // The pending request keeps only a weak reference to the shortcut. The background task and
        // each callback stop if it has been collected, and failures are only logged.
        WeakReference<IRemoteShortcutInfo> infoRef = new WeakReference<>(remoteShortcutInfo);
        GlobalImageCallback globalImageCallback = new GlobalImageCallback() {

            @Override
            public void onImageLoadSuccess(String url, Uri uri) {
                IRemoteShortcutInfo info = infoRef.get();
                if (info == null) {
                    return;
                }
                MiuiHomeLog.debug(TAG, "load icon success, label=" + info.getLabel());
                onLoadSuccess(uri, info, onAsyncLoaded);
            }

            @Override
            public void onImageLoadFailed(String url) {
                IRemoteShortcutInfo info = infoRef.get();
                if (info == null) {
                    return;
                }
                MiuiHomeLog.debug(TAG, "load icon failed, label=" + info.getLabel());
            }
        };
        // The network request starts off the calling thread; success returns to the UI thread
        // through onLoadSuccess.
        BackgroundThread.post(() -> {
            IRemoteShortcutInfo info = infoRef.get();
            if (info == null) {
                return;
            }
            MiuiHomeLog.debug(TAG, "begin to request image, label=" + info.getLabel());
            GlobalGuessYouLikeAdHelper.getInstance(ContextProvider.INSTANCE.getAppContext())
                    .loadImage(info.getNetIconUrl(), globalImageCallback);
        });
    }

    /**
     * Load icon from china.
     */
    public static void loadIconFromCN(IRemoteShortcutInfo remoteShortcutInfo,
                                      Consumer<Drawable> onAsyncLoaded) {
        if (!isRemoteShortcutInfoValidForLoadIcon(remoteShortcutInfo)) {
            return;
        }
        // Same flow as loadIconFromGlobal, but the request goes through the China pre-install
        // helper and the success log includes the URL.
        WeakReference<IRemoteShortcutInfo> infoRef = new WeakReference<>(remoteShortcutInfo);
        ImageCallback imageCallback = new ImageCallback() {
            @Override
            public void onImageLoadFailed(String url) {
                IRemoteShortcutInfo info = infoRef.get();
                if (info == null) {
                    return;
                }
                MiuiHomeLog.debug(TAG, "load icon failed, label=" + info.getLabel());
            }

            @Override
            public void onImageLoadSuccess(String url, Uri uri) {
                IRemoteShortcutInfo info = infoRef.get();
                if (info == null) {
                    return;
                }
                MiuiHomeLog.debug(TAG, "load icon success, label=" + info.getLabel()
                        + ", url=" + url);
                onLoadSuccess(uri, info, onAsyncLoaded);
            }
        };

        BackgroundThread.post(() -> {
            IRemoteShortcutInfo info = infoRef.get();
            if (info == null) {
                return;
            }
            MiuiHomeLog.debug(TAG, "begin to request image, label=" + info.getLabel());
            InternalPreInstallAdHelper.getInstance(ContextProvider.INSTANCE.getAppContext()).
                    loadImage(info.getNetIconUrl(), imageCallback);
        });
    }

    /**
     * Valid only for a non-null shortcut with a non-empty app id and a non-empty net icon URL.
     */
    private static boolean isRemoteShortcutInfoValidForLoadIcon(IRemoteShortcutInfo remoteShortcutInfo) {
        if (remoteShortcutInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(remoteShortcutInfo.getAppId())
                || TextUtils.isEmpty(remoteShortcutInfo.getNetIconUrl())) {
            return false;
        }
        return true;
    }
}
