/*
 * Client-side bridge to a remote service found by the action ACTION_GLOBAL_GUESS_YOU_LIKE in the
 * package from MsaUtils.getMsaPackageName. It sends folder ad list loads, view, click and dislike
 * reports, cloud control fetches, getGameFolders queries and image loads over
 * IGlobalGuessYouLikeAd through RemoteMethodInvoker. A single shared instance keeps the first
 * caller's context. Every public method except getInstance throws on the main thread, then returns
 * null or does nothing when no service resolves the intent. Image loads share a static Uri cache
 * and a per-URL set of waiting callbacks: the first request for a URL starts the remote load, and
 * LoadImageCallback drains the set when the service answers.
 */
package com.miui.msa.preinstall.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.miui.msa.global.guessyoulike.v1.GlobalColudControlInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalFolderRecommendAdInfo;
import com.miui.msa.global.guessyoulike.v1.GlobalImageCallback;
import com.miui.msa.global.guessyoulike.v1.IGlobalGuessYouLikeAd;
import com.miui.msa.global.guessyoulike.v1.IGlobalImageCallback;
import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;
import com.miui.msa.internal.common.utils.MLog;
import com.miui.msa.internal.common.utils.MsaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalGuessYouLikeAdHelper {

    private static final String TAG = "GlobalGuessYouLikeAdHelper";

    /**
     * Used for the isSupported check and for every bound call. buildIntent restricts it to one
     * package.
     */
    private static final String ACTION_GLOBAL_GUESS_YOU_LIKE = "miui.intent.action.ad.GLOBAL_GUESS_YOU_LIKE_SERVICE";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GlobalGuessYouLikeAdHelper sInstance;

    private Context mContext;

    /**
     * Process-wide map from URL to the file Uri of a finished load. An entry is trusted only while
     * that file still exists.
     */
    private static ConcurrentHashMap<String, Uri> sCachedUri = new ConcurrentHashMap<>();
    /**
     * URL to callers awaiting a load in flight, where key presence means the remote load was
     * already started. Every access runs under synchronized(sLoadingIcons), so the check, insert
     * and removal stay atomic together.
     */
    private static Map<String, HashSet<GlobalImageCallback>> sLoadingIcons = new ConcurrentHashMap<>();

    private GlobalGuessYouLikeAdHelper(Context context) {
        // Prefers the application context for this long-lived singleton and falls back to the
        // given context if getApplicationContext returns null.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * The first caller's context wins, and later arguments are ignored once the instance exists.
     */
    public static GlobalGuessYouLikeAdHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GlobalGuessYouLikeAdHelper.class) {
                if (sInstance == null) {
                    sInstance = new GlobalGuessYouLikeAdHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the service's ad list for folderInfo, or null when no service resolves the intent.
     */
    public List<GlobalFolderRecommendAdInfo> loadGlobalFolderRecommendAdInfo(
            final GlobalFolderInfo folderInfo) {
        avoidOnMainThread();
        if (!isSupported()) {
            MLog.e(TAG, "loadGlobalFolderRecommendAdInfo error by not supported!");
            return null;
        }

        MLog.d(TAG, "loadGlobalFolderRecommendAdInfo");
        List<GlobalFolderRecommendAdInfo> result =
                new RemoteMethodInvoker<List<GlobalFolderRecommendAdInfo>, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
                    @Override
                    public List<GlobalFolderRecommendAdInfo> innerInvoke(
                            IGlobalGuessYouLikeAd binder) throws RemoteException {
                        return binder.loadDesktopRecommendAdInfo(folderInfo);
                    }
                }.invoke(buildIntent());
        return result != null ? result : null;
    }

    /**
     * Delivers the image for url to callback, either at once from cache or later through
     * LoadImageCallback, with one remote load per URL however many callers wait on it.
     */
    public void loadImage(final String url, final GlobalImageCallback callback) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }
        MLog.d(TAG, "loadImage");
        try {
            Uri uri = sCachedUri.get(url);
            // The cache is used only if the file at the Uri's path is still present. Otherwise a
            // fresh load starts, and the old entry remains until a successful load replaces it.
            if (uri != null && new File(uri.getPath()).exists()) {
                MLog.e(TAG, "callback return");
                callback.onImageLoadSuccess(url, uri);
                return;
            }

            synchronized (sLoadingIcons) {
                HashSet<GlobalImageCallback> callbacks = sLoadingIcons.get(url);
                // Read before this caller inserts a set, so only the first requester for a URL
                // starts a load. Example: with C1 loading, C2 arrives, finds the key, and the set
                // becomes {C1, C2} without a second remote call.
                boolean isLoading = sLoadingIcons.containsKey(url);
                if (callbacks == null) {
                    callbacks = new HashSet<>();
                    sLoadingIcons.put(url, callbacks);
                }
                callbacks.add(callback);
                if (!isLoading) {
                    boolean started = false;
                    try {
                        // A null or FALSE from invoke both count as not started, because
                        // Boolean.TRUE.equals is true only for TRUE.
                        started = Boolean.TRUE.equals(new RemoteMethodInvoker<Boolean, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
                            @Override
                            public Boolean innerInvoke(IGlobalGuessYouLikeAd binder)
                                    throws RemoteException {
                                try {
                                    // The service receives a LoadImageCallback tied to this URL
                                    // and reports success or failure through it.
                                    binder.loadImage(url, new LoadImageCallback(url));
                                    return Boolean.TRUE;
                                } catch (Exception e) {
                                    MLog.e(TAG, "loadImage innerInvoke exception: ", e);
                                }
                                return Boolean.FALSE;
                            }
                        }.invoke(buildIntent()));
                    } finally {
                        // Also runs when invoke throws, so an unstarted load does not leave a key
                        // that would make later callers wait forever. Every caller gathered so far
                        // is told the load failed.
                        if (!started) {
                            Set<GlobalImageCallback> waiting = sLoadingIcons.remove(url);
                            if (waiting != null) {
                                for (GlobalImageCallback waiter : waiting) {
                                    waiter.onImageLoadFailed(url);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures here, including exceptions from caller callbacks, are only logged.
            MLog.e(TAG, "loadImage exception: ", e);
        }
    }

    /**
     * Reports an impression of info at position. Unlike the internal helper, no counts are
     * attached.
     */
    public void handleView(final GlobalFolderRecommendAdInfo info, final int position) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleView");
        new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
            @Override
            public Void innerInvoke(IGlobalGuessYouLikeAd binder) {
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
     * Sends the whole list with the clicked index and folder id.
     */
    public void handleClick(final List<GlobalFolderRecommendAdInfo> infos, final int appIndex, final long folderId) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleClick");
        new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
            @Override
            public Void innerInvoke(IGlobalGuessYouLikeAd binder) {
                try {
                    binder.handleClick(infos, appIndex, folderId);
                } catch (Exception e) {
                    MLog.e(TAG, "handleViewError: ", e);
                }
                return null;
            }
        }.invoke(buildIntent());
    }

    public void handleDislike(final GlobalFolderRecommendAdInfo info, final int position) {
        avoidOnMainThread();
        if (!isSupported()) {
            return;
        }

        MLog.d(TAG, "handleDislike");
        new RemoteMethodInvoker<Void, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
            @Override
            public Void innerInvoke(IGlobalGuessYouLikeAd binder) {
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
     * Returns the service's cloud control info, or null when no service resolves or the binder
     * call throws.
     */
    public GlobalColudControlInfo getGlobalColudControl() {
        avoidOnMainThread();
        if (!isSupported()) {
            return null;
        }

        MLog.d(TAG, "getGlobalColudControl");
        GlobalColudControlInfo coludControlInfo =
                new RemoteMethodInvoker<GlobalColudControlInfo, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
                    @Override
                    public GlobalColudControlInfo innerInvoke(IGlobalGuessYouLikeAd binder) {
                        try {
                            return binder.getGlobalColudControl();
                        } catch (Exception e) {
                            MLog.e(TAG, "handleViewError: ", e);
                        }
                        return null;
                    }
                }.invoke(buildIntent());
        return coludControlInfo != null ? coludControlInfo : null;
    }

    /**
     * Returns the service's list for folderInfoMap, an empty list for a null map, or null when no
     * service resolves the intent.
     */
    public List<String> getGameFolders(final Map<String, List<String>> folderInfoMap, final boolean isNotFirst) {
        avoidOnMainThread();
        if (!isSupported()) {
            return null;
        }

        MLog.d(TAG, "getGameFolders");
        List<String> gameFolders =
                new RemoteMethodInvoker<List<String>, IGlobalGuessYouLikeAd>(mContext, IGlobalGuessYouLikeAd.class) {
                    @Override
                    public List<String> innerInvoke(IGlobalGuessYouLikeAd binder) throws RemoteException {
                        List<String> emptyList = new ArrayList<>();
                        // For a null map, innerInvoke returns an empty list without calling the
                        // service's getGameFolders. isNotFirst is passed through unchanged.
                        return folderInfoMap != null ? binder.getGameFolders(folderInfoMap, isNotFirst) : emptyList;
                    }
                }.invoke(buildIntent());
        return gameFolders != null ? gameFolders : null;
    }

    /**
     * The explicit package keeps resolution and binding to the service in the package that
     * MsaUtils names.
     */
    private Intent buildIntent() {
        Intent intent = new Intent(ACTION_GLOBAL_GUESS_YOU_LIKE);
        intent.setPackage(MsaUtils.getMsaPackageName(mContext));
        return intent;
    }

    /**
     * True when at least one service in that package handles the action. Each public method checks
     * it before any remote call.
     */
    private boolean isSupported() {
        Intent intent = buildIntent();
        List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentServices(intent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    /**
     * Each public method calls this first, and it throws RuntimeException on the main looper's
     * thread, because results come back synchronously from the remote service.
     */
    private void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }

    /**
     * AIDL stub that the service calls with an image result. mUrl keys sCachedUri and
     * sLoadingIcons, while listeners get the url the service passes.
     */
    private class LoadImageCallback extends IGlobalImageCallback.Stub {

        private String mUrl;

        LoadImageCallback(String url) {
            mUrl = url;
        }

        @Override
        public void onImageLoadSuccess(String url, Uri uri) throws RemoteException {
            try {
                // Cached before the set is drained, so a request arriving after the removal hits
                // the cache rather than starting a duplicate load.
                sCachedUri.put(mUrl, uri);
                synchronized (sLoadingIcons) {
                    Set<GlobalImageCallback> callbacks = sLoadingIcons.remove(mUrl);
                    if (callbacks != null && callbacks.size() > 0) {
                        // Listeners run under the sLoadingIcons lock, so other loadImage calls
                        // block until they return. A throwing listener stops the loop, and the
                        // exception is logged below.
                        for (GlobalImageCallback callback : callbacks) {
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
                    // Removing the set without caching lets the next request for this URL start a
                    // new remote load.
                    Set<GlobalImageCallback> callbacks = sLoadingIcons.remove(mUrl);
                    if (callbacks != null && callbacks.size() > 0) {
                        for (GlobalImageCallback callback : callbacks) {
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
