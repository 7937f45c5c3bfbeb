/*
 * Bridges a system relay-icon service into local handoff tasks. A singleton registers one callback
 * with RelayIconHelper on its own handler thread, turns each icon list update into an array of
 * LocalHandoffTask, and pushes that array to the registered TaskListenerInner. The current array
 * is shared state: queryActiveLocalHandoffTask reads it, and startTransferSessionToLocal uses it
 * to map a chosen task id back to a package name and trigger the icon click.
 * registerLocalHandoffSessionListener must run first, because until then no callback is registered
 * and no tasks are produced. Completion and errors of a transfer go to the callback passed to the
 * most recent transfer call.
 */
package com.xiaomi.dist.handoff.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.dist.appmeta.AppMetaProvider;
import com.xiaomi.dist.common.DeviceType;
import com.xiaomi.dist.handoff.AppMeta;
import com.xiaomi.dist.handoff.parcel.DeviceSummary;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;
import com.xiaomi.dist.handoff.system.callback.TransferSessionToLocalCallback;
import com.xiaomi.mirror.synergy.RelayIconCallback;
import com.xiaomi.mirror.synergy.RelayIconHelper;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class MiuiRelayController {
    private static final String TAG = "MiuiRelayController";

    private static volatile MiuiRelayController sInstance;

    private WeakReference<Context> mContextWeakReference;
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * The array is replaced, never changed in place, on each icon update or hide. It starts empty,
     * so a query before any update returns a zero-length array.
     */
    private LocalHandoffTask[] mCurrentTasks = {};
    /**
     * The id is incremented before use, so the first task id handed out is 10001. Ids keep growing
     * across updates and are never reused.
     */
    private int mCurrentSessionId = 10000;
    private TransferSessionToLocalCallback mTransferSessionToLocalCallback;

    /**
     * Gates list updates: icon lists that arrive while the icon is hidden are dropped.
     */
    private boolean mIsIconShow = false;

    /**
     * Keeps the helper callback registered at most once even when the listener is replaced. It
     * stays false if registration threw, so a later register call tries again.
     */
    private boolean mIsAlreadyRegistered = false;

    private TaskListenerInner mTaskListenerInner = null;

    private final RelayIconCallback mRelayIconCallback = new RelayIconCallback() {
        @Override
        public void onIconShow() {
            Log.i(TAG, "onIconShow");
            mIsIconShow = true;
        }

        @Override
        public void onIconHide() {
            Log.i(TAG, "onIconHide");
            mIsIconShow = false;
            if (mTaskListenerInner == null) {
                return;
            }

            // Hiding clears the task list and tells the listener with an empty array.
            mCurrentTasks = new LocalHandoffTask[0];
            mTaskListenerInner.onLocalHandoffTaskUpdate(0, mCurrentTasks);
        }

        @Override
        public void onIconListUpdate(List<RelayIconHelper.RelayIcon> iconList) {
            Log.i(TAG, "onIconUpdate");
            if (mTaskListenerInner == null) {
                return;
            }

            if (!mIsIconShow) {
                return;
            }

            if (mContextWeakReference == null) {
                return;
            }
            // An icon becomes a task only if it has a bitmap, resolves to an AppMeta, and is
            // accepted by HandoffUtil.useMiuiRelay.
            List<LocalHandoffTask> localHandoffTaskList = new ArrayList<>();
            for (RelayIconHelper.RelayIcon relayIcon : iconList) {
                if (relayIcon.getBitmap() == null) {
                    continue;
                }

                AppMeta appMeta = getAppMeta(relayIcon.getPackageName(), relayIcon.getBitmap(), relayIcon.getDescription());
                // A null AppMeta for any one icon aborts the whole update, leaving the previous
                // task array and the listener untouched.
                if (appMeta == null) {
                    Log.e(TAG, "onIconUpdate error, appMeta empty");
                    return;
                }

                boolean isSupportHandoffJson = appMeta.isSupportHandoff();

                if (!HandoffUtil.useMiuiRelay(relayIcon.isSupportHandoff(), isSupportHandoffJson,
                        mContextWeakReference.get(), relayIcon.getPackageName())) {
                    Log.i(TAG, "support handoff, ignore miui relay");
                    continue;
                }

                // Elapsed realtime counts from boot and is not affected by wall-clock changes.
                long discoverTime = SystemClock.elapsedRealtime();

                DeviceSummary deviceSummary = new DeviceSummary(relayIcon.getRemoteDeviceId(),
                        getDeviceType(relayIcon.getRemoteDeviceType()), relayIcon.getRemoteDeviceName());

                // Each task gets a fresh session id, so ids change on every list update even for
                // the same app and device.
                LocalHandoffTask localHandoffTask = new LocalHandoffTask(getNewSessionId(), 0,
                        appMeta.getAppId(), relayIcon.getDescription(), deviceSummary, false, discoverTime);
                localHandoffTask.setAppMeta(appMeta);
                localHandoffTaskList.add(localHandoffTask);
            }

            // When every icon was filtered out, the update is treated as a hide: tasks are cleared
            // and the listener gets an empty array.
            if (localHandoffTaskList.size() == 0) {
                onIconHide();
                Log.i(TAG, "support handoff, ignore miui relay");
                return;
            }

            mCurrentTasks = new LocalHandoffTask[localHandoffTaskList.size()];
            for (int i = 0; i < localHandoffTaskList.size(); i++) {
                mCurrentTasks[i] = localHandoffTaskList.get(i);
            }

            mTaskListenerInner.onLocalHandoffTaskUpdate(0, mCurrentTasks);
        }

        @Override
        public void onRelayComplete(int result) {
            if (mTransferSessionToLocalCallback != null) {
                mTransferSessionToLocalCallback.onComplete(result);
            }
        }

        @Override
        public void onRelayError(int err, String message) {
            if (mTransferSessionToLocalCallback != null) {
                mTransferSessionToLocalCallback.onError(err, message);
            }
        }

        @Override
        public void disableRelayIcon(boolean disable, List<String> disableRelayCpts) {
            mTaskListenerInner.disableRelayIcon(disable, disableRelayCpts);
        }
    };

    private final RelayIconHelper mRelayIconHelper = new RelayIconHelper();

    private MiuiRelayController() {
    }

    /**
     * Double-checked locking; because sInstance is volatile, other threads see a fully constructed
     * instance.
     */
    public static MiuiRelayController getInstance() {
        if (sInstance == null) {
            synchronized (MiuiRelayController.class) {
                if (sInstance == null) {
                    sInstance = new MiuiRelayController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hands back the array the controller currently holds, already completed, so the caller never
     * waits; a later update replaces the field rather than this array.
     */
    Future<LocalHandoffTask[]> queryActiveLocalHandoffTask() {
        Log.i(TAG, "queryActiveLocalHandoffTask");
        return CompletableFuture.completedFuture(mCurrentTasks);
    }

    /**
     * Each call replaces the listener and the context reference. Only the first successful call
     * registers with the helper, passing the lazily created handler so icon callbacks run on that
     * thread.
     */
    void registerLocalHandoffSessionListener(Context context, TaskListenerInner taskListenerInner) {
        Log.i(TAG, "registerLocalHandoffSessionListener");
        mTaskListenerInner = taskListenerInner;
        mContextWeakReference = new WeakReference<>(context);
        if (!mIsAlreadyRegistered) {
            try {
                mRelayIconHelper.registerCallback(context, mRelayIconCallback, getHandler());
                mIsAlreadyRegistered = true;
            } catch (Throwable t) {
                Log.e(TAG, "mRelayIconHelper.registerCallback fail", t);
            }
        }
    }

    void startTransferSessionToLocal(Context context, int handoffTaskId,
                                     TransferSessionToLocalCallback transferSessionToLocalCallback) {
        Log.i(TAG, "startTransferSessionToLocal, handoffTaskId=%s", handoffTaskId);
        // Stored before the lookup so that later onRelayComplete and onRelayError reach this
        // caller; any earlier callback is dropped.
        mTransferSessionToLocalCallback = transferSessionToLocalCallback;

        // With no tasks, the error is reported here. The loop below then finds nothing, and the
        // length check on the later error keeps it from being reported twice.
        if (mCurrentTasks.length == 0) {
            if (mTransferSessionToLocalCallback != null) {
                mTransferSessionToLocalCallback.onError(15, "miui relay task not found");
            }
        }

        try {
            for (int i = 0; i < mCurrentTasks.length; i++) {
                // Linear search by handoff task id. The first match triggers the icon click by
                // package name and returns; completion arrives later through onRelayComplete or
                // onRelayError.
                if (mCurrentTasks[i].getHandoffTaskId() == handoffTaskId) {
                    String packageName = mCurrentTasks[i].getAppMeta().getAndroidPackageName();
                    mRelayIconHelper.performIconClick(context, packageName);
                    return;
                }
            }
            // An unknown task id in a non-empty list is logged and reported to the callback.
            Log.e(TAG, "mRelayIconHelper.performIconClick fail" + " handoffTaskId: " + handoffTaskId + " not find");
            if (mCurrentTasks.length != 0 && transferSessionToLocalCallback != null) {
                transferSessionToLocalCallback.onError(15, "miui relay task not found");
            }
        } catch (Throwable t) {
            // Any throwable from the lookup or the click is reported to the caller as error 13.
            Log.e(TAG, "mRelayIconHelper.performIconClick fail", t);
            if (transferSessionToLocalCallback != null) {
                transferSessionToLocalCallback.onError(13, "appId error");
            }
        }
    }

    /**
     * Maps relay device types 1, 2 and 3 to PC, PAD and PHONE. Any other value, including 4, picks
     * the opposite class to the local device: PHONE on a tablet, PAD otherwise.
     */
    private int getDeviceType(int miuiRelayDeviceType) {
        switch (miuiRelayDeviceType) {
            case 1:
                return DeviceType.PC.asIntType();
            case 2:
                return DeviceType.PAD.asIntType();
            case 3:
                return DeviceType.PHONE.asIntType();
            case 4:
            default:
                if (SystemPropertyUtil.isTablet()) {
                    return DeviceType.PHONE.asIntType();
                } else {
                    return DeviceType.PAD.asIntType();
                }
        }
    }

    /**
     * Creates one HandlerThread on the first call and returns the same handler on every later
     * call.
     */
    private Handler getHandler() {
        Log.d(TAG, "getHandler");
        if (mHandler != null) {
            return mHandler;
        }

        mHandlerThread = new HandlerThread("miui_relay_handler_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        return mHandler;
    }


    private int getNewSessionId() {
        Log.d(TAG, "getNewSessionId");
        return ++mCurrentSessionId;
    }

    /**
     * Returns null for an empty package name or a missing context reference. Otherwise it blocks
     * on AppMetaProvider and falls back to an AppMeta built from the relay data when the query
     * throws or yields null.
     */
    private AppMeta getAppMeta(String packageName, Bitmap bitmap, String label) {
        AppMeta appMeta;
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "getAppMeta packageName empty");
            return null;
        }

        if (mContextWeakReference == null) {
            return null;
        }

        try {
            appMeta = AppMetaProvider.query(mContextWeakReference.get(), packageName).get();
        } catch (ExecutionException | InterruptedException | NullPointerException e) {
            appMeta = null;
            Log.e(TAG, "getAppMeta exception", e);
        }

        // A new mutable copy of the relay bitmap backs the fallback icon drawable, so the drawable
        // does not share the helper's bitmap.
        Bitmap temIcon = bitmap.copy(bitmap.getConfig(), true);

        if (appMeta == null) {
            int ikeySeed = 0x9;
            // The fallback app id is a MurmurHash3 of the UTF-8 package name with a fixed seed, so
            // the same package always maps to the same id. The fallback is marked as not
            // supporting handoff.
            int appId = MurmurHash3.hash(packageName.getBytes(StandardCharsets.UTF_8), ikeySeed);
            appMeta = new AppMeta(appId, label, packageName, null,
                    null, new BitmapDrawable(mContextWeakReference.get().getResources(), temIcon),
                    false);
        }

        return appMeta;
    }

}
