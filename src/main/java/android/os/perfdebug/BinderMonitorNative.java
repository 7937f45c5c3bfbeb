/*
 * Native entry point that fills caller-supplied long and String arrays in place.
 */
package android.os.perfdebug;

public class BinderMonitorNative {

    public static native void nGetBinderDelay(long[] buffer, String[] str);

}
