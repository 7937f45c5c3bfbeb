/*
 * Client-side facade over the remote IPreinstallAd service. Each public method first rejects the
 * main thread, then asks PackageManager whether any service answers the action intent in the
 * package named by MsaUtils. Only then does it run an anonymous RemoteMethodInvoker whose
 * innerInvoke makes a single IPreinstallAd call. Exceptions from that call are caught and logged
 * inside innerInvoke, so callers get null, false or nothing instead of an exception. One
 * process-wide instance holds the context used for every lookup and call.
 */
package com.miui.msa.preinstall.v1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Log;

import com.miui.msa.internal.common.aidl.RemoteMethodInvoker;
import com.miui.msa.internal.common.utils.MLog;
import com.miui.msa.internal.common.utils.MsaUtils;

import java.util.List;

public class PreinstallAdHelper {
    private static final String TAG = "PreinstallAdHelper";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreinstallAdHelper sManager;
    private final String PREINSTALL = "miui.intent.action.ad.PREINSTALL_SERVICE";
    private Context mContext;

    private PreinstallAdHelper(Context context) {
        // The application context is preferred so that the singleton does not hold a shorter-lived
        // context. The passed context is used only when getApplicationContext returns null.
        this.mContext = context.getApplicationContext();
        if (null == this.mContext) {
            this.mContext = context;
        }

    }

    /**
     * The context matters only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
    public static PreinstallAdHelper getInstance(Context context) {
        if (null == sManager) {
            synchronized (PreinstallAdHelper.class) {
                // The second null check inside the lock stops two threads that both passed the
                // outer check from creating two instances.
                if (null == sManager) {
                    sManager = new PreinstallAdHelper(context);
                }
            }
        }

        return sManager;
    }

    private Intent buildIntent() {
        // This action string matches the PREINSTALL field. Setting the package restricts
        // resolution to services in the package that MsaUtils returns.
        Intent intent = new Intent("miui.intent.action.ad.PREINSTALL_SERVICE");
        intent.setPackage(MsaUtils.getMsaPackageName(this.mContext));
        return intent;
    }

    /**
     * True only when at least one service matches the intent. A null or empty query result means
     * every public method returns its empty value without trying a call.
     */
    private boolean isSupported() {
        Intent intent = this.buildIntent();
        List<ResolveInfo> services = this.mContext.getPackageManager().queryIntentServices(intent, 0);
        return null != services && !services.isEmpty();
    }

    /**
     * Returns null in three cases: the service is not supported, the remote call throws, or invoke
     * returns null. Calling it on the main thread throws RuntimeException.
     */
    public List<PreinstallAdInfo> getPreinstallAdInfos(final int count) {
        Log.d("PreinstallAdHelper", "getPreinstallAdInfos");
        this.avoidOnMainThread();
        if (!this.isSupported()) {
            return null;
        } else {
            // A fresh intent is built for the call, and invoke's result is cast back to a list.
            List result = (List) (new RemoteMethodInvoker<List<PreinstallAdInfo>, IPreinstallAd>(this.mContext, IPreinstallAd.class) {
                @Override
                public List<PreinstallAdInfo> innerInvoke(IPreinstallAd obj) {
                    try {
                        return obj.getPreinstallAdInfos(count);
                    } catch (Exception e) {
                        Log.e("PreinstallAdHelper", "getPreinstallAdInfos Error: ", e);
                        return null;
                    }
                }
            }).invoke(this.buildIntent());
            return null != result ? result : null;
        }
    }

    public List<PreinstallAdInfo> getPreinstallAdInfosByTagId(final int count, final String tagId) {
        Log.d("PreinstallAdHelper", "getPreinstallAdInfosByTagId");
        this.avoidOnMainThread();
        if (!this.isSupported()) {
            return null;
        } else {
            List result = (List) (new RemoteMethodInvoker<List<PreinstallAdInfo>, IPreinstallAd>(this.mContext, IPreinstallAd.class) {
                @Override
                public List<PreinstallAdInfo> innerInvoke(IPreinstallAd obj) {
                    try {
                        return obj.getPreinstallAdInfosByTagId(count, tagId);
                    } catch (Exception e) {
                        Log.e("PreinstallAdHelper", "getPreinstallAdInfosError: ", e);
                        return null;
                    }
                }
            }).invoke(this.buildIntent());
            return null != result ? result : null;
        }
    }

    /**
     * Fire-and-forget. When the service is missing or the call fails, the caller is not told.
     */
    public void handleView(final List<PreinstallAdInfo> infos) {
        this.avoidOnMainThread();
        if (this.isSupported()) {
            (new RemoteMethodInvoker<Void, IPreinstallAd>(this.mContext, IPreinstallAd.class) {
                @Override
                public Void innerInvoke(IPreinstallAd obj) {
                    try {
                        obj.handleView(infos);
                    } catch (Exception e) {
                        Log.e("PreinstallAdHelper", "handleViewError: ", e);
                    }

                    return null;
                }
            }).invoke(this.buildIntent());
        }
    }

    /**
     * Returns false when the service is missing or the remote call throws. Otherwise it returns
     * the remote answer.
     */
    public boolean handleClick(final PreinstallAdInfo info) {
        boolean ret = false;
        this.avoidOnMainThread();
        if (!this.isSupported()) {
            return false;
        } else {
            Boolean result = (Boolean) (new RemoteMethodInvoker<Boolean, IPreinstallAd>(this.mContext, IPreinstallAd.class) {
                @Override
                public Boolean innerInvoke(IPreinstallAd obj) {
                    try {
                        return obj.handleClick(info);
                    } catch (Exception e) {
                        Log.e("PreinstallAdHelper", "handleClickError: ", e);
                        return false;
                    }
                }
            }).invoke(this.buildIntent());
            MLog.d("PreinstallAdHelper", "handleClick->isSupported.result" + result);
            // A null from invoke falls back to ret, which is false.
            return null != result ? result : ret;
        }
    }

    public void handleDislike(final PreinstallAdInfo info) {
        this.avoidOnMainThread();
        if (this.isSupported()) {
            (new RemoteMethodInvoker<Void, IPreinstallAd>(this.mContext, IPreinstallAd.class) {
                @Override
                public Void innerInvoke(IPreinstallAd obj) {
                    try {
                        obj.handleDislike(info);
                    } catch (Exception e) {
                        Log.e("PreinstallAdHelper", "showDislikeWindows: ", e);
                    }

                    return null;
                }
            }).invoke(this.buildIntent());
        }
    }

    public void handleDislikeByTagId(final PreinstallAdInfo info, final String tagId) {
        this.avoidOnMainThread();
        if (this.isSupported()) {
            (new RemoteMethodInvoker<Void, IPreinstallAd>(this.mContext, IPreinstallAd.class) {
                @Override
                public Void innerInvoke(IPreinstallAd obj) {
                    try {
                        obj.handleDislikeByTagId(info, tagId);
                    } catch (Exception e) {
                        Log.e("PreinstallAdHelper", "handleDislikeByTagId: ", e);
                    }

                    return null;
                }
            }).invoke(this.buildIntent());
        }
    }

    /**
     * Compares loopers. A worker thread without a looper has a null myLooper, so it passes. The
     * main thread is rejected because queryIntentServices and the synchronous transact calls can
     * block.
     */
    private void avoidOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
    }
}
