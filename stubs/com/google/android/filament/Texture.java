package com.google.android.filament;

/** Stand-in for the 3D renderer's texture (not served): the native handle made in an engine. */
public class Texture {
    private final long mNativeObject;

    public Texture(Engine engine, long nativeObject) {
        mNativeObject = nativeObject;
    }

    public long getNativeObject() {
        return mNativeObject;
    }
}
