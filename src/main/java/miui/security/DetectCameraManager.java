/*
 * Static client that forwards hidden-camera detection requests to the binder service registered as
 * "security". These requests start and stop Wi‑Fi packet capture, switch Wi‑Fi and the soft AP,
 * and register detection callbacks. The service proxy is looked up once when the class loads, and
 * every method shares it. Each method catches the failure of its remote call and logs it instead
 * of throwing, and the boolean methods then return false.
 */
package miui.security;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class DetectCameraManager {
    private static final String TAG = "DetectCameraManager";
    /**
     * Set once in the static initializer and never refreshed, so every call reuses the proxy
     * obtained at class load.
     */
    private static final ISecurityManager mService;

    static {
        IBinder b = ServiceManager.getService("security");
        mService = ISecurityManager.Stub.asInterface(b);
    }

    public static boolean stopSnifferCapture(boolean wifiReopen, boolean softApReopen) {
        try {
            return mService.stopSnifferCapture(wifiReopen, softApReopen);
        } catch (RemoteException e) {
            Log.e(TAG, "stopSnifferCapture: ", e);
            return false;
        }
    }

    public static boolean stopCapture() {
        try {
            return mService.stopCapture();
        } catch (RemoteException e) {
            Log.e(TAG, "stopCapture: ", e);
            return false;
        }
    }

    /**
     * The arguments pass through unchanged. A false result can mean the service declined or the
     * binder call failed, and only the log tells the two apart.
     */
    public static boolean startSpecifySnifferCapture(String packageName, int captureCount, int channel, int bandWidth, int scanTime, int checkTime, int port, String macAddr) {
        try {
            return mService.startSpecifySnifferCapture(packageName, captureCount, channel, bandWidth, scanTime, checkTime, port, macAddr);
        } catch (RemoteException e) {
            Log.e(TAG, "startSpecifySnifferCapture: ", e);
            return false;
        }
    }

    public static void closeWifiAndSoftAp() {
        try {
            mService.closeWifiAndSoftAp();
        } catch (RemoteException e) {
            Log.e(TAG, "closeWifiAndSoftAp: ", e);
        }
    }

    /**
     * Unlike the other methods, this catches any Exception rather than only RemoteException, so
     * runtime errors from the call are also logged and swallowed.
     */
    public static void openWiFi() {
        try {
            mService.openWiFi();
        } catch (Exception e) {
            Log.e(TAG, "openWiFi: ", e);
        }
    }

    /**
     * As with the capture calls, false covers both a refused registration and a failed binder
     * call.
     */
    public static boolean registerCameraDetectCallback(IAIDLCameraDetectCallback cb) {
        try {
            return mService.registerCameraDetectCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "registerCameraDetectCallback: ", e);
            return false;
        }
    }

    public static boolean unregisterCameraDetectCallback(IAIDLCameraDetectCallback cb) {
        try {
            return mService.unregisterCameraDetectCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterCameraDetectCallback:", e);
            return false;
        }

    }

}
