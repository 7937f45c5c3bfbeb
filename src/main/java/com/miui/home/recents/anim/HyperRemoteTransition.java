/*
 * A base remote transition with a cross-thread cancel flag plus holders for fast-launch data and a
 * weakly held view. Both flag accessors log, and the tag includes the instance's identity hash so
 * instances can be told apart.
 */
package com.miui.home.recents.anim;

import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.system.BaseRemoteTransition;
import com.miui.home.recents.FastLaunchData;

import java.lang.ref.WeakReference;

public abstract class HyperRemoteTransition extends BaseRemoteTransition {
    /**
     * Volatile so a cancel set on one thread is seen by hasCancel on another.
     */
    private volatile boolean mCancel = false;
    private String TAG = "HyperRemoteTransition" + Integer.toHexString(hashCode());

    public boolean hasCancel() {
        Log.i(TAG, "hasCancel mCancel=" + mCancel);
        return mCancel;
    }

    public void setCancel(boolean cancel) {
        Log.i(TAG, "setCancel mCancel=" + cancel);
        mCancel = cancel;
    }

    /**
     * Held weakly, so the view can still be collected; get() may return null.
     */
    private WeakReference<View> mViewWeakReference;

    public FastLaunchData getFastLaunchData() {
        return mFastLaunchData;
    }

    public void setFastLaunchData(FastLaunchData mFastLaunchData) {
        this.mFastLaunchData = mFastLaunchData;
    }

    private FastLaunchData mFastLaunchData;

    public WeakReference<View> getViewWeakReference() {
        return mViewWeakReference;
    }

    public void setViewWeakReference(WeakReference<View> mViewWeakReference) {
        this.mViewWeakReference = mViewWeakReference;
    }

}
