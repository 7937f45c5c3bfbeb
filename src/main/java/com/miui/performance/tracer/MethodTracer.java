/*
 * Keeps packed method enter and exit entries in a large ring of longs. For each main looper
 * message that takes over 16 ms, it turns the entries written during that message into a compact
 * trace for an EvilMethodListener. start allocates the ring and launches a background thread that
 * refreshes the coarse clock sCurrentDiffTime about every 2 ms while a message runs and waits on
 * LOCK between messages. The listener's dispatchStart and dispatchEnd resume and pause that thread
 * and read sIndex at both ends to find the message's slice.
 */
package com.miui.performance.tracer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.miui.performance.tools.MainLooperPrinter;

public class MethodTracer {
    /**
     * report is called from dispatchEnd with the message's wall-clock start, its uptime cost in
     * ms, and the trace ints in enter order; the default does nothing.
     */
    public static interface EvilMethodListener {
        /**
         *
         * @param dispatchTime ms
         * @param costTime ms
         * @param trace high 16bits : method info
        * low 15bits : cost time (ms)
         */
        default void report(long dispatchTime, long costTime, int[] trace) {

        }
    }

    private static boolean ENABLED;
    /**
     * Empty until prepareStart allocates 1<<20 entries (1,048,576 longs, 8 MiB); genMethodBuffers
     * treats it as a ring.
     */
    private static long[] sBuffers = {};

    private static final long MAIN_THREAD_ID = Looper.getMainLooper().getThread().getId();
    /**
     * Stored times are offsets from this class-load uptime, which keeps them small enough for the
     * 47-bit time field.
     */
    private static final long BASE_TIME = SystemClock.uptimeMillis();
    private static final Object LOCK = new Object();
    /**
     * Volatile because the updater thread writes it while other threads read it.
     */
    private static volatile long sCurrentDiffTime = 0;
    private static volatile boolean sPauseUpdateTime = false;

    private static int sIndex = 0;

    private static void prepareStart() {
        sCurrentDiffTime = SystemClock.uptimeMillis() - BASE_TIME;
        ENABLED = true;
        sBuffers = new long[1<<20];
        // The second argument sets the thread's process priority.
        HandlerThread handlerThread = new HandlerThread("perf.time_diff", 3);
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // The posted loop never returns, so this thread stays busy for the life of the process;
        // each call to start creates another such thread and a new ring.
        handler.post(() -> {
            while (true) {
                if (!sPauseUpdateTime) {
                    sCurrentDiffTime = SystemClock.uptimeMillis() - BASE_TIME;
                    SystemClock.sleep(2);
                } else {
                    synchronized (LOCK) {
                        try {
                            // The flag is checked again under the lock: if dispatchStart cleared
                            // it and notified before this thread got here, the wait is skipped
                            // rather than lasting until the next message.
                            if (sPauseUpdateTime) {
                                LOCK.wait();
                            }
                        } catch (Exception e) {
                            Log.e("MethodTracer", "updateTimeLock", e);
                        }
                    }
                }
            }
        });
    }

    public static void start(EvilMethodListener listener) {
        prepareStart();
        if (listener != null) {
            MainLooperPrinter.INSTANCE.addListener(new MainLooperPrinter.DispatchListener() {
                // Set in dispatchStart and read in dispatchEnd for the same message.
                private long dispatchTimeMillis = 0;
                private long uptimeMillis = 0;
                private int start = 0;

                @Override
                public void dispatchStart(String log) {
                    MethodTracer.dispatchStart();
                    dispatchTimeMillis = System.currentTimeMillis();
                    uptimeMillis = SystemClock.uptimeMillis();
                    // The value of sIndex at message start marks the first entry of this message's
                    // slice.
                    start = sIndex;
                }

                @Override
                public void dispatchEnd(String log) {
                    MethodTracer.dispatchEnd();
                    int end = sIndex;
                    long cost = SystemClock.uptimeMillis() - uptimeMillis;
                    // Only messages over 16 ms are decoded and reported; a cost of 17 ms is
                    // reported, 16 ms is not.
                    if (cost > 16) {
                        long[] buffers = genMethodBuffers(start, end);
                        int[] trace = genMethodTrace(buffers);
                        listener.report(dispatchTimeMillis, cost, trace);
                    }
                }
            });
        }
    }

    private static void dispatchStart() {
        // sCurrentDiffTime 由后台线程异步更新，这里先手动更新一次
        sCurrentDiffTime = SystemClock.uptimeMillis() - BASE_TIME;
        // The flag is cleared before notify, so the woken updater sees false and resumes ticking.
        sPauseUpdateTime = false;
        synchronized (LOCK) {
            LOCK.notify();
        }
    }

    private static void dispatchEnd() {
        // The updater sees this on its next pass, up to about 2 ms later, and then waits on LOCK.
        sPauseUpdateTime = true;
    }

    private static int[] genMethodTrace(long[] buffers) {
        // 将每条退出记录与之前对应的进入记录配对，耗时写入进入记录，退出记录清零
        {
            int end = buffers.length - 1;
            for (int i = 0; i <= end; i++) {
                // Pairing clears bit 47 of the enter entry, so later exits skip it; the exit of a
                // recursive call therefore pairs with the nearest unpaired enter of the same
                // method.
                if (!isEnter(buffers[i])) {
                    for (int j = i - 1; j >= 0; j--) {
                        if (isEnter(buffers[j])) {
                            if (isSameMethod(buffers[j], buffers[i])) {
                                buffers[j] = genTraceBuffer(buffers[j], buffers[i]);
                                break;
                            }
                        }
                    }
                    // Each exit is cleared whether or not a matching enter was found.
                    buffers[i] = 0;
                }
            }
        }

        int length = 0;
        {
            for (int i = 0; i < buffers.length; i++) {
                if (buffers[i] != 0) {
                    // After the first pass only unpaired enters still have bit 47 set. For
                    // example, an enter at 100 paired with an exit at 130 holds cost 30 and is
                    // kept, while a 3 ms pair is dropped.
                    if (isEnter(buffers[i])) {
                        // enter without a matching exit is dropped
                        buffers[i] = 0;
                    } else if (getCostTime(buffers[i]) < 4) {
                        // cost time < 4ms will be removed
                        buffers[i] = 0;
                    } else {
                        // Survivors are counted first so the result array can be sized exactly.
                        length++;
                    }
                }
            }
        }

        int[] filteredBuffers = new int[length];
        {
            int index = 0;
            for (long buffer : buffers) {
                if (buffer != 0) {
                    filteredBuffers[index] = trimTraceBuffer(buffer);
                    index++;
                }
            }
        }
        return filteredBuffers;
    }

    /**
     * @param start include 
     * @param end including
    */
    private static long[] genMethodBuffers(int start, int end) {
        // When start is greater than end, the slice wraps around the ring. For example, with
        // length 8, start 6 and end 1, entries 6 and 7 and then 0 and 1 are copied into 4 slots.
        final long[] traceBuffers;
        if (start <= end) {
            traceBuffers = new long[end - start + 1];
            System.arraycopy(sBuffers, start, traceBuffers, 0, traceBuffers.length);
        } else {
            traceBuffers = new long[sBuffers.length - start + end + 1];
            System.arraycopy(sBuffers, start, traceBuffers, 0, sBuffers.length - start);
            System.arraycopy(sBuffers, 0, traceBuffers, sBuffers.length - start, end + 1);
        }
        return traceBuffers;
    }

    /**
     * bits 48-63 : method info
     * bit 47 : 1 for enter, 0 for exit
     * bits 0-46 : time
     * The result keeps the method info of enter and the cost time in the low 15 bits.
    */
    public static long genTraceBuffer(long enter, long exit) {
        // cost time is the difference of the two timestamps
        long mask = (1L << 48) - 1;
        // The enter flag adds 2^47 to the enter entry's low part, a multiple of 2^15, so the
        // difference masked to 15 bits is still exit minus enter; times 100 and 130 give 30. Costs
        // wrap at 32768 ms.
        long suffixMask = (exit & mask) - (enter & mask);
        // Bit 47 and the timestamp are dropped from the result, so it no longer reads as an enter.
        return (enter & ~mask) | (suffixMask & (1<<15) - 1);
    }

    // low 15bits
    public static int getCostTime(long trace) {
        return (int) (trace & (1<<15) - 1);
    }

    public static boolean isEnter(long trace) {
        return ((trace & (1L << 47)) >> 47) == 1;
    }

    public static boolean isSameMethod(long trace1, long trace2) {
        long mask = (1L << 48) - 1;
        // Compares only bits 48-63 and ignores the flag and time, so an enter and its exit match.
        return (trace1 & ~mask) == (trace2 & ~mask);
    }

    // high 16bits : method info (bits 48-63 of trace)
    // low 15bits : cost time
    public static int trimTraceBuffer(long trace) {
        // Shifting bits 48-63 right by 32 puts the method info in bits 16-31 of the int beside the
        // 15-bit cost; method info 5 with cost 30 gives (5 << 16) | 30.
        return (int) (trace & (1 << 15) - 1) | (int) ((trace & ~((1L << 48) - 1)) >> 32);
    }
}
