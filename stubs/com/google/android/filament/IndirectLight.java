package com.google.android.filament;

/** Stand-in for the 3D renderer's image-based light (not served): the native handle made in an engine. */
public class IndirectLight {
    private final long mNativeObject;

    public IndirectLight(Engine engine, long nativeObject) {
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
