/*
 * A bound service that exchanges string messages with clients over the ISetupWizard binder
 * interface. A "setupWizardCompleted" message sets a process-wide flag that allows the model to
 * load before default layout initialization, then launches this package's home activity with a
 * startFromProvision extra. A "launcherFinishLoading" message is relayed as "notifyLauncherReady"
 * to every registered callback. The flag stays set until disableLoadModelBeforeDefalutLayoutInit
 * clears it, and the callback list is killed when the service is destroyed.
 */
package com.miui.home.isolate.provision;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.android.settings.aidl.ISetupWizard;
import com.android.settings.aidl.ISetupWizardCallback;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;

public class SetupWizardCompletedService extends Service {

    private static final String TAG = "SetupWizardCompletedService";
    /**
     * Written through sendMessage and read through the static accessors, so it is volatile to keep
     * the value visible across threads.
     */
    public static volatile boolean sEnableLoadModelBeforeDefaultLayoutInit = false;
    private final RemoteCallbackList<ISetupWizardCallback> mCallbacks = new RemoteCallbackList<>();
    private final ISetupWizard.Stub mBinder = new ISetupWizard.Stub() {

        @Override
        public void sendMessage(String message) throws RemoteException {
            Log.d(TAG, "sendMessage: message = " + message);
            // Unrecognized messages are logged and otherwise ignored. A null message throws
            // NullPointerException from the string switch.
            switch (message) {
                case "setupWizardCompleted":
                    startFromProvision();
                    break;
                case "launcherFinishLoading":
                    notifyLauncherReady();
                    break;
            }
        }

        @Override
        public void registerCallback(ISetupWizardCallback callback)
                throws RemoteException {
            // Null callbacks are skipped. Entries are keyed by the callback's binder, so
            // registering the same callback twice leaves a single entry.
            if (callback != null) {
                mCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(ISetupWizardCallback callback)
                throws RemoteException {
            if (callback != null) {
                mCallbacks.unregister(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    private void notifyLauncherReady() {
        broadcastToCallbacks("notifyLauncherReady");
    }

    private void startFromProvision() {
        // The flag is set before the home activity is started, so it is already set when the
        // launcher begins loading.
        setLoadModelBeforeDefalutLayoutInit();
        startLauncher();
    }

    private void setLoadModelBeforeDefalutLayoutInit() {
        SetupWizardCompletedService.sEnableLoadModelBeforeDefaultLayoutInit = true;
    }

    public static void disableLoadModelBeforeDefalutLayoutInit() {
        SetupWizardCompletedService.sEnableLoadModelBeforeDefaultLayoutInit = false;
    }

    public static boolean isEnableLoadModelBeforeDefalutLayoutInit() {
        return SetupWizardCompletedService.sEnableLoadModelBeforeDefaultLayoutInit;
    }
    
    private void broadcastToCallbacks(String message) {
        // beginBroadcast takes a snapshot of the callbacks, and finishBroadcast must follow in
        // finally because only one broadcast may be active at a time.
        int count = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                ISetupWizardCallback callback = mCallbacks.getBroadcastItem(i);
                try {
                    callback.onMessageReceived(message);
                } catch (RemoteException e) {
                    Log.e(TAG, "Callback execution failed", e);
                }
            }
        } finally {
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill unregisters every callback and blocks further registrations on this list.
        mCallbacks.kill();
    }

    private void startLauncher() {
        // The intent is limited to this package, so only its own home activity can resolve.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(getPackageName());
        
        ResolveInfo info = getPackageManager().resolveActivity(homeIntent, 0);
        // If no home activity resolves, nothing is started and the flag set by startFromProvision
        // stays true.
        if (info == null) {
            Log.e(TAG, "No home activity found");
            return;
        }
        
        homeIntent.setComponent(new ComponentName(getPackageName(), info.activityInfo.name))
                .putExtra("startFromProvision", true);

        Log.d(TAG, "startLauncher: homeIntent = " + homeIntent);
        // The activity is started through ActivityManagerWrapper's recents-activity call, with no
        // options and no listener.
        ActivityManagerWrapper.getInstance().startRecentsActivity(homeIntent, null, null);
    }
}
