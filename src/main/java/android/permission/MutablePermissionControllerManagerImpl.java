/*
 * Sends one-time permission session timeouts to a separate permission controller service when
 * optimization mode is on and the package is not excepted by test policy. init copies the handler,
 * context and default connector out of a PermissionControllerManager by reflection, so it must run
 * before any timeout is sent. The timeouts, the connector map and its lock are that class's own
 * statics, read by reflection, so connectors built here are cached in the same map under the same
 * lock. If the alternate service cannot be resolved, the timeout goes to the default connector
 * instead.
 */
package android.permission;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManagerStub;
import android.content.pm.ResolveInfo;
import android.miui.AppOpsUtils;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.android.internal.infra.ServiceConnector;

import miui.util.ReflectionUtils;

public class MutablePermissionControllerManagerImpl extends MutablePermissionControllerManagerStub {
    private static final String TAG = "PermissionControllerMgr";

    /**
     * Both timeouts are taken from PermissionControllerManager so the connector built here
     * disconnects and times out on the same schedule as the framework's.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = (long)ReflectionUtils.tryGetStaticObjectField(PermissionControllerManager.class, "REQUEST_TIMEOUT_MILLIS", long.class).get();
    private static final long UNBIND_TIMEOUT_MILLIS = (long)ReflectionUtils.tryGetStaticObjectField(PermissionControllerManager.class, "UNBIND_TIMEOUT_MILLIS", long.class).get();
    /**
     * Map shared with PermissionControllerManager, keyed by user id and looper thread; every read
     * or write here happens while holding sLock.
     */
    private static final ArrayMap<Pair<Integer, Thread>, ServiceConnector<IPermissionController>> sRemoteServices = (ArrayMap)ReflectionUtils.tryGetStaticObjectField(PermissionControllerManager.class, "sRemoteServices", ArrayMap.class).get();
    private static final Object sLock = ReflectionUtils.tryGetStaticObjectField(PermissionControllerManager.class, "sLock", Object.class).get();

    private Handler mHandler;

    private Context mContext;

    private ServiceConnector<IPermissionController> mRemoteService;

    /**
     * Built lazily on the first timeout and reused after that; it stays null when the service
     * cannot be resolved, so each later call tries the lookup again.
     */
    private ServiceConnector<IPermissionController> mMiuiRemoteService = null;

    /**
     * Reads private fields of the given manager; the notify path dereferences mContext, mHandler
     * and mRemoteService, so this must be called first.
     */
    public void init(PermissionControllerManager permissionControllerManager) {
        mHandler = (Handler)ReflectionUtils.tryGetObjectField(permissionControllerManager, "mHandler", Handler.class).get();
        mContext = (Context)ReflectionUtils.tryGetObjectField(permissionControllerManager, "mContext", Context.class).get();
        mRemoteService = (ServiceConnector<IPermissionController>)ReflectionUtils.tryGetObjectField(permissionControllerManager, "mRemoteService", ServiceConnector.class).get();
    }

    @Override
    public boolean notifyMiuiOneTimePermissionSessionTimeout(String packageName, int deviceId) {
        // True means the timeout was handled here; false leaves the caller to take its usual path.
        if (PackageManagerStub.get().isOptimizationMode() && !AppOpsUtils.isExceptionByTestPolicy(packageName)) {
            notifyOneTimeSessionTimeout(packageName, deviceId);
            return true;
        }
        return false;
    }

    private void notifyOneTimeSessionTimeout(String packageName, int deviceId) {
        synchronized (sLock) {
            if (mMiuiRemoteService == null) {
                // The key uses -1 minus the user id with the handler's looper thread, so it never
                // matches a key made for a real user id; the entry stays separate from the
                // framework's own per-user connectors.
                Pair<Integer, Thread> key = new Pair<>(-1 - mContext.getUserId(),
                        mHandler.getLooper().getThread());
                // For user 10 the key is (-11, looper thread), so a connector that another manager
                // on the same thread cached for that user is reused.
                mMiuiRemoteService = sRemoteServices.get(key);
                if (mMiuiRemoteService == null) {
                    Intent intent = new Intent("android.permission.PermissionControllerService");
                    intent.setPackage(PackageManagerStub.get().getOneTimeManagerPackageName(mContext));
                    ResolveInfo serviceInfo = mContext.getPackageManager().resolveService(intent, 0);
                    // With no matching service, the timeout goes through the default connector and
                    // mMiuiRemoteService stays null.
                    if (serviceInfo == null) {
                        Log.e(TAG, "AuthManager has not been installed yet");
                        mRemoteService.run((service) -> service.notifyOneTimePermissionSessionTimeout(packageName, deviceId));
                        return;
                    }
                    // The connector binds the resolved component for the context's user, with
                    // binding flags 0.
                    mMiuiRemoteService = new ServiceConnector.Impl<IPermissionController>(
                            ActivityThread.currentApplication(),
                            new Intent("android.permission.PermissionControllerService")
                                    .setComponent(
                                            serviceInfo.getComponentInfo().getComponentName()),
                                    0, mContext.getUserId(),
                                    IPermissionController.Stub::asInterface) {

                        // Queued jobs run on the manager's own handler.
                        @Override
                        protected Handler getJobHandler() {
                            return mHandler;
                        }

                        @Override
                        protected long getRequestTimeoutMs() {
                            return REQUEST_TIMEOUT_MILLIS;
                        }

                        @Override
                        protected long getAutoDisconnectTimeoutMs() {
                            return UNBIND_TIMEOUT_MILLIS;
                        }
                    };
                    sRemoteServices.put(key, mMiuiRemoteService);
                }
            }
        }
        // Called after the lock is released; only the lookup and caching of the connector need
        // sLock.
        mMiuiRemoteService.run((service) -> service.notifyOneTimePermissionSessionTimeout(packageName, deviceId));
    }
}
