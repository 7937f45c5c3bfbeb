/*
 * Native entry points: one fills a caller-supplied long array, one returns a long.
 */
package android.os.perfdebug;

public class MessageMonitorNative {

    public static native void nGetThreadDelay(long[] buffer);

    public static native long nGetThreadCpuTime();

}
