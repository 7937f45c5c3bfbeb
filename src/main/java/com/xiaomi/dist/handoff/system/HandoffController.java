/*
 * Binds to a handoff control service, reached by an intent action within a package that
 * HandoffUtil picks, and forwards task queries, listener registration and session transfers to it.
 * Service calls go through a ServiceExecutor whose callbacks run on one dedicated master thread,
 * and each public method reads the current executor once. Each successful bind resets the retry
 * count and calls restoreState, which re-registers the task listener and restarts any stored
 * discovery callbacks. If the binder dies, listeners get an empty task list, the listener id is
 * cleared and a delayed rebind is scheduled. Task arrays get app metadata attached before they
 * reach callers.
 */
package com.xiaomi.dist.handoff.system;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.dist.appmeta.AppMetaProvider;
import com.xiaomi.dist.handoff.AppMeta;
import com.xiaomi.dist.handoff.IActiveLocalHandoffTaskListener;
import com.xiaomi.dist.handoff.IHandoffControlService;
import com.xiaomi.dist.handoff.IRelayCallBack;
import com.xiaomi.dist.handoff.IRemoteHandoffDeviceCallback;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;
import com.xiaomi.dist.handoff.system.callback.TransferSessionToLocalCallback;
import com.xiaomi.dist.utils.Schedulers;
import com.xiaomi.dist.utils.ServiceExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

class HandoffController {

    private static final String TAG = "HandoffController";

    /**
     * With a 2000 ms interval, consecutive failures wait 2000, 4000 and 6000 ms. A fourth failure
     * finds the count at 3, resets it to 0 and schedules nothing more until another trigger
     * arrives.
     */
    private static final int BIND_SERVICE_MAX_RETRY_COUNT = 3;
    private static final int RETRY_INTERVAL = 2000;

    protected Context mContext;
    private final Schedulers.MasterThread mThread;
    /**
     * Replaced by every bind attempt, including with null when the service cannot be resolved, so
     * public calls made while unbound take their early-return paths.
     */
    private ServiceExecutor<IHandoffControlService> mServiceExecutor;

    /**
     * Counts delayed rebinds in the current failure chain. It is reset on a successful bind or
     * when the cap is reached.
     */
    private int mBindRetryCount = 0;

    /**
     * Id returned by the service for the registered task listener. A positive value means
     * registered and blocks a second registration. It is zeroed on unregister and on binder death
     * so the next registration goes through.
     */
    private int mTaskListenerId = 0;
    /**
     * restoreState replays the values of this map, but only while mDeviceCallback is non-null.
     */
    private final Map<Object, DeviceCallbackInner> mDeviceCallbackMap = new HashMap<>();

    /**
     * Kept even while unbound, so restoreState can register it once a bind succeeds.
     */
    protected TaskListenerInner mTaskListenerInner = null;

    protected IRemoteHandoffDeviceCallback mDeviceCallback = null;

    ServiceStartReceiver mServiceStartReceiver = new ServiceStartReceiver();

    /**
     * The first bind is posted rather than run inline, so binding and its retries happen on the
     * master thread. The start callback requests a further immediate bind.
     */
    HandoffController(Context context) {
        mContext = context;
        mThread = Schedulers.newMasterThread("handoff_system_handler_thread");
        postBindHandoffService(false);
        mServiceStartReceiver.registerServiceStartCallback(context, () -> postBindHandoffService(false));
    }

    /**
     * The future completes with an empty array when no executor exists, when the service is null
     * or when execution fails. It is never completed exceptionally here, so callers cannot tell an
     * empty result from a failure.
     */
    Future<LocalHandoffTask[]> queryActiveLocalHandoffTask() {
        Log.i(TAG, "queryActiveLocalHandoffTask");
        ServiceExecutor<IHandoffControlService> executor = mServiceExecutor;
        if (executor == null) {
            Log.w(TAG, "queryActiveLocalHandoffTask error, executor is null");
            return CompletableFuture.completedFuture(new LocalHandoffTask[0]);
        }
        CompletableFuture<LocalHandoffTask[]> future = new CompletableFuture<>();
        executor.execute(
                service -> {
                    if (service != null) {
                        future.complete(handleQueryActiveLocalHandoffTask(service));
                    } else {
                        future.complete(new LocalHandoffTask[0]);
                    }
                },
                error -> {
                    Log.e(TAG, "queryActiveLocalHandoffTask execute error", error);
                    future.complete(new LocalHandoffTask[0]);
                },
                mThread.asExecutor());
        return future;
    }

    /**
     * The listener is stored before the executor check, so a registration requested while unbound
     * still takes effect through restoreState after the next bind.
     */
    void registerLocalHandoffSessionListener(TaskListenerInner listener) {
        Log.i(TAG, "registerLocalHandoffSessionListener");
        mTaskListenerInner = listener;
        ServiceExecutor<IHandoffControlService> executor = mServiceExecutor;
        if (executor == null) {
            Log.w(TAG, "registerLocalHandoffSessionListener error, executor is null");
            return;
        }
        executor.execute(
                service -> {
                    if (service != null) {
                        handleRegisterLocalHandoffSessionListener(service);
                    }
                },
                error -> Log.e(TAG, "registerLocalHandoffSessionListener execute error", error),
                mThread.asExecutor());
    }

    /**
     * The listener is cleared first, so task updates already posted to the master thread find null
     * and are dropped.
     */
    void unregisterLocalHandoffSessionListener() {
        Log.i(TAG, "unregisterLocalHandoffSessionListener");
        mTaskListenerInner = null;
        ServiceExecutor<IHandoffControlService> executor = mServiceExecutor;
        if (executor == null) {
            Log.w(TAG, "unregisterLocalHandoffSessionListener error, executor is null");
            return;
        }
        executor.execute(
                service -> {
                    if (service != null) {
                        handleUnregisterLocalHandoffSessionListener(service);
                    }
                },
                error -> Log.e(TAG, "unregisterLocalHandoffSessionListener execute error", error),
                mThread.asExecutor());
    }

    /**
     * Only the unbound case reports to the caller here, with code 9 on the calling thread. The
     * other paths rely on handleStartTransferSessionToLocal or only log.
     */
    void startTransferSessionToLocal(int handoffTaskId, TransferSessionToLocalCallback callback) {
        Log.i(TAG, "startTransferSessionToLocal, handoffTaskId=%s", handoffTaskId);
        ServiceExecutor<IHandoffControlService> executor = mServiceExecutor;
        if (executor == null) {
            Log.w(TAG, "startTransferSessionToLocal error, executor is null");
            callback.onError(9, "service unavailable");
            return;
        }
        executor.execute(
                service -> {
                    if (service != null) {
                        handleStartTransferSessionToLocal(service, handoffTaskId, callback);
                    }
                },
                error -> Log.e(TAG, "startTransferSessionToLocal execute error", error),
                mThread.asExecutor());
    }

    /**
     * An immediate post leaves the retry count alone. A delayed post increments it and multiplies
     * the interval by it: the first retry waits 1 × 2000 ms, the second 2 × 2000 ms.
     */
    private void postBindHandoffService(boolean isDelay) {
        Log.i(TAG, "postBindHandoffService");
        if (!isDelay) {
            mThread.asHandler().post(this::bindHandoffServiceAsync);
            return;
        }

        if (mBindRetryCount >= BIND_SERVICE_MAX_RETRY_COUNT) {
            mBindRetryCount = 0;
            return;
        }
        mBindRetryCount++;

        // Back off linearly with each retry
        mThread.asHandler().postDelayed(
                this::bindHandoffServiceAsync, mBindRetryCount * (long) RETRY_INTERVAL);
    }

    /**
     * A null executor means the device is unsupported or no service package was found, and both
     * count as a bind failure that schedules a delayed retry.
     */
    private void bindHandoffServiceAsync() {
        Log.i(TAG, "bindHandoffServiceAsync");
        ServiceExecutor<IHandoffControlService> executor = getServiceExecutor();
        if (executor == null) {
            Log.w(TAG, "bindHandoffServiceAsync bind failed");
            postBindHandoffService(true);
        } else {
            executor.execute(
                    service -> {
                        Log.i(TAG, "bindHandoffServiceAsync bind success");
                        mBindRetryCount = 0;

                        restoreState();
                    },
                    error -> {
                        Log.e(TAG, "bindHandoffServiceAsync bind failed", error);
                        postBindHandoffService(true);
                    },
                    mThread.asExecutor());
        }
        // Assigned even when null, which drops any earlier executor while this bind attempt has
        // failed.
        mServiceExecutor = executor;
    }

    /**
     * Returns null without building anything when handoff is unsupported or the package name is
     * empty. Otherwise it builds an executor that turns the binder into IHandoffControlService and
     * runs the given callback when the binder dies.
     */
    private ServiceExecutor<IHandoffControlService> getServiceExecutor() {
        Log.i(TAG, "getServiceExecutor");
        if (!HandoffUtil.isSupported(mContext)) {
            Log.w(TAG, "getServiceExecutor fail, not support");
            return null;
        }
        String name = getPackageName();
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "getServiceExecutor fail, packageName empty");
            return null;
        }
        Intent intent = getIntent(name);

        return new ServiceExecutor<>(mContext, intent,
                "handoff_system_service", IHandoffControlService.Stub::asInterface,
                () -> {
                    Log.w(TAG, "ServiceBindCallback.onBinderDied");
                    TaskListenerInner taskListener = mTaskListenerInner;
                    if (taskListener != null) {
                        taskListener.onLocalHandoffTaskUpdate(1, new LocalHandoffTask[0]);
                    }
                    mTaskListenerId = 0;
                    postBindHandoffService(true);
                });
    }

    /**
     * Setting the package as well as the action limits intent resolution to that one package's
     * service.
     */
    private Intent getIntent(String packageName) {
        Log.d(TAG, "getIntent");
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.dist.intent.action.HANDOFF_CONTROL");
        intent.setPackage(packageName);
        return intent;
    }

    /**
     * Returns an empty string instead of null, so callers get a non-null value in both failure
     * cases.
     */
    private String getPackageName() {
        Log.d(TAG, "getPackageName");
        String packageName = HandoffUtil.getValidServicePackageName(mContext);
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "getPackageName empty");
            return "";
        }
        Log.i(TAG, "getPackageName, name=%s", packageName);
        return packageName;
    }

    /**
     * The service calls this stub on a binder thread. The work is posted to the master thread so
     * the blocking metadata lookup and the listener read happen there, ordered with the other
     * state changes. The first argument, 1, matches the one used on binder death.
     */
    private final IActiveLocalHandoffTaskListener mTaskListener =
            new IActiveLocalHandoffTaskListener.Stub() {
                @Override
                public void onLocalHandoffTaskUpdate(LocalHandoffTask[] tasks) {
                    Log.i(TAG, "onLocalHandoffTaskUpdate, tasks=%s", Arrays.toString(tasks));
                    mThread.asHandler().post(() -> {
                        setAppMeta(tasks);
                        TaskListenerInner taskListener = mTaskListenerInner;
                        if (taskListener != null) {
                            taskListener.onLocalHandoffTaskUpdate(1, tasks);
                        }
                    });
                }
            };

    /**
     * Metadata is set on the returned task objects in place. A RemoteException yields an empty
     * array instead of propagating.
     */
    private LocalHandoffTask[] handleQueryActiveLocalHandoffTask(IHandoffControlService service) {
        Log.i(TAG, "handleQueryActiveLocalHandoffTask");
        try {
            LocalHandoffTask[] tasks = service.queryActiveLocalHandoffTask();
            setAppMeta(tasks);
            return tasks;
        } catch (RemoteException e) {
            Log.e(TAG, "queryActiveLocalHandoffTask exception", e);
        }
        return new LocalHandoffTask[0];
    }

    /**
     * A second registration while one is active is ignored. If the remote call throws, the id
     * stays 0, so a later register or restoreState tries again.
     */
    private void handleRegisterLocalHandoffSessionListener(IHandoffControlService service) {
        Log.i(TAG, "handleRegisterLocalHandoffSessionListener");
        if (mTaskListenerId > 0) {
            Log.w(TAG, "registerActiveLocalHandoffTaskListener failed, already registered");
            return;
        }
        try {
            mTaskListenerId = service.registerActiveLocalHandoffTaskListener(mTaskListener);
        } catch (RemoteException e) {
            Log.e(TAG, "handleRegisterLocalHandoffSessionListener exception", e);
        }
    }

    /**
     * The finally block zeroes the id even when the remote call fails, so the next registration is
     * not refused as a duplicate.
     */
    private void handleUnregisterLocalHandoffSessionListener(IHandoffControlService service) {
        Log.i(TAG, "unregisterLocalHandoffSessionListener");
        try {
            service.unregisterActiveLocalHandoffTaskListener(mTaskListenerId);
        } catch (RemoteException e) {
            Log.e(TAG, "handleUnregisterLocalHandoffSessionListener exception", e);
        } finally {
            mTaskListenerId = 0;
        }
    }

    /**
     * The relay stub's methods are called by the remote service on a binder thread, not the master
     * thread, and they pass errors on with the fixed message "error". A RemoteException from
     * starting the transfer reports code 17 instead.
     */
    private void handleStartTransferSessionToLocal(
            IHandoffControlService service, int handoffTaskId, TransferSessionToLocalCallback callback) {
        Log.i(TAG, "handleStartTransferSessionToLocal, handoffTaskId=%s", handoffTaskId);
        try {
            service.startTransferSessionToLocal(handoffTaskId, new IRelayCallBack.Stub() {
                @Override
                public void onRelayError(int errorCode) throws RemoteException {
                    if (callback != null) {
                        callback.onError(errorCode, "error");
                    }
                }

                @Override
                public void onRelayComplete(int resultCode) throws RemoteException {
                    if (callback != null) {
                        callback.onComplete(resultCode);
                    }
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, "handleStartTransferSessionToLocal exception", e);
            if (callback != null) {
                callback.onError(17, "remote exception");
            }
        }
    }

    /**
     * The id returned by the service is stored on the callback object. When the call throws, the
     * id is not set.
     */
    private void handleStartDiscoveryRemoteHandoffDevice(
            IHandoffControlService service, DeviceCallbackInner callbackInner) {
        Log.i(TAG, "handleStartDiscoveryRemoteHandoffDevice");
        try {
            int id = service.startDiscoveryRemoteHandoffDevice(
                    callbackInner.getSessionInfo(), callbackInner);
            callbackInner.setDeviceCallbackId(id);
        } catch (RemoteException e) {
            Log.e(TAG, "handleStartDiscoveryRemoteHandoffDevice exception", e);
        }
    }

    /**
     * Runs after each successful bind. The listener is re-registered only if one is stored, and
     * discovery is restarted for each map entry only if mDeviceCallback is set.
     */
    private void restoreState() {
        Log.i(TAG, "restoreState");

        if (mTaskListenerInner != null) {
            Log.i(TAG, "restore localHandoffSessionListener");
            ServiceExecutor<IHandoffControlService> executor = mServiceExecutor;
            if (executor == null) {
                Log.w(TAG, "restoreState error, executor is null");
                return;
            }
            executor.execute(
                    service -> {
                        if (service != null) {
                            handleRegisterLocalHandoffSessionListener(service);
                        }
                    },
                    error -> Log.e(TAG, "restore localHandoffSessionListener error", error),
                    mThread.asExecutor());
        }
        if (mDeviceCallback != null) {
            Log.i(TAG, "restore discoveryRemoteHandoffDevice");
            for (DeviceCallbackInner callbackInner : mDeviceCallbackMap.values()) {
                if (callbackInner == null) {
                    Log.w(TAG, "restoreState callbackInner is null");
                    return;
                }
                ServiceExecutor<IHandoffControlService> executor = mServiceExecutor;
                if (executor == null) {
                    Log.w(TAG, "restoreState error, executor is null");
                    return;
                }
                executor.execute(
                        service -> {
                            if (service != null) {
                                handleStartDiscoveryRemoteHandoffDevice(service, callbackInner);
                            }
                        },
                        error -> Log.e(TAG, "restore discoveryRemoteHandoffDevice error", error),
                        mThread.asExecutor());
            }
        }
    }

    /**
     * Each lookup blocks on the future's get(), so callers run this on the master thread, not a
     * binder thread. Any Throwable, including a failed cast, leaves that task's metadata set to
     * null, and the loop carries on with the remaining tasks.
     */
    private void setAppMeta(LocalHandoffTask[] tasks) {
        for (LocalHandoffTask task : tasks) {
            AppMeta appMeta = null;
            try {
                appMeta = (AppMeta) AppMetaProvider.query(mContext, task.getAppId()).get();
            } catch (Throwable e) {
                Log.e(TAG, String.format("getAppMeta error, appId=%s", task.getAppId()), e);
            }
            task.setAppMeta(appMeta);
        }
    }
}
