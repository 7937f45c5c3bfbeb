package android.hardware.camera2.impl;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OS camera device hooks: checks a reprocessing input against the camera's
 * stream configurations, and keeps the camera devices this process opened.
 */
public class CameraDeviceImplInjector {
    private static final Map<String, CameraDevice> sOpenDevices = new HashMap<>();

    /** Whether the camera accepts the input's format for reprocessing. */
    public static boolean isInputConfigurationFormatValid(CameraCharacteristics config,
            InputConfiguration inputConfig) {
        StreamConfigurationMap map = config.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        int[] formats = map == null ? null : map.getInputFormats();
        if (formats != null) {
            for (int format : formats) {
                if (format == inputConfig.getFormat()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the camera accepts the input's size in the input's format. */
    public static boolean isInputConfigurationSizeValid(CameraCharacteristics config,
            InputConfiguration inputConfig) {
        StreamConfigurationMap map = config.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getInputSizes(inputConfig.getFormat());
        if (sizes != null) {
            for (Size size : sizes) {
                if (size.getWidth() == inputConfig.getWidth() && size.getHeight() == inputConfig.getHeight()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void initCamera(CameraDevice camera, String cameraId) {
        synchronized (sOpenDevices) {
            sOpenDevices.put(cameraId, camera);
        }
    }

    public static void releaseCamera(CameraDevice camera, String cameraId) {
        synchronized (sOpenDevices) {
            sOpenDevices.remove(cameraId, camera);
        }
    }
}
