package com.xiaomi.camera.companion;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;

/** Stand-in for the OS camera hook's view of a hooked camera (not served): the hooked camera supplies it. */
public interface CameraProxy {
    Camera getCamera();

    void setHooksEnabled(boolean enabled);

    /** Delivers a camera message to the app. */
    void callback(int msgType, int ext1, int ext2, byte[] data);

    /** Delivers a frame to the app's preview callback. */
    void dataCallback(int msgType, byte[] data);

    void setPreviewSurface(Surface surface) throws IOException;

    void setPreviewTexture(SurfaceTexture texture) throws IOException;

    void startPreview();

    void stopPreview();
}
