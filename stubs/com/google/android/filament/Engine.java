package com.google.android.filament;

/**
 * Stand-in for the 3D renderer's engine (not served): the native renderer isn't here, so no engine
 * can be created; it only names the native handle its resources belong to.
 */
public class Engine {
    private final long mNativeObject;

    private Engine(long nativeObject) {
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
