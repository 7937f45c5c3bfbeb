/*
 * Client-side bridge from an app process to a remote service found by the action
 * ACTION_INTERNAL_PREINSTALL in the package from MsaUtils.getMsaPackageName. One shared instance,
 * built from the first caller's context, sends folder ad loads, view, click and dislike reports,
 * cloud control fetches and image loads over IInternalPreInstallAdV2 through RemoteMethodInvoker.
 * Every public method except getInstance throws on the main thread, and returns null or does
 * nothing when no service resolves the intent. For two fixed folder tag IDs, counts from
 * FolderUtils are copied onto outgoing objects, and the cloud control reply seeds the initial
 * counts. Image loads share a static Uri cache and a per-URL set of waiting callbacks, which
 * LoadImageCallback drains when the service answers.
 */
package com.miui.msa.internal.preinstall.v2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.miui.msa.utils.FolderUtils;
import com.msa.sdk.tool.MLog;
import com.msa.sdk.tool.MsaUtils;
import com.msa.sdk.tool.RemoteMethodInvoker;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class InternalPreInstallAdHelperV2 {

    private static final String TAG = "InternalPreInstallAdHelperV2";

    /**
     * Used both for the isSupported lookup and for every bound call; buildIntent adds an explicit
     * package, so only a service in that package can match.
     */
    private static final String ACTION_INTERNAL_PREINSTALL = "miui.intent.action.ad.INTERNAL_PREINSTALL_SERVICEV2";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile InternalPreInstallAdHelperV2 sInstance;

    /**
     * Only folders with one of these two tag IDs get FolderUtils counts attached, and
     * saveInitAdCount stores initial counts under both.
     */
    private static final String TAGID_PRE_INSTALL_RECOMMEND = "1.32.5.1";
    private static final String TAGID_PRE_INSTALL_HOT = "1.32.5.3";

    private Context mContext;

    /**
     * Static, so shared by every caller in the process: maps a URL to the local file Uri that a
     * finished load returned. An entry is reused only while the file at its path still exists.
     */
    private static ConcurrentHashMap<String, Uri> sCachedUri = new ConcurrentHashMap<>();
    /**
     * Maps a URL to the callers waiting on a load in flight, and a present key means a remote load
     * was already started. All reads and updates happen inside synchronized(sLoadingIcons),
     * because the check-then-put spans several map calls that ConcurrentHashMap alone does not
     * make atomic.
     */
    private static Map<String, HashSet<ImageCallback>> sLoadingIcons = new ConcurrentHashMap<>();

    private InternalPreInstallAdHelperV2(Context context) {
        // Keeps the application context so the long-lived singleton does not hold the caller's
        // context. It falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Only the context from the first call that creates the instance is used; contexts passed on
     * later calls are ignored.
     */
    public static InternalPreInstallAdHelperV2 getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InternalPreInstallAdHelperV2.class) {
                if (sInstance == null) {
                    sInstance = new InternalPreInstallAdHelperV2(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the service's ad list for the folder, or null when folderInfo is null or no service
     * resolves the intent.
     */
    public List<FolderRecommendAdInfo> loadFolderRecommendAdInfo(final FolderInfo folderInfo) {
        avoidOnMainThread();
        if (!isSupported() || folderInfo == null) {
            return null;
        }

        MLog.d(TAG, "loadDesktopRecommendAdInfo");
        String tagId = folderInfo.getTagId();
        // For the hot and recommend tags, the locally tracked init, install and delete counts and
        // the deleted package list are written into folderInfo before it is sent. Other tag IDs
        // are sent unchanged.
        if (TextUtils.equals(TAGID_PRE_INSTALL_RECOMMEND, tagId)
                || TextUtils.equals(TAGID_PRE_INSTALL_HOT, tagId)) {
            int initCount = FolderUtils.getInitCount(tagId);
            int installCount = FolderUtils.getInstallCount(tagId);
            int deleteCount = FolderUtils.getDeleteCount(tagId);
            List<String> deletePackages = FolderUtils.getDeletePackages(tagId);
            folderInfo.setInitValue(initCount);
            folderInfo.setInstalledValue(installCount);
            folderInfo.setDeletedValue(deleteCount);
            folderInfo.setDeletedPackages(deletePackages);
            MLog.d(TAG, "tagId=" + tagId + ",initCount=" + initCount + ",installCount=" + installCount
                    + ",deleteCount=" + deleteCount + ",installPackages=" + folderInfo.getPackages()
                    + ",deletePackages=" + deletePackages);
        }
        // invoke is handed the intent from buildIntent, innerInvoke runs the call on the binder it
        // receives, and the value invoke returns is this method's result.
        return new RemoteMethodInvoker<List<FolderRecommendAdInfo>, IInternalPreInstallAdV2>(mContext, IInternalPreInstallAdV2.class) {
            @Override
            public List<FolderRecommendAdInfo> innerInvoke(IInternalPreInstallAdV2 binder) throws RemoteException {
                return binder.loadDesktopRecommendAdInfo(folderInfo);
            }
        }.invoke(buildIntent());
    }

    /**
     * Delivers the image for url to callback, either at once from the cache or later through
     * LoadImageCallback. Concurrent requests for the same URL share a single remote load.
     */
    public void loadImage(final String url, final ImageCallback callback) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        MLog.d(TAG, "loadImage");
        try {
            Uri uri = sCachedUri.get(url);
            // A cached Uri is reused only if its file is still on disk. If the file was deleted,
            // the code falls through to a fresh load, and the stale entry stays until a successful
            // load overwrites it.
            if (uri != null && new File(uri.getPath()).exists()) {
                MLog.e(TAG, "callback return");
                callback.onImageLoadSuccess(url, uri);
                return;
            }

            synchronized (sLoadingIcons) {
                HashSet<ImageCallback> callbacks = sLoadingIcons.get(url);
                // isLoading is read before this caller's entry is created, so only the caller that
                // finds no key starts the remote load. Example: A and B request the same URL. A
                // finds no key, inserts {A} and starts the load. B finds the key, the set becomes
                // {A, B}, and one reply notifies both. Because this is a HashSet, the same
                // callback object is held and notified only once.
                boolean isLoading = sLoadingIcons.containsKey(url);
                if (callbacks == null) {
                    callbacks = new HashSet<>();
                    sLoadingIcons.put(url, callbacks);
                }
                callbacks.add(callback);
                if (!isLoading) {
                    boolean started = false;
                    try {
                        // Boolean.TRUE.equals treats a null from invoke the same as FALSE, so any
                        // outcome other than a completed binder.loadImage call counts as not
                        // started.
                        started = Boolean.TRUE.equals(new RemoteMethodInvoker<Boolean, IInternalPreInstallAdV2>(mContext, IInternalPreInstallAdV2.class) {
                            @Override
                            public Boolean innerInvoke(IInternalPreInstallAdV2 binder) throws RemoteException {
                                try {
                                    // A new LoadImageCallback bound to this URL is handed to the
                                    // service, which reports the result through it.
                                    binder.loadImage(url, new LoadImageCallback(url));
                                    return Boolean.TRUE;
                                } catch (Exception e) {
                                    MLog.e(TAG, "loadImage innerInvoke exception: ", e);
                                }
                                return Boolean.FALSE;
                            }
                        }.invoke(buildIntent()));
                    } finally {
                        // Runs even when invoke throws, so a load that never started does not
                        // leave its URL key in sLoadingIcons. Otherwise later requests would join
                        // a set that no reply ever drains. Every waiter collected so far is told
                        // the load failed.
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
            // Exceptions, including those thrown by a caller's callback, are logged here and not
            // rethrown.
            MLog.e(TAG, "loadImage exception: ", e);
        }
    }

    /**
     * Reports an ad impression at position. For hot or recommend folders, the current counts are
     * first attached to info.
     */
    public void handleView(final FolderRecommendAdInfo info, final int position) {
        avoidOnMainThread();
        if (!isSupported() || info == null) {
            return;
        }

        MLog.d(TAG, "handleView");
        setAdCount(info);
        new RemoteMethodInvoker<Void, IInternalPreInstallAdV2>(mContext, IInternalPreInstallAdV2.class) {
            @Override
            public Void innerInvoke(IInternalPreInstallAdV2 binder) {
                try {
                    binder.handleView(info, position);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * Counts are attached only to the clicked entry at appIndex, while the whole list is sent to
     * the service.
     */
    public void handleClick(final List<FolderRecommendAdInfo> infos, final int appIndex, final long folderId) {
        avoidOnMainThread();
        if (!isSupported() || infos == null || infos.isEmpty()) {
            return;
        }

        MLog.d(TAG, "handleClick");
        setAdCount(infos.get(appIndex));
        new RemoteMethodInvoker<Void, IInternalPreInstallAdV2>(mContext, IInternalPreInstallAdV2.class) {
            @Override
            public Void innerInvoke(IInternalPreInstallAdV2 binder) {
                try {
                    binder.handleClick(infos, appIndex, folderId);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    public void handleDislike(final FolderRecommendAdInfo info, final int position) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleDislike");
        new RemoteMethodInvoker<Void, IInternalPreInstallAdV2>(mContext, IInternalPreInstallAdV2.class) {
            @Override
            public Void innerInvoke(IInternalPreInstallAdV2 binder) {
                try {
                    binder.handleDislike(info, position);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    /**
     * The reply, null included, goes through saveInitAdCount before it is returned, so fetching
     * cloud control can also seed the stored initial counts.
     */
    public CNColudControlInfo getCNColudControl() {
        avoidOnMainThread();
        if (!isSupported()) {
            return null;
        }

        MLog.d(TAG, "getCNColudControl");
        CNColudControlInfo cloudControlInfo = new RemoteMethodInvoker<CNColudControlInfo, IInternalPreInstallAdV2>(mContext, IInternalPreInstallAdV2.class) {
            @Override
            public CNColudControlInfo innerInvoke(IInternalPreInstallAdV2 binder) {
                try {
                    return binder.getCNColudControl();
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
        saveInitAdCount(cloudControlInfo);
        return cloudControlInfo;
    }

    /**
     * Stores the initial ad counts from cloud control once, when the hot
     * value is set (not -1) and no hot init count has been stored yet.
     */
    private void saveInitAdCount(CNColudControlInfo cloudControlInfo) {
        // Example: the stored hot init count is -1 and the reply has hot 5 and rec 8, so rec 8 and
        // hot 5 are stored. A later reply with hot 7 changes nothing, because the stored hot count
        // is now 5. The rec count is therefore written only together with the first hot count.
        if (cloudControlInfo == null || cloudControlInfo.getPreloadHotValue() == -1) {
            return;
        }
        int hotInitCount = FolderUtils.getInitCount(TAGID_PRE_INSTALL_HOT);
        if (hotInitCount == -1) {
            FolderUtils.putInitCount(TAGID_PRE_INSTALL_RECOMMEND, cloudControlInfo.getPreloadRecValue());
            FolderUtils.putInitCount(TAGID_PRE_INSTALL_HOT, cloudControlInfo.getPreloadHotValue());
        }
    }

    /**
     * Copies the FolderUtils init, install and delete counts for the info's tag onto info. Does
     * nothing for null info or for other tags.
     */
    private void setAdCount(FolderRecommendAdInfo info) {
        if (!isHotOrRecFolder(info)) {
            return;
        }
        String tagId = info.getTagId();
        int initCount = FolderUtils.getInitCount(tagId);
        int installCount = FolderUtils.getInstallCount(tagId);
        int deleteCount = FolderUtils.getDeleteCount(tagId);
        info.setInitCount(initCount);
        info.setInstallCount(installCount);
        info.setDeleteCount(deleteCount);
    }

    private boolean isHotOrRecFolder(FolderRecommendAdInfo info) {
        if (info == null) {
            return false;
        }
        return info.getTagId().equals(TAGID_PRE_INSTALL_HOT) || info.getTagId().equals(
                TAGID_PRE_INSTALL_RECOMMEND);
    }

    /**
     * The explicit package limits resolution and binding to the service in the package that
     * MsaUtils reports.
     */
    private Intent buildIntent() {
        Intent intent = new Intent(ACTION_INTERNAL_PREINSTALL);
        intent.setPackage(MsaUtils.getMsaPackageName(mContext));
        return intent;
    }

    /**
     * True when at least one service in that package handles the action. It is checked before
     * every remote call, so when no service matches, each public method becomes a no-op or returns
     * null.
     */
    private boolean isSupported() {
        Intent intent = buildIntent();
        List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentServices(intent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    /**
     * Public methods return remote results synchronously, so each calls this first and throws
     * RuntimeException when running on the main looper's thread.
     */
    private void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    /**
     * AIDL stub that the service calls to report an image result. It keeps the requested URL
     * because sCachedUri and sLoadingIcons are keyed by it, while listeners receive the url
     * argument the service sends back.
     */
    private class LoadImageCallback extends IImageCallback.Stub {

        private String mUrl;

        LoadImageCallback(String url) {
            mUrl = url;
        }

        @Override
        public void onImageLoadSuccess(String url, Uri uri) throws RemoteException {
            try {
                // The Uri is cached before the waiting set is drained, so a loadImage call
                // arriving after the key is removed finds the cache instead of starting another
                // load.
                sCachedUri.put(mUrl, uri);
                synchronized (sLoadingIcons) {
                    Set<ImageCallback> callbacks = sLoadingIcons.remove(mUrl);
                    if (callbacks != null && callbacks.size() > 0) {
                        // Listeners run while the sLoadingIcons lock is held, so other loadImage
                        // calls wait until all of them return. An exception from one listener ends
                        // the loop, is logged below, and the set is already removed.
                        for (ImageCallback callback : callbacks) {
                            callback.onImageLoadSuccess(url, uri);
                        }
                    }
                }
            } catch (Exception e) {
                MLog.e(TAG, "onImageLoadSuccess exception:", e);
            }
        }

        @Override
        public void onImageLoadFailed(String url) throws RemoteException {
            try {
                synchronized (sLoadingIcons) {
                    // A failure leaves sCachedUri untouched but removes the waiting set, so the
                    // next request for this URL starts a new remote load.
                    Set<ImageCallback> callbacks = sLoadingIcons.remove(mUrl);
                    if (callbacks != null && callbacks.size() > 0) {
                        for (ImageCallback callback : callbacks) {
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
