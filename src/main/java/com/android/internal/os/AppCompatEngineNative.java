/*
 * Gives Java a static entry point into the native compatible-exec routine.
 */
package com.android.internal.os;

/**
 * @hide
 */
public class AppCompatEngineNative {
  public static native void nativeExecZygoteCompatible(String niceName, boolean is64Bit);
}
