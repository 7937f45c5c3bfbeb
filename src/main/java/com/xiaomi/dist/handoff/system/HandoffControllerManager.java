/*
 * Collects local handoff tasks from two controllers, reconciles them and pushes one ordered array
 * to every registered listener. Data enters through queryActiveLocalHandoffTask or the shared
 * mInnerCallback, which replace one or both per-source lists. mergeTasks then prunes overlaps,
 * getAllHandoffTask filters and orders a fresh array, and getAllHandoffTaskAndReport stores that
 * array in mAllTasks and notifies listeners. The per-source lists, mAllTasks and the disable state
 * are read and written while holding mAllTasksLock. startTransferSessionToLocal routes a task id
 * to the controller whose list holds it, so an id can only be routed after a query or callback has
 * filled the lists.
 */
package com.xiaomi.dist.handoff.system;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.dist.common.ResultDescriptor;
import com.xiaomi.dist.handoff.AppMeta;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;
import com.xiaomi.dist.handoff.system.callback.ActiveLocalHandoffTaskListener;
import com.xiaomi.dist.handoff.system.callback.TransferSessionToLocalCallback;
import com.xiaomi.dist.handoff.system.result.HandoffResultDescriptor;
import com.xiaomi.dist.utils.Schedulers;
import com.xiaomi.mirror.synergy.MiuiSynergySdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

/**
 * Merges local handoff tasks from two sources, the handoff controller (protocol type 1) and the
 * MIUI relay controller (protocol type 0), into one list that is reported to registered listeners.
 * The per-source lists are cleared and refilled from both callbacks and the async query under
 * mAllTasksLock.
 */
class HandoffControllerManager {
    private static final String TAG = "HandoffControllerManager";

    // getShowMirrorType 返回值：镜像显示
    private static final int MIRROR_MODE = 2;

    private final Context mContext;
    /**
     * Created by the first registration and set back to null when the last listener is removed, so
     * a later registration creates a fresh receiver.
     */
    private PackageReceiver mPackageReceiver;

    /**
     * Tasks reported with protocol type 0. The target device of element 0 alone decides whether
     * mirror ordering applies in getAllHandoffTask.
     */
    private final ArrayList<LocalHandoffTask> mMiuiRelayTasks = new ArrayList<>();
    private final MiuiRelayController mMiuiRelayController;

    /**
     * Tasks reported with protocol type 1. After mergeTasks runs with both lists non-empty, this
     * list no longer holds tasks whose package is on the sub-screen list.
     */
    private final ArrayList<LocalHandoffTask> mHandoffTasks = new ArrayList<>();
    private final HandoffController mHandoffController;

    /**
     * The last array handed to listeners, compared against the next one so that change-only
     * reports can be skipped.
     */
    private final ArrayList<LocalHandoffTask> mAllTasks = new ArrayList<>();
    private final Object mAllTasksLock = new Object();

    /**
     * A null handler means the listener is called directly on the reporting thread. Iteration
     * locks the map itself, which Collections.synchronizedMap requires.
     */
    private final Map<ActiveLocalHandoffTaskListener, Handler> mTaskListenerMap
            = Collections.synchronizedMap(new HashMap<>());

    /**
     * With mDisabled set, an empty mDisableReportDeviceIds hides every task, while a non-empty set
     * hides only tasks targeting those devices.
     */
    private boolean mDisabled;
    private Set<String> mDisableReportDeviceIds = new HashSet<>();

    HandoffControllerManager(Context context) {
        mContext = context;
        mMiuiRelayController = MiuiRelayController.getInstance();
        mHandoffController = new HandoffController(context);
    }

    /**
     * Each controller is queried in turn on the computation scheduler. A failed or interrupted
     * query counts as an empty array for that source, so the other source's tasks still come
     * through, and any descriptor returned carries code 1.
     */
    Future<ResultDescriptor<LocalHandoffTask[]>> queryActiveLocalHandoffTask() {
        Log.i(TAG, "handleQueryActiveLocalHandoffTask");
        return CompletableFuture.supplyAsync(() -> {
            LocalHandoffTask[] handoffTasks = new LocalHandoffTask[0];
            try {
                handoffTasks = mHandoffController.queryActiveLocalHandoffTask().get();
            } catch (ExecutionException | InterruptedException e) {
                Log.i(TAG, "handleQueryActiveLocalHandoffTask exception", e);
            }
            LocalHandoffTask[] miuiRelayTasks = new LocalHandoffTask[0];
            try {
                miuiRelayTasks = mMiuiRelayController.queryActiveLocalHandoffTask().get();
            } catch (ExecutionException | InterruptedException e) {
                Log.i(TAG, "handleQueryActiveLocalHandoffTask exception", e);
            }
            // Both lists are replaced and merged in one locked step, so a controller callback
            // cannot interleave with the rewrite.
            synchronized (mAllTasksLock) {
                mHandoffTasks.clear();
                mHandoffTasks.addAll(Arrays.asList(handoffTasks));
                mMiuiRelayTasks.clear();
                mMiuiRelayTasks.addAll(Arrays.asList(miuiRelayTasks));
                mergeTasks();
                // The array goes back to the caller only; mAllTasks and the listeners are not
                // updated here.
                return new HandoffResultDescriptor<>(getAllHandoffTask(), 1, "success");
            }
        }, Schedulers.computation());
    }

    /**
     * Putting the same callback again just replaces its handler. The shared inner callback is
     * handed to both controllers on every call.
     */
    void registerLocalHandoffSessionListener(ActiveLocalHandoffTaskListener callback, Handler handler) {
        Log.i(TAG, "handleRegisterLocalHandoffSessionListener");
        mTaskListenerMap.put(callback, handler);
        mHandoffController.registerLocalHandoffSessionListener(mInnerCallback);
        mMiuiRelayController.registerLocalHandoffSessionListener(mContext, mInnerCallback);
        // One package receiver is shared by all listeners. A package removal always triggers a
        // report because installed-package filtering may change the list.
        if (mPackageReceiver == null) {
            mPackageReceiver = PackageReceiver.registerPackageRemoveCallback(mContext, s -> {
                Log.i(TAG, "onPackageRemoved, packageName=%s", s);
                getAllHandoffTaskAndReport(true);
            });
        }

        Log.i(TAG, "query handoff tasks after register");
        ((CompletableFuture<ResultDescriptor<LocalHandoffTask[]>>) queryActiveLocalHandoffTask())
                .whenComplete((BiConsumer<? super ResultDescriptor<LocalHandoffTask[]>, ? super Throwable>) (localHandoffTaskResultDescriptor, throwable) -> {
                    Log.i(TAG, "update handoff tasks after register");
                    // Passing false forces a report even when the list is unchanged, so the new
                    // listener gets an initial list, and every other listener receives it too.
                    // whenComplete runs whether or not the query completed exceptionally.
                    getAllHandoffTaskAndReport(false);
                });
    }

    void unregisterLocalHandoffSessionListener(ActiveLocalHandoffTaskListener callback) {
        Log.i(TAG, "handleUnregisterLocalHandoffSessionListener");
        mTaskListenerMap.remove(callback);
        // The handoff controller and package receiver are unregistered once no listeners remain;
        // the MIUI relay listener stays registered.
        if (mTaskListenerMap.keySet().isEmpty()) {
            mHandoffController.unregisterLocalHandoffSessionListener();
            try {
                // Any exception from unregistering is logged and ignored, and the field is cleared
                // either way.
                mContext.unregisterReceiver(mPackageReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregister package receiver error", e);
            }
            mPackageReceiver = null;
        }
    }

    /**
     * An unknown id gets onError(-1, ...) without reaching either controller.
     */
    void startTransferSessionToLocal(int handoffTaskId, TransferSessionToLocalCallback callBack) {
        Log.i(TAG, "handleStartTransferSessionToLocal");
        int protocolType = getProtocolTypeByTaskId(handoffTaskId);
        if (protocolType == 1) {
            mHandoffController.startTransferSessionToLocal(handoffTaskId, callBack);
        } else if (protocolType == 0) {
            mMiuiRelayController.startTransferSessionToLocal(mContext, handoffTaskId, callBack);
        } else {
            callBack.onError(-1, "handoff task not found");
        }
    }

    /**
     * Drops every task whose target device id equals removeDeviceId. The task's target device is
     * read without a null check.
     */
    private void removeSpecificTask(List<LocalHandoffTask> list, String removeDeviceId) {
        list.removeIf(localHandoffTask -> removeDeviceId.equals(localHandoffTask.getToDevice().getDeviceId()));
    }

    private void reportLocalHandoffTaskUpdate(LocalHandoffTask[] localHandoffTasks) {
        Log.i(TAG, "reportLocalHandoffTaskUpdate, all task=%s", Arrays.toString(localHandoffTasks));
        synchronized (mTaskListenerMap) {
            for (Map.Entry<ActiveLocalHandoffTaskListener, Handler> entry : mTaskListenerMap.entrySet()) {
                ActiveLocalHandoffTaskListener callback = entry.getKey();
                Handler handler = entry.getValue();
                if (handler == null) {
                    callback.onLocalHandoffTaskUpdate(localHandoffTasks);
                } else {
                    handler.post(() -> callback.onLocalHandoffTaskUpdate(localHandoffTasks));
                }
            }
        }
    }

    /**
     * Every caller holds mAllTasksLock, so both lists are stable while this builds a new array.
     * The stored lists themselves are not modified.
     */
    private LocalHandoffTask[] getAllHandoffTask() {
        Log.d(TAG, "getAllHandoffTask");
        // Only handoff tasks are filtered here. Null entries and tasks without AppMeta are
        // dropped, and so is a task whose package is not installed, unless it supports app links
        // or the device is a tablet. Relay tasks are added unfiltered.
        List<LocalHandoffTask> allTasks = new ArrayList<>(mHandoffTasks);
        Iterator<LocalHandoffTask> iterator = allTasks.iterator();
        while (iterator.hasNext()) {
            LocalHandoffTask task = iterator.next();
            if (task == null) {
                iterator.remove();
            } else {
                AppMeta appMeta = task.getAppMeta();
                if (appMeta == null) {
                    iterator.remove();
                } else {
                    String pkgName = appMeta.getAndroidPackageName();
                    if (!PackageReceiver.checkPackageInstalled(mContext, pkgName)
                            && !task.isSupportAppLink()
                            && !SystemPropertyUtil.isTablet()) {
                        iterator.remove();
                    }
                }
            }
        }

        String mirrorShowDeviceId = null;
        // Mirror mode is checked against the first relay task's target device only. With no relay
        // tasks the check is skipped.
        if (!mMiuiRelayTasks.isEmpty()) {
            mirrorShowDeviceId = mMiuiRelayTasks.get(0).getToDevice().getDeviceId();
        }

        // In mirror mode, relay tasks always lead the list, ahead of handoff tasks sorted newest
        // first. Otherwise everything is sorted together by last active time, newest first.
        if (!TextUtils.isEmpty(mirrorShowDeviceId) && MIRROR_MODE
                == MiuiSynergySdk.getInstance().getShowMirrorType(mContext, mirrorShowDeviceId)) {
            Log.i(TAG, "miui relay show mirror");
            // Example: handoff tasks active at times 5 and 9 and a relay task at 3 give [relay 3,
            // handoff 9, handoff 5] in mirror mode and [handoff 9, handoff 5, relay 3] otherwise.
            allTasks.sort((o1, o2) -> Long.compare(o2.getLastActiveTime(), o1.getLastActiveTime()));
            allTasks.addAll(0, mMiuiRelayTasks);
        } else {
            allTasks.addAll(mMiuiRelayTasks);
            allTasks.sort((o1, o2) -> Long.compare(o2.getLastActiveTime(), o1.getLastActiveTime()));
        }

        if (mDisabled) {
            // Disabling with no device ids returns an empty array before any per-device filtering.
            if (mDisableReportDeviceIds.isEmpty()) {
                return new LocalHandoffTask[0];
            }
            for (String removeDeviceId : mDisableReportDeviceIds) {
                removeSpecificTask(allTasks, removeDeviceId);
            }
        }
        Log.i(TAG, "getAllHandoffTask allTasks=" + allTasks);
        return allTasks.toArray(new LocalHandoffTask[0]);
    }

    /**
     * With deviceCancelled true, listeners are told only when the new list differs from mAllTasks
     * by element equality and order; with false they are always told. For example, removing a
     * package that had no task leaves the list equal and sends nothing.
     */
    private void getAllHandoffTaskAndReport(boolean deviceCancelled) {
        synchronized (mAllTasksLock) {
            List<LocalHandoffTask> allTasks = Arrays.asList(getAllHandoffTask());
            if (!mAllTasks.equals(allTasks) || !deviceCancelled) {
                mAllTasks.clear();
                mAllTasks.addAll(allTasks);
                // Listeners without a handler run synchronously here while mAllTasksLock and the
                // map's lock are both held.
                reportLocalHandoffTaskUpdate(mAllTasks.toArray(new LocalHandoffTask[0]));
            }
        }
    }

    /**
     * Returns 1 for a handoff task, 0 for a relay task and -1 when neither list has the id. The
     * relay list is searched second, so an id present in both resolves to 0.
     */
    private int getProtocolTypeByTaskId(int handoffTaskId) {
        Log.d(TAG, "getProtocolTypeByTaskId");
        int protocolType = -1;
        synchronized (mAllTasksLock) {
            for (LocalHandoffTask task : mHandoffTasks) {
                if (task.getHandoffTaskId() == handoffTaskId) {
                    protocolType = 1;
                    break;
                }
            }
            for (LocalHandoffTask task : mMiuiRelayTasks) {
                if (task.getHandoffTaskId() == handoffTaskId) {
                    protocolType = 0;
                    break;
                }
            }
        }
        Log.i(TAG, "getProtocolTypeByTaskId, protocol type=%s", protocolType);
        return protocolType;
    }

    /**
     * Callers hold mAllTasksLock. When either list is empty nothing changes, and that includes the
     * sub-screen filtering. Otherwise, handoff tasks whose package is on the sub-screen list are
     * dropped, and then each remaining handoff task removes the relay tasks that share its app id
     * and target device. Example: handoff (app 7, device A) against relay (7, A) and (7, B) leaves
     * relay only (7, B). Because sub-screen tasks are dropped first, they never remove relay
     * duplicates.
     */
    private void mergeTasks() {
        Log.d(TAG, "mergeTasks");

        Set<String> subScreenPkgs = new HashSet<>(MiuiSynergySdk.getInstance().getSubScreenPackageList(mContext));

        List<LocalHandoffTask> handoffTasks = new ArrayList<>(mHandoffTasks);
        List<LocalHandoffTask> miuiRelayTasks = new ArrayList<>(mMiuiRelayTasks);

        if (handoffTasks.isEmpty() || miuiRelayTasks.isEmpty()) {
            Log.d(TAG, "mergeTasks, skip");
            return;
        }

        List<LocalHandoffTask> removeList = new ArrayList<>();
        for (LocalHandoffTask handoffTask : handoffTasks) {
            AppMeta appMeta = handoffTask.getAppMeta();
            // Tasks without AppMeta are kept, since their package cannot be checked.
            if (appMeta == null) {
                Log.d(TAG, "appMeta is null");
                continue;
            }
            String pkgName = appMeta.getAndroidPackageName();
            if (subScreenPkgs.contains(pkgName)) {
                removeList.add(handoffTask);
            }
        }
        // 过滤掉removeList中的条目
        handoffTasks.removeAll(removeList);

        for (LocalHandoffTask handoffTask : handoffTasks) {
            int appId = handoffTask.getAppId();
            String deviceId = handoffTask.getToDevice().getDeviceId();
            List<LocalHandoffTask> miuiRelayRemoveList = new ArrayList<>();
            for (LocalHandoffTask miuiRelayTask : miuiRelayTasks) {
                int miuiRelayTaskAppId = miuiRelayTask.getAppId();
                String miuiRelayTaskDeviceId = miuiRelayTask.getToDevice().getDeviceId();
                if (appId == miuiRelayTaskAppId && TextUtils.equals(deviceId, miuiRelayTaskDeviceId)) {
                    miuiRelayRemoveList.add(miuiRelayTask);
                }
            }
            miuiRelayTasks.removeAll(miuiRelayRemoveList);
        }

        // The working copies are written back only after both passes finish.
        mHandoffTasks.clear();
        mHandoffTasks.addAll(handoffTasks);
        mMiuiRelayTasks.clear();
        mMiuiRelayTasks.addAll(miuiRelayTasks);
    }

    /**
     * One instance serves both controllers, and protocolType tells which list an update belongs
     * to.
     */
    private final TaskListenerInner mInnerCallback = new TaskListenerInner() {

        @Override
        public void onLocalHandoffTaskUpdate(int protocolType, LocalHandoffTask[] handoffTasks) {
            Log.i(TAG, "TaskListenerInner.onLocalHandoffTaskUpdate");
            synchronized (mAllTasksLock) {
                if (protocolType == 1) {
                    // An empty update for a source that is already empty returns without merging
                    // or reporting. A protocol type other than 0 or 1 changes no list but still
                    // merges and reports.
                    if (!mHandoffTasks.isEmpty() || handoffTasks.length != 0) {
                        mHandoffTasks.clear();
                        mHandoffTasks.addAll(Arrays.asList(handoffTasks));
                    } else {
                        return;
                    }
                }
                if (protocolType == 0) {
                    if (!mMiuiRelayTasks.isEmpty() || handoffTasks.length != 0) {
                        mMiuiRelayTasks.clear();
                        mMiuiRelayTasks.addAll(Arrays.asList(handoffTasks));
                    } else {
                        return;
                    }
                }
                mergeTasks();
                // Passing true means listeners hear of this only when the reported list actually
                // changes.
                getAllHandoffTaskAndReport(true);
            }
        }

        @Override
        public void disableRelayIcon(boolean disable, List<String> deviceIds) {
            Log.i(TAG, "TaskListenerInner.disableRelayIcon, disable=" + disable + "deviceIds = " + deviceIds);
            synchronized (mAllTasksLock) {
                mDisabled = disable;
                mDisableReportDeviceIds.clear();
                if (deviceIds != null) {
                    mDisableReportDeviceIds.addAll(deviceIds);
                }
                getAllHandoffTaskAndReport(true);
            }
        }
    };
}
