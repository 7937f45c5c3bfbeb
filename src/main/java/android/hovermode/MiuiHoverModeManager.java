/*
 * Static wrappers around the hover-mode binder service that turn remote failures into default
 * results. getDefault resolves the service by name through a lazily filled Singleton, and each
 * wrapper checks it for null, forwards the call and logs any RemoteException instead of throwing
 * it. Callers get false, null or an empty map, or no action at all, when the service is missing or
 * the call fails.
 */
package android.hovermode;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Singleton;
import android.util.Slog;
import android.view.SurfaceControl;

import java.util.HashMap;
import java.util.Map;

public class MiuiHoverModeManager {
    /**
     * Singleton runs create when get finds no stored instance and keeps the result, so the lookup
     * of the MiuiHoverMode service is not repeated once it succeeds.
     */
    private static final Singleton<IMiuiHoverMode> sInstance = new Singleton<IMiuiHoverMode>() {
        protected IMiuiHoverMode create() {
            return IMiuiHoverMode.Stub.asInterface(ServiceManager.getService("MiuiHoverMode"));
        }
    };
    /**
     * Read once when the class loads; false when the property is absent.
     */
    public static final boolean IS_HOVERMODE_ENABLED = SystemProperties.getBoolean("ro.config.miui_hover_enable", false);
    private static final String TAG = "MiuiHoverModeManager";

    private MiuiHoverModeManager() {
    }

    public static IMiuiHoverMode getDefault() {
        return sInstance.get();
    }

    /**
     * Never returns null: a missing service, a null reply or a RemoteException each give a new
     * empty HashMap.
     */
    public static Map<String, HoverModeInfo> getMiuiHoverModeApps() {
        Map<String, HoverModeInfo> map = null;
        try {
            if (getDefault() != null) {
                map = getDefault().getMiuiHoverModeApps();
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "getMiuiHoverModeApps " + e.getMessage());
        }
        if (map == null) {
            return new HashMap<>();
        }
        return map;
    }

    /**
     * Returns null both when the package has no info and when the service is unavailable or fails,
     * so callers cannot tell these cases apart.
     */
    public static HoverModeInfo getMiuiHoverModeForPackage(String pkgName) {
        HoverModeInfo hoverModeInfo = null;
        try {
            if (getDefault() != null) {
                hoverModeInfo = getDefault().getMiuiHoverModeForPackage(pkgName);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "getMiuiHoverModeForPackage " + e.getMessage());
        }
        return hoverModeInfo;
    }

    /**
     * False covers a missing service and a failed call as well as a component that is not in the
     * list.
     */
    public static boolean inMiuiHoverEnableList(ComponentName componentName) {
        boolean inList = false;
        try {
            if (getDefault() != null) {
                inList = getDefault().inMiuiHoverEnableList(componentName);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "inMiuiHoverEnableList " + e.getMessage());
        }
        return inList;
    }

    /**
     * False when the service is missing or throws RemoteException; other runtime exceptions
     * rethrown by readException still reach the caller.
     */
    public static boolean addHoverContentLayer(IBinder hoverToken, SurfaceControl hoverLayer, String pkgName) {
        boolean result = false;
        try {
            if (getDefault() != null) {
                result = getDefault().addHoverContentLayer(hoverToken, hoverLayer, pkgName);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "addHoverContentLayer " + e.getMessage());
        }
        return result;
    }

    /**
     * Same failure handling as addHoverContentLayer, and clientRemove is passed through unchanged.
     */
    public static boolean removeHoverContentLayer(IBinder hoverToken, String pkgName, boolean clientRemove) {
        boolean result = false;
        try {
            if (getDefault() != null) {
                result = getDefault().removeHoverContentLayer(hoverToken, pkgName, clientRemove);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "removeHoverContentLayer " + e.getMessage());
        }
        return result;
    }

    public static void resetAnimMode() {
        try {
            if (getDefault() != null) {
                getDefault().resetAnimMode();
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "resetAnimMode " + e.getMessage());
        }
    }

    public static void finishHoverNotify() {
        try {
            if (getDefault() != null) {
                getDefault().finishHoverNotify();
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "finishHoverNotify " + e.getMessage());
        }
    }

    /**
     * The void calls are skipped without any log entry when the service is missing, and only a
     * RemoteException is logged.
     */
    public static void startHoverNotify(boolean enter) {
        try {
            if (getDefault() != null) {
                getDefault().startHoverNotify(enter);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "startHoverNotify " + e.getMessage());
        }
    }
}
