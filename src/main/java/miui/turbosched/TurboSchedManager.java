/*
 * Wraps the "turbosched" system service for app code, forwarding each call over binder. Every
 * forwarding method first calls getService, which looks the service up again while the cached
 * reference is null, so a service that was not registered at construction can still be reached
 * later. A RemoteException is printed and swallowed; results fall back to false, an empty string
 * or a new empty list, and void calls simply do nothing. setDynamicVIPContextForGC alone bypasses
 * the service and goes to the in-process TurboSchedMonitor singleton.
 */
package miui.turbosched;

import android.content.Context;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.util.ArrayList;
import java.util.List;

public class TurboSchedManager {
    private static final String SERVICE_NAME = "turbosched";
    Context mContext;
    /**
     * Cached service reference; it may stay null until a later lookup succeeds.
     */
    ITurboSchedManager mService;

    public TurboSchedManager(Context context) {
        // ServiceManager.getService returns null when no service is registered under the name,
        // leaving getService to retry on the next call.
        this.mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
        this.mContext = context;
    }

    public boolean isApiEnable() {
        // getService also assigns mService, so the field used below is the one just checked.
        if (getService() != null) {
            try {
                return this.mService.isApiEnable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached both when the service is missing and after a RemoteException.
        return false;
    }

    public String getApiVersion() {
        if (getService() != null) {
            try {
                return this.mService.getApiVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public List<String> getSupportedPolicyList() {
        if (getService() != null) {
            try {
                return this.mService.getPolicyList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A fresh mutable empty list is returned when the service is missing or the call fails.
        return new ArrayList();
    }

    public List<String> getSupportedCallerAllowList() {
        if (getService() != null) {
            try {
                return this.mService.getCallerAllowList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList();
    }

    public boolean setTurboSchedAction(int[] tids, long timeoutMillis) {
        if (getService() != null) {
            try {
                // The result is the service's own answer; false also means the service was
                // unavailable or the call failed.
                return this.mService.setTurboSchedAction(tids, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void setTurboSchedActionWithoutBlock(int[] tids, long timeoutMillis) {
        if (getService() != null) {
            try {
                this.mService.setTurboSchedActionWithoutBlock(tids, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTurboSchedActionWithBoostFrequency(int[] tids, long timeoutMillis) {
        if (getService() != null) {
            try {
                this.mService.setTurboSchedActionWithBoostFrequency(tids, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTurboSchedActionWithPriority(int[] tids, long timeoutMillis) {
        if (getService() != null) {
            try {
                this.mService.setTurboSchedActionWithPriority(tids, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTurboSchedActionToLittleCore(int[] tids, long timeoutMillis) {
        if (getService() != null) {
            try {
                this.mService.setTurboSchedActionToLittleCore(tids, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerBoostAction(int hintVal) {
        if (getService() != null) {
            try {
                this.mService.triggerBoostAction(hintVal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerBoostTask(int tid, int hintVal) {
        if (getService() != null) {
            try {
                this.mService.triggerBoostTask(tid, hintVal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerBoostTaskStart(int tid) {
        if (getService() != null) {
            try {
                // Start and end share triggerBoostTask and differ only in the hint: start sends
                // Integer.MAX_VALUE, while end (below) sends 0.
                this.mService.triggerBoostTask(tid, Integer.MAX_VALUE);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerBoostTaskEnd(int tid) {
        if (getService() != null) {
            try {
                this.mService.triggerBoostTask(tid, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void frameTurboSceneStart(String sceneType) {
        if (getService() != null) {
            try {
                // Start and end mark the same scene name with true and false respectively.
                this.mService.frameTurboMarkScene(sceneType, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void frameTurboSceneEnd(String sceneType) {
        if (getService() != null) {
            try {
                this.mService.frameTurboMarkScene(sceneType, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void frameTurboTrigger(boolean reset, List<String> params, List<String> scene) {
        if (getService() != null) {
            try {
                this.mService.frameTurboTrigger(reset, params, scene);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSceneAction(String sceneName, String action, int timeoutMs) {
        if (getService() != null) {
            try {
                this.mService.setSceneAction(sceneName, action, timeoutMs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDynamicVIPTaskIfNeeded(int timeoutMillis) {
        if (getService() != null) {
            try {
                // Uses the calling thread's id, so this must be called on the thread to mark; the
                // overload below takes an explicit tid.
                int tid = Process.myTid();
                this.mService.setDynamicVIPTaskIfNeeded(tid, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDynamicVIPTaskIfNeeded(int tid, int timeoutMillis) {
        if (getService() != null) {
            try {
                this.mService.setDynamicVIPTaskIfNeeded(tid, timeoutMillis);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDynamicVIPContextForGC(boolean isBoostContext) {
        // No binder call and no service check: the flag goes straight to the process-local
        // monitor.
        TurboSchedMonitor.getInstance().setDynamicVIPContextForGC(isBoostContext);
    }

    /**
     * Repeats the constructor's lookup only while no reference is cached; once one is cached it is
     * reused.
     */
    private ITurboSchedManager getService() {
        if (this.mService == null) {
            this.mService = ITurboSchedManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
        }
        return this.mService;
    }
}
