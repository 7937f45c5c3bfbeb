package com.miui.home.lockscreen;

import android.content.Context;

import com.miui.home.util.LockerPaths;

import java.io.File;

/**
 * Keeps, once per process, which lock screen is applied: its folder, found when the helper is
 * started, until an unlock is forced.
 */
public class LockscreenHelper {
    private static LockscreenHelper sInstance;

    private Context mContext;
    private File mRoot;

    public static synchronized LockscreenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LockscreenHelper();
        }
        return sInstance;
    }

    public boolean isLoaded() {
        return mContext != null;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mRoot = new File(LockerPaths.getLockStyleTargetDir());
    }

    /** The applied lock screen's folder. */
    public File getLockscreenRoot() {
        return mRoot;
    }

    /** Lets the keyguard go at once and forgets the loaded lock screen. */
    public void forceUnlock() {
        LockscreenService.requestUnlock();
        mContext = null;
        mRoot = null;
    }
}
