package android.hardware.camera2.impl;

/** Stand-in for the host framework's CameraExtImplBase. */
public class CameraExtImplBase {
    public boolean isAuxCameraClient(String packageName) { return false; }
}
