/*
 * Keeps one process-wide link to a fixed external camera service and forwards camera-listing,
 * characteristics and connect requests to it. Each public request takes mServiceLock and calls
 * getVirtualCameraServiceLocked, which checks a system property, the application context and the
 * service's meta-data allowlists, then binds if needed and waits up to 3000 ms for the binder.
 * Binding callbacks run on a thread pool and take the same lock, so they can fill in the service
 * while a request is waiting. The connection, the service proxy and the abort flag are shared
 * state under that lock. unbind, binderDied and onServiceDisconnected clear it so that the next
 * request binds again.
 */
package com.xiaomi.camera.companion;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Singleton;

import com.android.internal.util.ArrayUtils;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Virtual camera manager implementation.
 * @hide
 */
public final class VirtualCameraManager implements IBinder.DeathRecipient {

    private static final String TAG = "VirtualCameraManager";

    /**
     * Created lazily on the first getInstance call, so every caller in the process shares one
     * connection and one lock.
     */
    private static final Singleton<VirtualCameraManager> INSTANCE =
            new Singleton<VirtualCameraManager>() {
        @Override
        protected VirtualCameraManager create() {
            return new VirtualCameraManager();
        }
    };

    /**
     * The bind intent and the allowlist query both name this exact package and class, so no other
     * implementation can be picked up.
     */
    private static final String VIRTUAL_CAMERA_PACKAGE_NAME = "com.milink.service";
    private static final String VIRTUAL_CAMERA_SERVICE_NAME =
            "com.xiaomi.vtcamera.VirtualCameraService";
    private static final String VIRTUAL_CAMERA_SERVICE_BIND =
            "com.xiaomi.camera.companion.action.VIRTUAL_CAMERA_SERVICE_BIND";
    /**
     * Each meta-data value under these keys is a resource id of a string array in the service's
     * own package, not the list itself.
     */
    private static final String VIRTUAL_CAMERA_SERVICE_META_DATA_KEY_RESTRICTION_PACKAGES =
            "com.xiaomi.camera.companion.restriction.packages";
    private static final String VIRTUAL_CAMERA_SERVICE_META_DATA_KEY_RESTRICTION_DEVICES =
            "com.xiaomi.camera.companion.restriction.devices";

    /**
     * Guards the three mutable fields below and is also the monitor that waiters and binding
     * callbacks use to signal each other.
     */
    private final Object mServiceLock = new Object();
    /**
     * Set only by unbind when no connection is recorded; onServiceConnected reads it to drop a
     * bind that was cancelled, and each lookup or teardown clears it.
     */
    private boolean mIsBindingAborted = false;

    /**
     * A non-null connection with a null service means a bind was issued and its onServiceConnected
     * has not arrived yet.
     */
    private ServiceConnection mServiceConnection = null;
    private IVirtualCameraService mVirtualCameraService = null;

    /**
     * The ability-level property must equal this value for any binding to happen; because the
     * property also defaults to 1, an unset property allows it.
     */
    private static final int VTCAMERA_DEFAULT_VERSION = 1;
    /**
     * The longest time a single request blocks waiting for the bind to complete.
     */
    private static final int VIRTUAL_CAMERA_SERVICE_DELAY_MS = 3000;

    private VirtualCameraManager() {
    }

    public static VirtualCameraManager getInstance() {
        return INSTANCE.get();
    }

    /**
     * Returns null when no application is attached to the process; every caller checks for this
     * and skips the context work.
     */
    private Context getApplicationContext() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            Log.e(TAG, "getContext: app is null");
            return null;
        }
        Context context = app.getApplicationContext();
        if (context == null) {
            Log.e(TAG, "getContext: context is null");
            return null;
        }
        return context;
    }

    private void clearAbort() {
        mIsBindingAborted = false;
    }

    /**
     * The caller must hold mServiceLock. The method returns null on a failed gate or a refused
     * bind. After a timed-out wait it can also return null while the bind stays pending, so a
     * later call can still pick up the service.
     */
    private IVirtualCameraService getVirtualCameraServiceLocked() {
        int version = SystemProperties.getInt("ro.vendor.dynamiccamera.ability_level", 1);
        if (version != VTCAMERA_DEFAULT_VERSION) {
            Log.w(TAG, "getVirtualCameraService: disabed by configuration " + version);
            return null;
        }

        Context context = getApplicationContext();
        if (context == null) {
            Log.e(TAG, "getVirtualCameraService: context is null");
            return null;
        }

        if (!isAllowedByServiceRestrictions(context)) {
            Log.e(TAG, "getVirtualCameraService: disallowed by service restrictions");
            return null;
        }

        clearAbort();

        // The connection is recorded as soon as bindService succeeds, so a later call does not
        // issue another bindService while the first is still pending.
        if (mServiceConnection == null) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName(VIRTUAL_CAMERA_PACKAGE_NAME, VIRTUAL_CAMERA_SERVICE_NAME);
            serviceIntent.setAction(VIRTUAL_CAMERA_SERVICE_BIND);

            ServiceConnection connection = new VirtualCameraServiceConnection();

            Log.d(TAG, "Binding to virtual camera service...");
            // Callbacks go to the thread-pool executor rather than the main thread, so they can
            // run and notify while the calling thread is blocked in the wait below.
            boolean bound = context.bindService(serviceIntent,
                    Context.BIND_NOT_VISIBLE | Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE,
                    AsyncTask.THREAD_POOL_EXECUTOR, connection);
            if (!bound) {
                return null;
            }
            mServiceConnection = connection;

            // A timeout is not treated as failure: the connection stays recorded and
            // onServiceConnected may still set the service later.
            if (!waitUntilServiceAvailable(VIRTUAL_CAMERA_SERVICE_DELAY_MS)) {
                Log.e(TAG, "Timed out while binding virtual camera service!");
            }
        } else if (mVirtualCameraService == null) {
            // A bind that timed out earlier is still pending; wait for it again.
            waitUntilServiceAvailable(VIRTUAL_CAMERA_SERVICE_DELAY_MS);
        }

        return mVirtualCameraService;
    }

    /**
     * Returns whether the service is set. Example: if the start is 10000 and the timeout 3000, the
     * end is 13000; a wake-up at 11200 with no service waits another 1800 ms. Interrupts are
     * swallowed and the loop keeps waiting.
     */
    private boolean waitUntilServiceAvailable(final long waitTimeoutMillis) {
        if (waitTimeoutMillis > 0) {
            synchronized (mServiceLock) {
                final long startTimeMillis = SystemClock.elapsedRealtime();
                final long endTimeMillis = startTimeMillis + waitTimeoutMillis;

                while (true) {
                    if (mVirtualCameraService != null) {
                        break;
                    }
                    final long elapsedTimeMillis = SystemClock.elapsedRealtime();
                    if (elapsedTimeMillis >= endTimeMillis) {
                        break;
                    }
                    try {
                        // wait releases the monitor completely, even though public methods already
                        // hold it, which lets the binding callbacks enter and call notifyAll.
                        mServiceLock.wait(endTimeMillis - elapsedTimeMillis);
                    } catch (InterruptedException ex) {
                    }
                }
                return mVirtualCameraService != null;
            }
        } else {
            // A zero or negative timeout waits with no limit until a callback sets the service.
            synchronized (mServiceLock) {
                while (mVirtualCameraService == null) {
                    try {
                        mServiceLock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
                return true;
            }
        }
    }

    /**
     * Unbind the virtual camera service.
     */
    public void unbind() {
        Log.d(TAG, "unbind virtual camera service");

        // Any thread blocked in waitUntilServiceAvailable is woken by notifyAll and then sees the
        // service still null.
        synchronized (mServiceLock) {
            if (mServiceConnection == null) {
                // No connection is recorded; the flag makes any onServiceConnected that still
                // arrives unbind rather than keep the service.
                mIsBindingAborted = true;
            } else {
                // The death link has to be removed before the proxy is dropped, or binderDied
                // could still fire for a connection that is already gone.
                unlinkToDeath();

                Context context = getApplicationContext();
                if (context != null) {
                    context.unbindService(mServiceConnection);
                }
                mServiceConnection = null;
                mServiceLock.notifyAll();
            }
        }
    }

    /**
     * Must be called with mServiceLock held. Always clears mVirtualCameraService.
     */
    private void unlinkToDeath() {
        // NoSuchElementException comes from the binder when this recipient was never linked, for
        // example after linkToDeath failed in onServiceConnected.
        try {
            if (mVirtualCameraService != null) {
                mVirtualCameraService.asBinder().unlinkToDeath(this, 0);
            }
        } catch (NoSuchElementException ex) {
            Log.w(TAG, "unlinkToDeath failed");
        }
        mVirtualCameraService = null;
    }

    /**
     * Clears all state and unbinds so that the next request starts a new bind instead of using a
     * dead proxy; waiters are woken and return null.
     */
    @Override
    public void binderDied() {
        Log.w(TAG, "virtual camera service died!");

        synchronized (mServiceLock) {
            clearAbort();
            unlinkToDeath();
            if (mServiceConnection != null) {
                Context context = getApplicationContext();
                if (context != null) {
                    context.unbindService(mServiceConnection);
                }
            }
            mServiceConnection = null;
            mServiceLock.notifyAll();
        }
    }

    /**
     * Returns false unless exactly one enabled, exported component resolves and both allowlists
     * admit the caller. A service with no meta-data is allowed.
     */
    private static boolean isAllowedByServiceRestrictions(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent serviceIntent = new Intent(VIRTUAL_CAMERA_SERVICE_BIND);
        serviceIntent.setClassName(VIRTUAL_CAMERA_PACKAGE_NAME, VIRTUAL_CAMERA_SERVICE_NAME);

        List<ResolveInfo> services = packageManager.queryIntentServices(
                serviceIntent, PackageManager.GET_META_DATA);
        // Zero matches means the service package is missing; more than one is also rejected rather
        // than choosing between them.
        if (services.size() != 1) {
            Log.w(TAG, "service not found");
            return false;
        }

        ResolveInfo service = services.get(0);
        final ServiceInfo serviceInfo = service.serviceInfo;
        if (serviceInfo == null || !serviceInfo.enabled || !serviceInfo.exported) {
            Log.w(TAG, "service neither enabled nor exported");
            return false;
        }

        final Bundle metaData = serviceInfo.metaData;
        if (metaData == null) {
            Log.w(TAG, "service meta-data not found");
            return true;
        }

        try {
            final Resources serviceRes =
                    packageManager.getResourcesForApplication(serviceInfo.packageName);

            boolean isAllowedPackageName = true;
            String[] allowedPackageNames = getStringArrayFromBundle(
                    serviceRes, metaData, VIRTUAL_CAMERA_SERVICE_META_DATA_KEY_RESTRICTION_PACKAGES);
            // An empty or absent allowlist places no restriction; otherwise the calling app's
            // package must appear in it.
            if (allowedPackageNames.length != 0) {
                isAllowedPackageName = ArrayUtils.contains(allowedPackageNames, context.getPackageName());
            }
            if (!isAllowedPackageName) {
                Log.w(TAG, "package not found in allowlist: " + context.getPackageName());
                return false;
            }

            boolean isAllowedDeviceName = true;
            String[] allowedDeviceNames = getStringArrayFromBundle(
                    serviceRes, metaData, VIRTUAL_CAMERA_SERVICE_META_DATA_KEY_RESTRICTION_DEVICES);
            // The device list works like the package list: an empty or absent list allows every
            // device, otherwise Build.DEVICE must match an entry exactly.
            if (allowedDeviceNames.length != 0) {
                isAllowedDeviceName = ArrayUtils.contains(allowedDeviceNames, Build.DEVICE);
            }
            if (!isAllowedDeviceName) {
                Log.w(TAG, "device not found in allowlist: " + Build.DEVICE);
                return false;
            }

            return true;
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ex) {
            // A missing package or an unreadable array resource denies access rather than ignoring
            // that restriction.
            Log.e(TAG, "package or resource not found", ex);
        }

        return false;
    }

    private static String[] getStringArrayFromBundle(
            final Resources res, final Bundle meta, final String key) {
        // If the key is present but not an integer, getInt returns 0 and getStringArray(0) throws
        // Resources.NotFoundException, which the caller turns into a denial.
        if (meta.containsKey(key)) {
            final int resId = meta.getInt(key, 0);
            return res.getStringArray(resId);
        }
        return new String[0];
    }

    /**
     * One instance is created per bind attempt; comparing it with mServiceConnection tells the
     * current binding apart from an old one.
     */
    private final class VirtualCameraServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            Log.d(TAG, "onServiceConnected: " + component);

            synchronized (mServiceLock) {
                // If unbind ran while the bind was pending, this connection is released at once
                // instead of being kept.
                if (!mIsBindingAborted) {
                    try {
                        binder.linkToDeath(VirtualCameraManager.this, 0);
                    } catch (RemoteException ex) {
                        Log.w(TAG, "linkToDeath failed");
                    }

                    // The connection is recorded again here because teardown may have cleared it
                    // after bindService returned.
                    mServiceConnection = this;
                    mVirtualCameraService = IVirtualCameraService.Stub.asInterface(binder);
                } else {
                    clearAbort();

                    Context context = getApplicationContext();
                    if (context != null) {
                        context.unbindService(this);
                    }
                    mServiceConnection = null;
                    mVirtualCameraService = null;
                }

                mServiceLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            Log.d(TAG, "onServiceDisconnected: " + component);

            synchronized (mServiceLock) {
                clearAbort();
                unlinkToDeath();
                // Unbinds only when this is still the current connection, so a stale callback
                // cannot release a newer binding; after this the system will not reconnect it on
                // its own.
                if (mServiceConnection == this) {
                    Context context = getApplicationContext();
                    if (context != null) {
                        context.unbindService(this);
                    }
                }
                mServiceConnection = null;
                mServiceLock.notifyAll();
            }
        }
    }

    /**
     * Connects to a virtual camera service to open a camera device.
     */
    public IVirtualCamera connect(
            IVirtualCameraClient client, final String cameraId,
            int facing, int orientation,
            int clientUid, int clientPid,
            AppEntityInfo appInfo) {
        // The lock is held across the bind wait and the remote call, so concurrent requests run
        // one at a time and each can block for up to 3000 ms.
        synchronized (mServiceLock) {
            IVirtualCameraService service = getVirtualCameraServiceLocked();

            if (service == null) {
                Log.e(TAG, "connect: virtual camera service is currently unavailable!");
                return null;
            }

            try {
                return service.connect(
                        client, cameraId, facing, orientation,
                        clientUid, clientPid, appInfo);
            } catch (RemoteException ex) {
                Log.e(TAG, "connect: failed", ex);
            }

            return null;
        }
    }

    /**
     * Returns all available virtual camera IDs.
     */
    public String[] getVirtualCameraIdList() {
        // Returns null both when the service is unavailable and when the remote call fails, so
        // callers cannot tell these cases apart from the result.
        synchronized (mServiceLock) {
            IVirtualCameraService service = getVirtualCameraServiceLocked();

            if (service == null) {
                Log.e(TAG, "getVirtualCameraIdList: "
                        + "virtual camera service is currently unavailable");
                return null;
            }

            try {
                return service.getVirtualCameraIdList();
            } catch (RemoteException ex) {
                Log.e(TAG, "getVirtualCameraIdList: failed", ex);
            }

            return null;
        }
    }

    /**
     * Returns the virtual camera characteristics of specific virtual camera ID.
     */
    public String getVirtualCameraCharacteristics(String cameraId) {
        // Follows the same lookup, lock and null-on-failure pattern as getVirtualCameraIdList,
        // passing cameraId through to the service unchanged.
        synchronized (mServiceLock) {
            IVirtualCameraService service = getVirtualCameraServiceLocked();

            if (service == null) {
                Log.e(TAG, "getVirtualCameraCharacteristics: "
                        + "virtual camera service is currently unavailable");
                return null;
            }

            try {
                return service.getVirtualCameraCharacteristics(cameraId);
            } catch (RemoteException ex) {
                Log.e(TAG, "getVirtualCameraIdList: failed", ex);
            }

            return null;
        }
    }

}
