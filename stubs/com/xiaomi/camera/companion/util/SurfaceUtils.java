package com.xiaomi.camera.companion.util;

import android.view.Surface;

/** Stand-in for the camera companion's surface helpers (not served): asks the framework for a surface's id. */
public final class SurfaceUtils {
    private SurfaceUtils() {
    }

    /** Thrown when the surface's buffer queue was abandoned. */
    public static class BufferQueueAbandonedException extends Exception {
        BufferQueueAbandonedException(Throwable cause) {
            super(cause);
        }
    }

    public static long getSurfaceId(Surface surface) throws BufferQueueAbandonedException {
        try {
            return android.hardware.camera2.utils.SurfaceUtils.getSurfaceId(surface);
        } catch (IllegalArgumentException e) {
            throw new BufferQueueAbandonedException(e);
        }
    }
}
