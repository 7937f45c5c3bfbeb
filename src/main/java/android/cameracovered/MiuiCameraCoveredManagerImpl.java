/*
 * Process-wide singleton that looks up the "camera_covered_service" binder through ServiceManager
 * and wraps it as an IMiuiCameraCoveredManager proxy. getService repeats the lookup on each call
 * until a non-null proxy has been cached, and after that returns the cached one.
 */
package android.cameracovered;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Slog;

public class MiuiCameraCoveredManagerImpl {

    private static final String TAG = "MiuiCameraCoveredManagerImpl";
    private static MiuiCameraCoveredManagerImpl mInstance = null;
    private IMiuiCameraCoveredManager mService = null;

    /**
     * The cached proxy is reused once set; a missing binder yields a null proxy from asInterface,
     * which is logged and left null so the next call tries again.
     */
    private boolean checkService() {
        if (mService != null) {
            return true;
        }
        IBinder b = ServiceManager.getService("camera_covered_service");
        mService = IMiuiCameraCoveredManager.Stub.asInterface(b);
        if (mService == null) {
            Slog.e(TAG, "check service failed");
            return false;
        }
        return true;
    }

    /**
     * Creation is guarded by the class lock so concurrent first calls share one instance.
     */
    public static MiuiCameraCoveredManagerImpl getDefault() {
        synchronized (MiuiCameraCoveredManagerImpl.class) {
            if (mInstance == null) {
                mInstance = new MiuiCameraCoveredManagerImpl();
            }
        }
        return mInstance;
    }

    public IMiuiCameraCoveredManager getService(){
        checkService();
        return mService;
    }
}
