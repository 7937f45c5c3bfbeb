/*
 * Looks up a vk state once from the MiuiForceVkService system service and caches the int.
 * checkVkState runs the lookup on its first call and returns the cached value after that, and both
 * methods lock on the instance.
 */
package com.xiaomi.vkmode;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "com.xiaomi.vkmode.MiuiForceVkHelperStub$$")
public class MiuiForceVkHelperStubImpl extends MiuiForceVkHelperStub {
    private static final String TAG = "MiuiForceVkHelperImpl";
    private boolean mInitialized = false;
    private int mUseState = 0;

    public synchronized void initialize() {
        if (this.mInitialized) {
            return;
        }
        // The flag is set before the property check and the service call. So a disabled property,
        // an absent service or a remote failure is never retried, and the state stays 0.
        this.mInitialized = true;
        if (!SystemProperties.getBoolean("persist.sys.vk_mode_enabled", true)) {
            return;
        }
        try {
            IMiuiForceVkService service = IMiuiForceVkService.Stub.asInterface(ServiceManager.getService("MiuiForceVkService"));
            if (service != null) {
                this.mUseState = service.shouldUseVk();
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Exception happened when request vk.", e);
        }
    }

    public synchronized int checkVkState() {
        if (!this.mInitialized) {
            initialize();
        }
        return this.mUseState;
    }
}
