package com.xiaomi.camera.companion.util;

import android.text.TextUtils;

import com.xiaomi.camera.companion.AppEntityInfo;

/** Stand-in for the camera companion's usage record (not served): remembers which app used which camera last. */
public final class UsageStats {
    private static final UsageStats sInstance = new UsageStats();

    private int mLastCameraId = -1;
    private String mLastPackageName;

    private UsageStats() {
    }

    public static UsageStats getInstance() {
        return sInstance;
    }

    public synchronized void addUsageRecord(int cameraId, AppEntityInfo app) {
        mLastCameraId = cameraId;
        mLastPackageName = app != null ? app.packageName : null;
    }

    /** True when the same app used another camera last, i.e. it is switching cameras. */
    public synchronized boolean isCameraSwitchingInSameApp(int cameraId, AppEntityInfo app) {
        return app != null && mLastCameraId != -1 && mLastCameraId != cameraId
                && TextUtils.equals(mLastPackageName, app.packageName);
    }
}
