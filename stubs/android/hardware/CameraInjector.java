package android.hardware;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.SystemProperties;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the OS camera hooks of the old camera API: policy from system properties and
 * camera metadata, and bookkeeping of the cameras this process opened and of the packages
 * whose camera-in-use tip is showing.
 */
public class CameraInjector {
    private static final String TAG = "CameraInjector";
    private static final Map<Camera, Integer> sOpenCameras = new WeakHashMap<>();
    private static final Map<String, String> sTipClients = new HashMap<>();

    /** Whether the shutter sound can't be turned off (the framework's forced-sound property). */
    public static boolean isCameraSoundEnforced(String pkgName) {
        return SystemProperties.getBoolean("ro.camera.sound.forced", false);
    }

    /** Whether the auxiliary cameras are shown to every app. */
    public static boolean isExposeAuxCamera() {
        return SystemProperties.getBoolean("persist.vendor.camera.expose.aux", false);
    }

    /** Whether cameras may be hidden from apps: when the auxiliary ones aren't shown to all. */
    public static boolean hideCamera() {
        return !isExposeAuxCamera();
    }

    /** Whether the camera faces somewhere an app can use: its metadata names a lens facing. */
    public static boolean isExposeCamera(CameraMetadataNative properties) {
        return properties != null && properties.get(CameraCharacteristics.LENS_FACING) != null;
    }

    /** Whether the camera is a logical camera made of other cameras. */
    public static boolean isVirtualCamera(CameraMetadataNative properties) {
        int[] capabilities = properties == null ? null
                : properties.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        if (capabilities != null) {
            for (int capability : capabilities) {
                if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether opening a camera is skipped: when the camera service is turned off. */
    public static boolean skipOpenCamera() {
        return SystemProperties.getBoolean("config.disable_cameraservice", false);
    }

    public static void initCamera(Camera camera, int cameraId) {
        synchronized (sOpenCameras) {
            sOpenCameras.put(camera, cameraId);
        }
    }

    public static void releaseCamera(Camera camera) {
        synchronized (sOpenCameras) {
            sOpenCameras.remove(camera);
        }
    }

    public static void showTipViewForCamera(String pkgName, String clientPackageId) {
        synchronized (sTipClients) {
            sTipClients.put(pkgName, clientPackageId);
        }
        Log.d(TAG, "camera in use by " + pkgName);
    }

    public static void hideTipViewForCamera(String pkgName) {
        synchronized (sTipClients) {
            sTipClients.remove(pkgName);
        }
        Log.d(TAG, "camera released by " + pkgName);
    }
}
