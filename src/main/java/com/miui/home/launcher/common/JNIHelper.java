/*
 * Loads the native library once during class initialization and exposes a lazily created singleton
 * that passes a Bitmap and three quality values to native code.
 */
package com.miui.home.launcher.common;

import android.graphics.Bitmap;

public class JNIHelper {
    private static JNIHelper sInstance;

    static {
        System.loadLibrary("jniLibs");
    }

    public static JNIHelper getInstance() {
        if (sInstance == null) {
            sInstance = new JNIHelper();
        }
        return sInstance;
    }

    public native boolean processBitmap(Bitmap bitmap, int bitmapQuality, int imageQuality, int gsQuality);
}
