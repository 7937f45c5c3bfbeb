/*
 * Static facade that forwards camera-cover requests to a remote IMiuiCameraCoveredManager: setting
 * the covered package, adding or hiding the black cover view, running animations and querying
 * cutout and data strings. The service handle is obtained through the GDEFAULT Singleton, which
 * asks MiuiCameraCoveredManagerImpl to look up the binder. Every public method follows the same
 * pattern: fetch the handle, log an error if it is null, otherwise call through, and turn any
 * exception into a debug log. Callers never see a failure; queries fall back to false or null
 * instead.
 */
package android.cameracovered;

import android.util.Singleton;
import android.util.Slog;

public class MiuiCameraCoveredManager {
    private static final String TAG = "MiuiCameraCoveredManager";

    /**
     * Goes through GDEFAULT on every call, and each public method calls it twice (once to test for
     * null, once to invoke), so both calls normally return the same cached proxy.
     */
    private static IMiuiCameraCoveredManager getDefault() {
        return GDEFAULT.get();
    }

    /**
     * Lazily created holder for the service proxy; create() delegates to the Impl singleton, so
     * the binder lookup is done there rather than here.
     */
    private static final Singleton<IMiuiCameraCoveredManager> GDEFAULT = new Singleton<IMiuiCameraCoveredManager>() {
        protected IMiuiCameraCoveredManager create() {
            return  MiuiCameraCoveredManagerImpl.getDefault().getService();
        }
    };

    /**
     * Fire-and-forget forwarder: a missing service is only logged, and any exception from the
     * remote call, RemoteException included, is caught and logged at debug level.
     */
    public static void setCoveredPackageName(String packageName) {
        try {
            if (getDefault() != null) {
                getDefault().setCoveredPackageName(packageName);
            } else {
                Slog.e(TAG, "SetCoveredPackageName error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    public static void hideCoveredBlackView() {
        try {
            if (getDefault() != null) {
                getDefault().hideCoveredBlackView();
            } else {
                Slog.e(TAG, "HideCoveredBlackView error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    public static void cupMuraCoveredAnimation(int type) {
        try {
            if (getDefault() != null) {
                getDefault().cupMuraCoveredAnimation(type);
            } else {
                Slog.e(TAG, "cupMuraCoveredAnimation error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    public static void hbmCoveredAnimation(int type) {
        try {
            if (getDefault() != null) {
                getDefault().hbmCoveredAnimation(type);
            } else {
                Slog.e(TAG, "HbmCoveredAnimation error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    public static void addCoveredBlackView() {
        try {
            if (getDefault() != null) {
                getDefault().addCoveredBlackView();
            } else {
                Slog.e(TAG, "AddCoveredBlackView error, the MiuiCameraCoveredManagerService not ready!");
            }

        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
    }

    /**
     * Starts as false, so a missing service or a failing remote call both report that the cutout
     * does not need to be disabled.
     */
    public static boolean needDisableCutout(String packageName) {
        boolean needDisable = false;
        try {
            if (getDefault() != null) {
                needDisable = getDefault().needDisableCutout(packageName);
            } else {
                Slog.e(TAG, "NeedDisableCutout error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
        return needDisable;
    }

    /**
     * Returns null when the service is missing or the call throws, so callers must handle a null
     * string.
     */
    public static String getScreenAntiBurnData(String pkgName) {
        String data = null;
        try {
            if (getDefault() != null) {
                data = getDefault().getScreenAntiBurnData(pkgName);
            } else {
                Slog.e(TAG, "getScreenAntiBurnData error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
        return data;
    }

    public static String getPassWindowBlurFilterData() {
        String data = null;
        try {
            if (getDefault() != null) {
                data = getDefault().getPassWindowBlurFilterData();
            } else {
                Slog.e(TAG, "getBackgroundBlurFilterData error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
        return data;
    }

    public static String getFeasGpuData(String key) {
        String data = null;
        try {
            if (getDefault() != null) {
                data = getDefault().getFeasGpuData(key);
            } else {
                Slog.e(TAG, "getFeasGpuData error, the MiuiCameraCoveredManagerService not ready!");
            }
        } catch (Exception e) {
            Slog.d(TAG, e.toString());
        }
        return data;
    }
}
