/*
 * Tracks which package has a front-facing camera open, using the camera service's open and close
 * callbacks. Callers can then ask whether a package's tasks need pausing in advance and have the
 * activity task service pause or resume them. One lazily created instance, bound to the
 * application context, serves the process.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.hideapi.ActivityTaskManagerExpose;
import com.miui.home.launcher.Application;

/**
 * Remembers which package holds the front camera, so that a task using it can be paused ahead of
 * a gesture to home like the music apps are.
 */
public class K8FrontCameraManager {
    private static final String TAG = "K8FrontCameraManager";
    /**
     * Volatile together with the double-checked lock in getInstance, so that the lock publishes a
     * single fully built instance to other threads.
     */
    private static volatile K8FrontCameraManager sInstance;

    private final CameraManager mCameraManager;
    /**
     * Written from the camera availability callbacks and read in needPauseAdvance; null while no
     * front camera is open. If several front cameras open, the last opener is kept, and closing
     * any front camera clears it.
     */
    private volatile String mFrontCameraPackage;

    public static K8FrontCameraManager getInstance() {
        if (sInstance == null) {
            synchronized (K8FrontCameraManager.class) {
                if (sInstance == null) {
                    sInstance = new K8FrontCameraManager(Application.getInstance());
                }
            }
        }
        return sInstance;
    }

    private K8FrontCameraManager(Context context) {
        mCameraManager = context.getSystemService(CameraManager.class);
        if (mCameraManager != null) {
            mCameraManager.registerAvailabilityCallback(new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraOpened(String cameraId, String packageId) {
                    if (isFrontCamera(cameraId)) {
                        mFrontCameraPackage = packageId;
                    }
                }

                @Override
                public void onCameraClosed(String cameraId) {
                    if (isFrontCamera(cameraId)) {
                        mFrontCameraPackage = null;
                    }
                }
            }, null);
        }
    }

    private boolean isFrontCamera(String cameraId) {
        try {
            Integer facing = mCameraManager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.LENS_FACING);
            // LENS_FACING may be absent, hence the null check before unboxing; a failed lookup,
            // such as an unknown camera id, counts as not front-facing.
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (Exception e) {
            Log.w(TAG, "isFrontCamera " + cameraId, e);
            return false;
        }
    }

    /** True when the package has the front camera open now. */
    public boolean needPauseAdvance(String packageName) {
        // An empty or null package never matches, and neither does any package while the field is
        // null.
        return !TextUtils.isEmpty(packageName) && packageName.equals(mFrontCameraPackage);
    }

    public void setCameraPauseAdvanced(int[] runningTaskIds, boolean resume) {
        ActivityTaskManagerExpose.getService().invokeSetPauseAdvanced(runningTaskIds, resume);
    }
}
