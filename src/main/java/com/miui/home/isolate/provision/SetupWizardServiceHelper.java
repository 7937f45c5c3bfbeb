/*
 * Client side of the binding to SetupWizardCompletedService; it uses the application context, so
 * the binding does not hold a shorter-lived context. bindService requests the connection, and
 * onServiceConnected stores the ISetupWizard proxy. notifyServiceLauncherReady then sends
 * "launcherFinishLoading" through that proxy, and before the connection completes the notification
 * is dropped. unbindService releases the binding and resets all state, so bindService can be
 * called again.
 */
package com.miui.home.isolate.provision;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.settings.aidl.ISetupWizard;

public class SetupWizardServiceHelper implements ServiceConnection {
    private final Context mContext;
    private ISetupWizard mService;
    private volatile boolean mIsBound = false;
    private volatile boolean mBindRequested = false;

    public SetupWizardServiceHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void bindService() {
        // Only an established connection stops a new request. A call made while a bind is still
        // pending reaches bindService again with this same connection object.
        if (mIsBound) return;

        try {
            Intent intent = new Intent(mContext, SetupWizardCompletedService.class);
            mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            // This is set only after bindService returns without throwing, so a failed attempt is
            // never unbound later.
            mBindRequested = true;
        } catch (Exception e) {
            Log.e("SetupWizardServiceHelper", "Failed to bind service", e);
        }
    }

    public void unbindService() {
        // This checks the request rather than the connection, so a binding that is still pending
        // or already disconnected is also released.
        if (mBindRequested) {
            try {
                mContext.unbindService(this);
            } catch (Exception e) {
                Log.e("SetupWizardServiceHelper", "Failed to unregister callback", e);
            } finally {
                mService = null;
                mIsBound = false;
                mBindRequested = false;
            }
        }
    }

    public void notifyServiceLauncherReady() {
        if (mIsBound) {
            // The proxy is copied to a local so a disconnect that clears mService cannot null it
            // between the check and the call.
            ISetupWizard service = mService;
            if (service != null) {
                try {
                    service.sendMessage("launcherFinishLoading");
                } catch (RemoteException e) {
                    Log.e("SetupWizardServiceHelper", "Failed to notify launcher ready", e);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = ISetupWizard.Stub.asInterface(binder);
        // The volatile write to mIsBound follows the store of mService, so a thread that reads
        // mIsBound as true also sees this proxy.
        mIsBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect unbindService still releases the binding since mBindRequested stays set.
        mIsBound = false;
        mService = null;
    }
}
