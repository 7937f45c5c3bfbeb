/*
 * Process-wide singleton that fronts the smart power Binder service registered under "smartpower".
 * Each method forwards to the ISmartPowerManager proxy only when the lookup succeeded and swallows
 * RemoteException, so callers never see a failure. The boolean results of the register and
 * unregister calls are discarded.
 */
package miui.smartpower;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.window.TransitionInfo;

import com.miui.base.annotations.MiuiStubHead;

/**
 * The annotation names SmartPowerManagerStub$$ as the manifest class that registers this
 * implementation with MiuiStubRegistry.
 */
@MiuiStubHead(manifestName = "miui.smartpower.SmartPowerManagerStub$$")
public class SmartPowerManager implements SmartPowerManagerStub {
    private static final String SERVICE_NAME = "smartpower";
    private static final String TAG = "SmartPower";
    private static SmartPowerManager sInstance = null;
    /**
     * The service is looked up only once, when the instance is constructed; if "smartpower" is not
     * registered at that moment, mService stays null and every call on this instance does nothing.
     */
    private ISmartPowerManager mService = ISmartPowerManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));

    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    public static SmartPowerManager getService() {
        if (sInstance == null) {
            sInstance = new SmartPowerManager();
        }
        return sInstance;
    }

    public void registThermalScenarioCallback(IScenarioCallback cb) {
        if (this.mService != null) {
            try {
                this.mService.registThermalScenarioCallback(cb);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * The service's boolean result is dropped, so callers cannot tell whether registration
     * succeeded.
     */
    public void registerHyperTaskActionCallback(int flags, IMultiTaskActionListener listener) {
        if (this.mService != null) {
            try {
                this.mService.registerHyperTaskActionCallback(flags, listener);
            } catch (RemoteException e) {
            }
        }
    }

    public void unregisterHyperTaskActionCallback(int flags, IMultiTaskActionListener listener) {
        if (this.mService != null) {
            try {
                this.mService.unregisterHyperTaskActionCallback(flags, listener);
            } catch (RemoteException e) {
            }
        }
    }

    public void onMultiTaskActionStart(MultiTaskActionManager.ActionInfo info) {
        if (this.mService != null) {
            try {
                this.mService.onMultiTaskActionStart(info);
            } catch (RemoteException e) {
            }
        }
    }

    public void onMultiTaskActionEnd(MultiTaskActionManager.ActionInfo info) {
        if (this.mService != null) {
            try {
                this.mService.onMultiTaskActionEnd(info);
            } catch (RemoteException e) {
            }
        }
    }

    public void onTransitionAnimateStart(int type, TransitionInfo info) {
        if (this.mService != null) {
            try {
                this.mService.onTransitionAnimateStart(type, info);
            } catch (RemoteException e) {
            }
        }
    }

    public void onTransitionAnimateEnd(int type) {
        if (this.mService != null) {
            try {
                this.mService.onTransitionAnimateEnd(type);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Maps 101 to "remote animation" and 102 to "recent animation"; every other value gives
     * "unknown".
     */
    public static String transitionAnimateTypeToString(int type) {
        switch (type) {
            case 101:
                return "remote animation";
            case 102:
                return "recent animation";
            default:
                return "unknown";
        }
    }
}
