/*
 * Wraps the miuifont system service in a singleton created on first use, whose methods forward to
 * the IMiuiFontManager binder. getInstance looks up the service by name and caches the wrapper.
 * Each method converts a RemoteException into an unchecked exception.
 */
package miui.font;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SharedMemory;

public class MiuiFontManager {
    private static final String TAG = "MiuiFontManager";

    public static final String SERVICE_NAME = "miuifont";

    private static MiuiFontManager sInstance;

    /**
     * Binder interface fixed at construction, which every forwarding method uses.
     */
    private final IMiuiFontManager mService;

    private MiuiFontManager(IMiuiFontManager service) {
        mService = service;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. If the service is
     * missing, an IllegalStateException is thrown and sInstance stays null, so a later call tries
     * the lookup again.
     */
    public static synchronized MiuiFontManager getInstance() {
        if (sInstance == null) {
            try {
                IBinder b = ServiceManager.getServiceOrThrow(SERVICE_NAME);
                IMiuiFontManager service = IMiuiFontManager.Stub.asInterface(b);
                sInstance = new MiuiFontManager(service);
            } catch (ServiceManager.ServiceNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /**
     * restart all WebViewService processes
     */
    public void restartWebViewProcesses() {
        try {
            mService.restartWebViewProcesses();
        } catch (RemoteException e) {
            // rethrowFromSystemServer returns an unchecked exception, which is thrown here, so
            // callers never have to handle RemoteException.
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * get Miui font info
     */
    public Bundle getFontInfo() {
        try {
            return mService.getFontInfo();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * set Miui font info
     */
    public void setFontInfo(Bundle bundle) {
        try {
            // Blocks until the service replies, because the proxied call is two-way.
            mService.setFontInfo(bundle);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    /**
     * Get the Miui font map
     */
    public SharedMemory getMiuiFontMap() {
        try {
            return mService.getMiuiFontMap();
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
