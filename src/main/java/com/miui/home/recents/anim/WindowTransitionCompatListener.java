/*
 * Base class for window-transition listeners that carries a cancel flag. The flag is volatile, so
 * a write on one thread is seen by reads on another, and each read and write is logged under a
 * per-instance tag.
 */
package com.miui.home.recents.anim;

import android.util.Log;

import com.android.systemui.shared.recents.system.WindowTransitionCompat;

public abstract class WindowTransitionCompatListener implements WindowTransitionCompat.WindowTransitionCompatListener {
    private volatile boolean mCancel = false;
    private String TAG = "WindowTransitionCompatListener";
    public WindowTransitionCompatListener() {
        TAG += Integer.toHexString(hashCode());
    }

    public boolean hasCancel() {
        Log.i(TAG, "hasCancel mCancel=" + mCancel);
        return mCancel;
    }

    public void setCancel(boolean cancel){
        Log.i(TAG, "setCancel mCancel=" + cancel);
        mCancel = cancel;
    }

}
