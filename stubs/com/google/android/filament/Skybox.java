package com.google.android.filament;

/** Stand-in for the 3D renderer's skybox (not served): the native handle made in an engine. */
public class Skybox {
    private final long mNativeObject;

    public Skybox(Engine engine, long nativeObject) {
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
