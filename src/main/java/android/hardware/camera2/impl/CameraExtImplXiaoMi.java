/*
 * Forwards camera-framework extension hooks to the static helpers CameraInjector,
 * CameraDeviceImplInjector and CameraMetadataNativeInjector, and keeps no state of its own beyond
 * the log tag. Most methods are single delegations. isAuxCameraClient combines an injector flag
 * with the base-class answer. skipStatusChange chains that check, hideCamera and a camera-service
 * metadata query to decide whether a package should see a camera's status update.
 */
package android.hardware.camera2.impl;

import android.app.ActivityThread;
import android.hardware.Camera;
import android.hardware.CameraInjector;
import android.hardware.ICameraService;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.os.RemoteException;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import java.util.List;

public class CameraExtImplXiaoMi extends CameraExtImplBase {

    private final static String TAG = CameraExtImplXiaoMi.class.getSimpleName();

    public boolean isCameraSoundEnforced(String pkgName) {
        return CameraInjector.isCameraSoundEnforced(pkgName);
    }

    /**
     * If CameraInjector reports aux cameras as exposed, every package counts as an aux client and
     * the base class is not consulted. Otherwise the base-class decision for packageName is
     * returned.
     */
    @Override
    public boolean isAuxCameraClient(String packageName) {
        boolean isAux = CameraInjector.isExposeAuxCamera();
        if (!isAux) {
            isAux = super.isAuxCameraClient(packageName);
        }
        return isAux;
    }

    public boolean isInputConfigurationFormatValid(CameraCharacteristics config, InputConfiguration inputConfig) {
        return CameraDeviceImplInjector.isInputConfigurationFormatValid(config, inputConfig);
    }

    public boolean isInputConfigurationSizeValid(CameraCharacteristics config, InputConfiguration inputConfig) {
        return CameraDeviceImplInjector.isInputConfigurationSizeValid(config, inputConfig);
    }

    public void initCamera(Camera camera, int cameraId) {
        CameraInjector.initCamera(camera, cameraId);
    }

    public void releaseCamera(Camera camera) {
        CameraInjector.releaseCamera(camera);
    }

    public void initCameraDevice(CameraDevice camera, String cameraId) {
        Log.d(TAG, "initCameraDevice: " + cameraId);
        CameraDeviceImplInjector.initCamera(camera, cameraId);
    }

    public void releaseCameraDevice(CameraDevice camera, String cameraId) {
        Log.d(TAG, "releaseCameraDevice: " + cameraId);
        CameraDeviceImplInjector.releaseCamera(camera, cameraId);
    }

    /**
     * Returns the flag that CameraMetadataNativeInjector computed once when its class loaded, so
     * property or feature changes are not seen by a running process.
     */
    public boolean isCustomStreamConfigurationEnabled() {
        return CameraMetadataNativeInjector.isCustomCameraResolutionEnabled();
    }

    /**
     * Removes entries above the package's smallest configured limit from the three caller-owned
     * lists in place, and returns true only if something was removed.
     */
    public boolean limitMiResolution(String packageName, String cameraId, List<StreamConfiguration> configurations,
                                     List<StreamConfigurationDuration> minFrameDurations,
                                     List<StreamConfigurationDuration> stallDurations) {
        return CameraMetadataNativeInjector.limitMiResolution(packageName, cameraId, configurations, minFrameDurations, stallDurations);
    }

    /**
     * Appends the package's configured extra sizes to the caller-owned lists in place, and returns
     * true if at least one configured entry matched.
     */
    public boolean addMiResolution(String packageName, String cameraId, List<StreamConfiguration> configurations,
                                   List<StreamConfigurationDuration> minFrameDurations,
                                   List<StreamConfigurationDuration> stallDurations) {
        return CameraMetadataNativeInjector.addMiResolution(packageName, cameraId, configurations, minFrameDurations, stallDurations);
    }

    /**
     * Both sensor getters return null when no entry is configured for this package and camera, so
     * callers must keep the device's own value in that case.
     */
    public Size getLimitedSensorSize(String packageName, String cameraId) {
        return CameraMetadataNativeInjector.getLimitedSensorSize(packageName, cameraId);
    }

    public Range<Integer> getLimitedSensorIso(String packageName, String cameraId) {
        return CameraMetadataNativeInjector.getLimitedSensorIso(packageName, cameraId);
    }

    public boolean hideCamera() {
        return CameraInjector.hideCamera();
    }

    public boolean isExposeCamera(CameraMetadataNative properties) {
        return CameraInjector.isExposeCamera(properties);
    }

    public boolean isVirtualCamera(CameraMetadataNative properties) {
        return CameraInjector.isVirtualCamera(properties);
    }

    /**
     * Returns true to withhold the status update from this package. Ids 0 and 1 are never
     * withheld. For higher ids, a package that is not an aux client is always skipped. An aux
     * client is skipped only when hideCamera is on, a service is given, and the characteristics
     * show the camera is not exposed or is virtual. Example: id "3", aux client, hideCamera true,
     * virtual metadata gives true.
     */
    public boolean skipStatusChange(String cameraId, String pkgName, ICameraService cameraService) {
        // cameraId must be a decimal string, since a non-numeric id makes parseInt throw
        // NumberFormatException out of this method.
        if (Integer.parseInt(cameraId) >= 2) {
            if (!isAuxCameraClient(pkgName)) {
                Log.w(TAG, "ignore the status update of camera: " + cameraId);
                return true;
            } else if (hideCamera() && (cameraService != null)) {
                try {
                    // The characteristics are requested with the calling application's
                    // targetSdkVersion, read through ActivityThread's current application.
                    CameraMetadataNative cameraMetadataNative = cameraService.getCameraCharacteristics(
                            cameraId,
                            ActivityThread.currentApplication().getApplicationInfo().targetSdkVersion, 0, 0, 0);
                    if (!isExposeCamera(cameraMetadataNative) || isVirtualCamera(cameraMetadataNative)) {
                        Log.i(TAG, "ignore the status update of camera: " + cameraId);
                        return true;
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "getCameraCharacteristics failed: " + e.getMessage());
                    return false;
                }
            }
        }
        return false;
    }

    public void cameraClosed(String pkgName) {
        CameraInjector.hideTipViewForCamera(pkgName);
    }

    /**
     * Pairs with cameraClosed. Opening passes both the package and the client package id to show
     * the tip view, while closing passes only the package to hide it.
     */
    public void cameraOpened(String pkgName, String clientPackageId) {
        CameraInjector.showTipViewForCamera(pkgName, clientPackageId);
    }

    public boolean skipOpenCamera() {
        return CameraInjector.skipOpenCamera();
    }
}
