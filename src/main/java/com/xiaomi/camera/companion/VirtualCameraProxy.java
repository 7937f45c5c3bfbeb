/*
 * Connects the current app to a virtual camera service and relays camera calls to it. init
 * collects the calling app's identity into an AppEntityInfo, connects through VirtualCameraManager
 * with this object as the callback binder, and registers for the remote's death. Each forwarding
 * operation takes a snapshot of the remote handle and forwards one call, returning STATUS_NO_INIT
 * when there is no handle and STATUS_UNKNOWN_ERROR on RemoteException. Remote messages and the
 * death notice both reach a single Listener through notifyCallback, guarded by mLock. init must
 * succeed before the operations act, and after release they return STATUS_NO_INIT.
 */
package com.xiaomi.camera.companion;

import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The proxy wrapping virtual camera on client side.
 */
public final class VirtualCameraProxy extends IVirtualCameraClient.Stub
        implements IBinder.DeathRecipient {
    private static final String TAG = "VirtualCameraProxy";

    public static final int STREAM_ID_NOTSET = -1;
    public static final int STREAM_ID_NATIVE = 0;
    public static final int STREAM_ID_REMOTE = 1;

    /**
     * Equals Integer.MIN_VALUE, so it is negative like the other error codes but cannot collide
     * with any of the small errno-style values below.
     */
    public static final int STATUS_UNKNOWN_ERROR = 0x80000000;

    public static final int STATUS_OK = 0;
    public static final int STATUS_NO_ERROR = 0;
    public static final int STATUS_NO_INIT = -19; // ENODEV
    public static final int STATUS_BAD_VALUE = -22; // EINVAL
    public static final int STATUS_INVALID_OPERATION = -38; // ENOSYS
    public static final int STATUS_TIMED_OUT = -110; // ETIMEDOUT
    public static final int STATUS_DEAD_OBJECT = -32; // EPIPE

    public static final int CAMERA_ERROR_UNKNOWN = 1;
    public static final int CAMERA_ERROR_EVICTED = 2;
    public static final int CAMERA_ERROR_DISABLED = 3;
    public static final int CAMERA_ERROR_SERVER_DIED = 100;

    /**
     * The three named modes combine the masks below: CAMCORDER 1 is enable only, CAMERA 5 is
     * enable plus copy-out (1|4), and BARCODE_SCANNER 7 is enable plus one-shot plus copy-out
     * (1|2|4).
     */
    public static final int CAMERA_FRAME_CALLBACK_FLAG_NOOP = 0x00000000;
    public static final int CAMERA_FRAME_CALLBACK_FLAG_CAMCORDER = 0x00000001; // 001
    public static final int CAMERA_FRAME_CALLBACK_FLAG_BARCODE_SCANNER = 0x00000007; // 111
    public static final int CAMERA_FRAME_CALLBACK_FLAG_CAMERA = 0x00000005; // 101
    public static final int CAMERA_FRAME_CALLBACK_FLAG_ENABLE_MASK = 0x00000001; // 01
    public static final int CAMERA_FRAME_CALLBACK_FLAG_ONE_SHOT_MASK = 0x00000002; // 10
    public static final int CAMERA_FRAME_CALLBACK_FLAG_COPY_OUT_MASK = 0x00000004; // 100

    public static final int CAMERA_MSG_ERROR = 0x0001;
    public static final int CAMERA_MSG_SHUTTER = 0x0002;
    public static final int CAMERA_MSG_FOCUS = 0x0004;
    public static final int CAMERA_MSG_ZOOM = 0x0008;
    public static final int CAMERA_MSG_PREVIEW_FRAME = 0x0010;
    public static final int CAMERA_MSG_VIDEO_FRAME = 0x0020;
    public static final int CAMERA_MSG_POSTVIEW_FRAME = 0x0040;
    public static final int CAMERA_MSG_RAW_IMAGE = 0x0080;
    public static final int CAMERA_MSG_COMPRESSED_IMAGE = 0x0100;
    public static final int CAMERA_MSG_RAW_IMAGE_NOTIFY = 0x0200;
    public static final int CAMERA_MSG_PREVIEW_METADATA = 0x0400;
    public static final int CAMERA_MSG_FOCUS_MOVE = 0x0800;
    public static final int CAMERA_MSG_STATS_DATA = 0x1000;
    public static final int CAMERA_MSG_META_DATA = 0x2000;
    /**
     * Unlike the single-bit values above, this and CAMERA_MSG_POST_SETUP also set bit 0x0001, so a
     * mask test against CAMERA_MSG_ERROR matches them too; only an equality test tells them apart.
     */
    public static final int CAMERA_MSG_CHANGE_STREAM = 0x4001;
    public static final int CAMERA_MSG_POST_SETUP = 0x4002;

    private final int mCameraId;
    /**
     * Filled from Camera.getCameraInfo during init and read only there, for facing and
     * orientation.
     */
    private final CameraInfo mCameraInfo;
    /**
     * Populated by getCallingAppInfo in init and handed both to the service on connect and to
     * callers of getAppInfo.
     */
    private final AppEntityInfo mAppInfo;
    /**
     * Null until init connects and again after release. It is read and written without mLock,
     * which is why every user copies it to a local before the null check.
     */
    private IVirtualCamera mVirtualCamera;
    /**
     * Guards only mListener. The remote handle is not protected by it.
     */
    private final Object mLock = new Object();
    private Listener mListener;

    public interface Listener {
        /**
         * Called on whichever thread runs notifyCallback, which is a binder thread for remote
         * messages and for the death notice.
         */
        void callback(int msgType, int ext1, int ext2, Bundle metadata);
    }

    public VirtualCameraProxy(int cameraId) {
        mCameraId = cameraId;
        mCameraInfo = new CameraInfo();
        mAppInfo = new AppEntityInfo();
    }

    /**
     * Returns STATUS_NO_INIT if the app identity cannot be gathered or the manager returns no
     * camera. A failed linkToDeath is only logged, so init can report STATUS_OK without death
     * notification in place.
     */
    public int init() {
        if (getCallingAppInfo(mAppInfo) != 0) {
            return STATUS_NO_INIT;
        }
        Camera.getCameraInfo(mCameraId, mCameraInfo);
        // Front camera maps to 0, everything else to 1.
        int facing = (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT ? 0 : 1);
        int orientation = mCameraInfo.orientation;
        // The camera id travels as a string and facing as the 0/1 value above, alongside this
        // process's uid and pid and the gathered app info; a null result means the connection was
        // refused.
        mVirtualCamera =
                VirtualCameraManager.getInstance().connect(VirtualCameraProxy.this, String.valueOf(mCameraId), facing,
                        orientation, Process.myUid(), Process.myPid(), mAppInfo);
        if (mVirtualCamera == null) {
            Log.e(TAG, "init: connection rejected!");
            return STATUS_NO_INIT;
        }
        // link to death
        try {
            mVirtualCamera.asBinder().linkToDeath(VirtualCameraProxy.this, 0);
        } catch (RemoteException e) {
            Log.w(TAG, "init: linkToDeath failed", e);
        }
        return STATUS_OK;
    }

    public AppEntityInfo getAppInfo() {
        return mAppInfo;
    }

    public int getCameraId() {
        return mCameraId;
    }

    /**
     * Clears the field before the remote calls, so any operation that starts afterwards sees null
     * and returns STATUS_NO_INIT. The local copy is still used to disconnect and unlink. Failures
     * of either step are logged and do not stop the rest.
     */
    public void release() {
        Log.d(TAG, "disconnect");
        IVirtualCamera virtualCamera = mVirtualCamera;
        mVirtualCamera = null;
        if (virtualCamera != null) {
            try {
                virtualCamera.disconnect();
            } catch (RemoteException e) {
                Log.w(TAG, "disconnect failed", e);
            }
            try {
                virtualCamera.asBinder().unlinkToDeath(VirtualCameraProxy.this, 0);
            } catch (NoSuchElementException e) {
                Log.w(TAG, "unlinkToDeath failed", e);
            }
        }
        // Runs even when no connection was made, so release is also the cleanup path after a
        // failed init.
        VirtualCameraManager.getInstance().unbind();
    }

    /**
     * Reports the death as CAMERA_MSG_ERROR with ext1 = CAMERA_ERROR_SERVER_DIED and ext2 = 0. The
     * remote handle is left set, so later operations still try the remote and return
     * STATUS_UNKNOWN_ERROR when it throws RemoteException.
     */
    @Override
    public void binderDied() {
        Log.w(TAG, "binderDied");
        // Notify callback to inform clients of the dead service.
        notifyCallback(CAMERA_MSG_ERROR, CAMERA_ERROR_SERVER_DIED, STATUS_OK, null);
    }

    @Override
    public void notifyCallback(int msgType, int ext1, int ext2, Bundle metadata) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "notifyCallback: [" + msgType + ", " + ext1 + ", " + ext2 + "]");
        }
        Listener listener;
        // Only the read is done under the lock, and the listener is invoked outside it, so a slow
        // callback does not block setListener on other threads.
        synchronized (mLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.callback(msgType, ext1, ext2, metadata);
        }
    }

    /**
     * Passing null stops delivery; messages arriving with no listener are dropped.
     */
    public void setListener(Listener listener) {
        synchronized (mLock) {
            this.mListener = listener;
        }
    }

    public int setDisplayOrientation(int degrees) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "setDisplayOrientation: " + degrees);
        }
        // The local copy keeps the null check and the call on the same reference even if release
        // clears the field concurrently. The other forwarding methods follow the same pattern.
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.setDisplayOrientation(degrees);
        } catch (RemoteException e) {
            Log.e(TAG, "setDisplayOrientation failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int setParameters(String params) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "setParameters");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.setParameters(params);
        } catch (RemoteException e) {
            Log.e(TAG, "setParameters failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int getParameters(Camera.Parameters params) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "getParameters");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            // Round trip: the caller's current parameters are flattened to a string, the remote
            // returns a string, and that result is unflattened back into the same object, so the
            // caller sees the values the remote produced.
            String paramString = params.flatten();
            paramString = virtualCamera.getParameters(paramString);
            params.unflatten(paramString);
        } catch (RemoteException e) {
            Log.e(TAG, "getParameters failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int configureOutputStreams(List<StreamConfiguration> streams) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "configureOutputStreams");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.configureOutputStreams(streams);
        } catch (RemoteException e) {
            Log.e(TAG, "configureOutputStreams failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        // Literal 0, the same value as STATUS_OK.
        return 0;
    }

    public int startRepeating(List<Surface> outputSurfaces) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "startRepeating");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.startRepeating(outputSurfaces);
        } catch (RemoteException e) {
            Log.e(TAG, "startRepeating failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int stopRepeating() {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "stopRepeating");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.stopRepeating();
        } catch (RemoteException e) {
            Log.e(TAG, "stopRepeating failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int startCapture(List<Surface> outputSurfaces) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "startCapture");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.startCapture(outputSurfaces);
        } catch (RemoteException e) {
            Log.e(TAG, "startCapture failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int autoFocus() {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "autoFocus");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.autoFocus();
        } catch (RemoteException e) {
            Log.e(TAG, "autoFocus failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int cancelAutoFocus() {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "cancelAutoFocus");
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.cancelAutoFocus();
        } catch (RemoteException e) {
            Log.e(TAG, "cancelAutoFocus failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    public int sendCommand(int cmd, int arg1, int arg2, Bundle metadata) {
        if (CameraHook.IS_DEBUGGABLE) {
            Log.d(TAG, "sendCommand: " + CameraHook.getEventName(cmd));
        }
        IVirtualCamera virtualCamera = mVirtualCamera;
        if (virtualCamera == null) {
            return STATUS_NO_INIT;
        }
        try {
            virtualCamera.sendCommand(cmd, arg1, arg2, metadata);
        } catch (RemoteException e) {
            Log.e(TAG, "sendCommand failed", e);
            return STATUS_UNKNOWN_ERROR;
        }
        return STATUS_OK;
    }

    /**
     * Fills info step by step and returns 0 only when every step succeeds. On any failure it
     * returns STATUS_NO_INIT, leaving the fields set so far in place. Requires a running
     * Application in this process, obtained through ActivityThread.
     */
    public static int getCallingAppInfo(AppEntityInfo info) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            Log.e(TAG, "getCallingAppInfo: application not initialized");
            return STATUS_NO_INIT;
        }
        Context appContext = app.getApplicationContext();
        if (appContext == null) {
            Log.e(TAG, "getCallingAppInfo: context not initialized");
            return STATUS_NO_INIT;
        }

        info.packageName = ActivityThread.currentPackageName();
        if (TextUtils.isEmpty(info.packageName)) {
            return STATUS_NO_INIT;
        }
        // This one package name is refused outright, even though its info would otherwise be
        // gathered.
        if ("android.camera.cts".equals(info.packageName)) {
            return STATUS_NO_INIT;
        }

        // An app with no matching task yields null here, so gathering fails and init returns
        // STATUS_NO_INIT.
        info.activityName = getTopActivityName(appContext, info.packageName);
        if (TextUtils.isEmpty(info.activityName)) {
            return STATUS_NO_INIT;
        }

        PackageInfo packageInfo = getPackageInfo(appContext, info.packageName);
        if (packageInfo == null) {
            return STATUS_NO_INIT;
        }
        info.versionName = packageInfo.versionName;

        ApplicationInfo applicationInfo = getApplicationInfo(appContext, info.packageName);
        if (applicationInfo == null) {
            return STATUS_NO_INIT;
        }
        // Takes the long version code from ApplicationInfo rather than PackageInfo, together with
        // the target SDK level.
        info.versionCode = applicationInfo.longVersionCode;
        info.targetSdkVersion = applicationInfo.targetSdkVersion;

        info.signatures = getHashedSignatures(appContext, info.packageName);
        // An empty list covers both a package with no signers and a lookup or digest failure
        // inside getHashedSignatures.
        if (info.signatures.isEmpty()) {
            return STATUS_NO_INIT;
        }
        return 0;
    }

    /**
     * Walks this app's tasks in the order getAppTasks returns them and takes the first class name
     * whose package matches. For each task the top activity is checked first. The base activity is
     * used only when the task holds more than one activity. Returns null when no task matches or
     * the task list is empty or unavailable.
     */
    private static String getTopActivityName(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<AppTask> appTasks = null;
        try {
            appTasks = am.getAppTasks();
        } catch (Exception e) {
            Log.e(TAG, "Failed to query app tasks!");
        }

        if (appTasks == null || appTasks.isEmpty()) {
            Log.e(TAG, "App task list is empty!");
            return null;
        }

        for (AppTask appTask : appTasks) {
            RecentTaskInfo taskInfo = appTask.getTaskInfo();
            Log.i(TAG, "App task topActivity: " + taskInfo.topActivity);
            if (taskInfo.topActivity != null && packageName.equals(taskInfo.topActivity.getPackageName())) {
                return taskInfo.topActivity.getClassName();
            }
            Log.i(TAG, "App task baseActivity: " + taskInfo.baseActivity);
            // With numActivities 1 the base and top activity are the same, so the base is only
            // worth checking when the task holds several.
            if (taskInfo.numActivities > 1 && taskInfo.baseActivity != null
                    && packageName.equals(taskInfo.baseActivity.getPackageName())) {
                return taskInfo.baseActivity.getClassName();
            }
        }
        return null;
    }

    /**
     * Flags 0 give the basic PackageInfo used for versionName; an unknown package yields null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Like getPackageInfo, a missing package yields null rather than an exception.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns one lowercase hex SHA-1 digest per distinct APK content signer. If the algorithm or
     * package is missing, the error is logged and whatever digests were collected, possibly none,
     * are returned.
     */
    private static List<String> getHashedSignatures(Context context, String packageName) {
        // The set drops duplicate digests, and copying it to a list leaves the order unspecified.
        Set<String> results = new HashSet<>();

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signatures = null;
            if (pi != null && pi.signingInfo != null) {
                signatures = pi.signingInfo.getApkContentsSigners();
            }

            if (signatures != null) {
                for (int i = 0; i < signatures.length; ++i) {
                    // A fresh digest per signature keeps each hash independent of the previous
                    // ones.
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    md.update(signatures[i].toByteArray());
                    String key = getHexString(md.digest());
                    results.add(key);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Failed to find algorithm for getting signing keys");
        } catch (NameNotFoundException e) {
            Log.e(TAG, "Failed to find package for getting signing keys");
        }
        return new ArrayList<>(results);
    }

    /**
     * Each byte becomes exactly two lowercase hex digits. Adding 0x100 forces a three-digit result
     * whose leading 1 is dropped: 0x0a gives 266, "10a", "0a"; -1 masks to 255, gives 511, "1ff",
     * "ff".
     */
    private static String getHexString(byte[] b) {
        StringBuilder result = new StringBuilder();
        for (byte value : b) {
            result.append(Integer.toString((value & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }
}
