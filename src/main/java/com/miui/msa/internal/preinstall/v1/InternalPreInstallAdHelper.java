/*
 * Wraps the remote preinstall ad service for callers in this process. Each public method refuses
 * the main thread, asks PackageManager whether any service answers the intent from buildIntent,
 * and then runs one IInternalPreInstallAd call through RemoteMethodInvoker. loadImage adds a
 * static cache of delivered icon Uris and merges concurrent requests for the same url: only the
 * first request per url starts a remote load, and later ones queue their callbacks. The
 * LoadImageCallback handed to the service fills the cache and drains the queued callbacks when the
 * service reports back.
 */
package com.miui.msa.internal.preinstall.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;
import com.miui.msa.internal.common.utils.MLog;
import com.miui.msa.internal.common.utils.MsaUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InternalPreInstallAdHelper {
    private static final String TAG = "InternalPreInstallAdHelper";

    // Service Action: 获取内置预装广告信息
    private static final String ACTION_INTERNAL_PREINSTALL = "miui.intent.action.ad.INTERNAL_PREINSTALL_SERVICE";

    // 存放已下载的Icon路径
    private static ConcurrentHashMap<String, Uri> sCachedUri = new ConcurrentHashMap<>();

    // 存放正在下载的Icon路径
    private static Map<String, HashSet<ImageCallback>> sLoadingIcons = new ConcurrentHashMap<>();

    /**
     * Holds the application context when one exists, so the singleton does not keep the caller's
     * context. It falls back to the given context when getApplicationContext returns null.
     */
    private Context mContext;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile InternalPreInstallAdHelper sInstance;

    private InternalPreInstallAdHelper(Context context) {
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Only the context from the first call is used; later calls get the same instance whatever
     * context they pass.
     */
    public static InternalPreInstallAdHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InternalPreInstallAdHelper.class) {
                if (sInstance == null) {
                    sInstance = new InternalPreInstallAdHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 加载文件夹广告信息
     * @param folderInfo 文件夹信息
     *
     * @return FolderRecommendAdInfo列表
     */
    public List<FolderRecommendAdInfo> loadFolderRecommendAdInfo(FolderInfo folderInfo) {
        // Throws on the main thread, because the remote call below blocks until the service
        // replies.
        avoidOnMainThread();

        // Returns null without any remote call when no service resolves the intent.
        if (!isSupported()) {
            return null;
        }

        MLog.d(TAG, "loadDesktopRecommendAdInfo");

        // innerInvoke receives the service interface, and the value invoke returns is passed back
        // as is, null included.
        List<FolderRecommendAdInfo> recommendAdInfo = new RemoteMethodInvoker<List<FolderRecommendAdInfo>, IInternalPreInstallAd>(mContext,
                IInternalPreInstallAd.class) {
            @Override
            public List<FolderRecommendAdInfo> innerInvoke(IInternalPreInstallAd realBinder) throws RemoteException {
                return realBinder.loadDesktopRecommendAdInfo(folderInfo);
            }
        }.invoke(buildIntent());

        return recommendAdInfo != null ? recommendAdInfo : null;
    }

    /**
     * 加载广告图标
     * @param url Icon的url地址
     *
     */
    public void loadImage(String url, ImageCallback imageCallback) {
        avoidOnMainThread();

        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "loadImage");
        try {
            // A cache hit only counts when the file behind the stored Uri still exists; a deleted
            // file falls through to a fresh remote load.
            Uri uri = sCachedUri.get(url);
            if (uri != null) {
                File file = new File(uri.getPath());

                if (file.exists()) {
                    MLog.e(TAG, "callback return");
                    // A cache hit is answered on the caller's thread without touching
                    // sLoadingIcons.
                    imageCallback.onImageLoadSuccess(url, uri);
                    return;
                }
            }

            // Every read and write of the pending callbacks, here and in LoadImageCallback, holds
            // this lock, so a completion cannot drain the set while a new callback is being added.
            synchronized (sLoadingIcons) {
                HashSet<ImageCallback> loadingCallbacks = sLoadingIcons.get(url);
                // Records whether a load is already pending before a new set is put in. For
                // example, a second call for the same url finds it true, adds its callback to the
                // existing set and returns without a second remote call.
                boolean existUrl = sLoadingIcons.containsKey(url);
                if (loadingCallbacks == null) {
                    loadingCallbacks = new HashSet<>();
                    sLoadingIcons.put(url, loadingCallbacks);
                }

                // HashSet drops duplicates, so the same callback registered twice for one pending
                // url is notified once.
                loadingCallbacks.add(imageCallback);

                if (!existUrl) {
                    boolean started = false;
                    try {
                        // started becomes true only when innerInvoke reached the service call
                        // without an exception. A false or null result from invoke, or an
                        // exception thrown by it, leaves started false.
                        started = Boolean.TRUE.equals(new RemoteMethodInvoker<Boolean, IInternalPreInstallAd>(mContext, IInternalPreInstallAd.class) {
                            @Override
                            public Boolean innerInvoke(IInternalPreInstallAd realBinder) throws RemoteException {
                                try {
                                    // A fresh LoadImageCallback bound to this url goes to the
                                    // service, which reports the result through it later.
                                    realBinder.loadImage(url, new LoadImageCallback(url));
                                    return Boolean.TRUE;
                                } catch (Exception e) {
                                    MLog.e(TAG, "loadImage innerInvoke exception: ", e);
                                }
                                return Boolean.FALSE;
                            }
                        }.invoke(buildIntent()));
                    } finally {
                        // If the load never started, every callback queued for this url, this one
                        // included, is failed at once and the entry is removed, so a later call
                        // can try again instead of waiting forever.
                        if (!started) {
                            Set<ImageCallback> waiting = sLoadingIcons.remove(url);
                            if (waiting != null) {
                                for (ImageCallback waiter : waiting) {
                                    waiter.onImageLoadFailed(url);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions, including ones thrown by the caller's callbacks, are only logged; the
            // caller gets no return signal.
            MLog.e(TAG, "loadImage exception: ", e);
        }
    }

    /**
     * 报告展示信息
     * @param folderRecommendAdInfo FolderRecommendAdInfo
     * @param appIndex 第几个
     *
     */
    public void handleView(FolderRecommendAdInfo folderRecommendAdInfo, int appIndex) {
        avoidOnMainThread();

        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleView");

        // Remote errors are caught and logged inside innerInvoke, so the caller gets no sign that
        // reporting failed.
        new RemoteMethodInvoker<Void, IInternalPreInstallAd>(mContext, IInternalPreInstallAd.class) {
            @Override
            public Void innerInvoke(IInternalPreInstallAd realBinder) {

                try {
                    realBinder.handleView(folderRecommendAdInfo, appIndex);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * 报告点击信息
     * @param folderRecommendAdInfos FolderRecommendAdInfo列表
     * @param appIndex 第几个
     * @param folderId 文件夹ID
     *
     */
    public void handleClick(List<FolderRecommendAdInfo> folderRecommendAdInfos, int appIndex, long folderId) {
        avoidOnMainThread();

        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleClick");

        // Sends the whole list together with the clicked position and folder id; errors are only
        // logged, as in handleView.
        new RemoteMethodInvoker<Void, IInternalPreInstallAd>(mContext, IInternalPreInstallAd.class) {
            @Override
            public Void innerInvoke(IInternalPreInstallAd realBinder) {

                try {
                    realBinder.handleClick(folderRecommendAdInfos, appIndex, folderId);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * 设置不感兴趣
     * @param folderRecommendAdInfo FolderRecommendAdInfo
     * @param dislikeType 什么原因不感兴趣（预留）
     *
     */
    public void handleDislike(FolderRecommendAdInfo folderRecommendAdInfo, int dislikeType) {
        avoidOnMainThread();

        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleDislike");

        // dislikeType is passed through unchanged; errors are only logged.
        new RemoteMethodInvoker<Void, IInternalPreInstallAd>(mContext, IInternalPreInstallAd.class) {
            @Override
            public Void innerInvoke(IInternalPreInstallAd realBinder) {

                try {
                    realBinder.handleDislike(folderRecommendAdInfo, dislikeType);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * 获取中国地区云控信息
     *
     * @return CNColudControlInfo
     */
    public CNColudControlInfo getCNColudControl() {
        avoidOnMainThread();

        if (!isSupported()) {
            return null;
        }

        MLog.d(TAG, "getCNColudControl");

        // A remote error is logged inside innerInvoke and becomes a null result, the same value
        // returned when no service is found.
        CNColudControlInfo cNColudControlInfo = new RemoteMethodInvoker<CNColudControlInfo, IInternalPreInstallAd>(mContext, IInternalPreInstallAd.class) {
            @Override
            public CNColudControlInfo innerInvoke(IInternalPreInstallAd realBinder) {

                try {
                    return realBinder.getCNColudControl();
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());

        return cNColudControlInfo != null ? cNColudControlInfo : null;
    }

    /**
     * Setting the package limits resolution to the package that MsaUtils.getMsaPackageName
     * returns, so only that package's service can answer the action.
     */
    private Intent buildIntent() {
        Intent intent = new Intent(ACTION_INTERNAL_PREINSTALL);
        intent.setPackage(MsaUtils.getMsaPackageName(mContext));
        return intent;
    }

    /**
     * internal service是否存在
     * @return 是否支持
     */
    private boolean isSupported() {
        // Runs a PackageManager query on every public call; a null or empty result means the
        // service is unsupported.
        Intent intent = buildIntent();
        List<ResolveInfo> infoList = mContext.getPackageManager().queryIntentServices(intent, 0);
        return infoList != null && !infoList.isEmpty();
    }

    /**
     * Compares the main looper with the calling thread's looper; a thread without a looper gets
     * null and passes the check.
     */
    private void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    /**
     * Binder-side callback tied to one url. It uses mUrl, not the url the service reports, to pick
     * the cache and pending entries.
     */
    private class LoadImageCallback extends IImageCallback.Stub {
        private String mUrl;

        LoadImageCallback(String url) {
            mUrl = url;
        }

        @Override
        public void onImageLoadSuccess(String url, Uri uri) throws RemoteException {
            try {
                // The Uri is cached before the queue is drained, so a loadImage call arriving
                // after this point hits the cache and skips the remote load, provided the file
                // exists.
                sCachedUri.put(mUrl, uri);

                synchronized (sLoadingIcons) {
                    // remove takes the whole set and clears the pending mark in one step, so later
                    // requests for this url start a new load.
                    Set<ImageCallback> loadingCallbacks = sLoadingIcons.remove(mUrl);

                    if (loadingCallbacks != null && loadingCallbacks.size() > 0) {
                        for (ImageCallback callback : loadingCallbacks) {
                            callback.onImageLoadSuccess(url, uri);
                        }
                    }
                }
            } catch (Exception e) {
                // A callback that throws ends the loop, so the remaining callbacks in the set are
                // not notified; the error is only logged.
                MLog.e(TAG, "onImageLoadSuccess exception:", e);
            }
        }

        @Override
        public void onImageLoadFailed(String url) throws RemoteException {
            try {
                synchronized (sLoadingIcons) {
                    // A failure is not cached. Only the pending entry is removed, so the next
                    // loadImage for this url starts a new remote load.
                    Set<ImageCallback> loadingCallbacks = sLoadingIcons.remove(mUrl);

                    if (loadingCallbacks != null && loadingCallbacks.size() > 0) {
                        for (ImageCallback callback : loadingCallbacks) {
                            callback.onImageLoadFailed(url);
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(TAG, "onImageLoadFailed exception:", e);
            }
        }
    }
}
