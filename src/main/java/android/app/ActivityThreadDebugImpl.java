/*
 * Initializes ResMonitor when the application binds, and handles debug commands that use up
 * resources on purpose. "--leak-fd N" opens /dev/null descriptors in batches of 10, "--leak-mem N"
 * holds N one-megabyte arrays, and "--release-mem N" drops them. debugDump writes to the passed
 * descriptor and closes it even on failure. Descriptors sit in a static list and are never closed
 * in this class.
 */
package android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import com.android.internal.util.FastPrintWriter;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import libcore.io.IoUtils;

import miui.stability.ResMonitorStub;

public class ActivityThreadDebugImpl implements ActivityThreadDebugStub {
    private static final int MB = 1024 * 1024;

    private static final String TAG = ActivityThreadDebugImpl.class.getSimpleName();

    private final FdLeakTask mLeakTask = new FdLeakTask();

    /**
     * Each entry is one MB-sized array, so size() is the number of megabytes held.
     */
    private final LinkedList<byte[]> mLeakedMem = new LinkedList<>();

    @Override
    public void onBindApplication(Application application) {
        Context context = application.getApplicationContext();
        if (context == null) {
            Log.w(TAG, "AppContext is null. Cannot init ResMonitor!");
            return;
        }
        try{
            ResMonitorStub.getInstance().init(context);
        }catch (Exception e){
            Log.w(TAG, "Caught exception in onBindApplication: " + e + ". App: " + context.getPackageName());
        }
    }

    /**
     * args[index] picks the command and args[index + 1] its count; an unknown command does
     * nothing. A non-numeric count makes parseInt throw, and debugDump catches and logs it.
     */
    @Override
    public void localDebugDump(PrintWriter pw, String[] args, int index) {
        if ("--leak-fd".equals(args[index])) {
            if (index + 1 >= args.length) {
                pw.println("Please provide fd leak num!");
                return;
            }
            int leakNum = Integer.parseInt(args[index + 1]);
            mLeakTask.startLeak(leakNum);
        } else if ("--leak-mem".equals(args[index])) {
            if (index + 1 >= args.length) {
                pw.println("Please provide mem leak num in N MB!");
                return;
            }
            int leakNum = Integer.parseInt(args[index + 1]);
            leakMem(pw, leakNum);
        } else if ("--release-mem".equals(args[index])) {
            if (index + 1 >= args.length) {
                pw.println("Please provide mem leak num in N MB!");
                return;
            }
            int releaseNum = Integer.parseInt(args[index + 1]);
            releaseMem(pw, releaseNum);
        }
    }

    /**
     * FastPrintWriter buffers, so the flush is needed before closeQuietly closes dup.
     */
    @Override
    public void debugDump(ParcelFileDescriptor dup, String[] args, int index) {
        try {
            FastPrintWriter pw = new FastPrintWriter(new FileOutputStream(dup.getFileDescriptor()));
            localDebugDump(pw, args, index);
            pw.flush();
        } catch (Exception e) {
            Log.w(TAG, "debugDump failed", e);
        } finally {
            IoUtils.closeQuietly(dup);
        }
    }

    /**
     * Zero or negative allocates nothing; with 2 MB held, nMB 3 prints "Total: 5 MB".
     */
    private void leakMem(PrintWriter pw, int nMB) {
        for (int i = 0; i < nMB; i++) {
            byte[] mem = new byte[MB];
            mLeakedMem.add(mem);
            // 确保被分配
            Arrays.fill(mem, (byte) 'a');
        }
        pw.println("Leak mem " + nMB + " MB suc. Total: " + mLeakedMem.size() + " MB");
    }

    /**
     * Drops the oldest nMB blocks. nMB must not exceed the count held, or subList throws
     * IndexOutOfBoundsException into debugDump's catch; zero or negative removes nothing.
     */
    private void releaseMem(PrintWriter pw, int nMB) {
        if (nMB > 0) {
            mLeakedMem.subList(0, nMB).clear();
        }
        pw.println("Release mem " + nMB + " MB suc. Total: " + mLeakedMem.size() + " MB");
    }

    private static class FdLeakTask implements Runnable {
        private static final LinkedList<FileDescriptor> sLeakedFd = new LinkedList<>();

        /**
         * Descriptors still to open; always a multiple of 10, since startLeak adds multiples of 10
         * and run subtracts 10.
         */
        private AtomicInteger mRestNum = new AtomicInteger(0);

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Counts of 10 or less are ignored and others are rounded down, so 25 adds 20. The
         * runnable is posted only when nothing was pending; otherwise the running chain goes on
         * longer.
         */
        private void startLeak(int total) {
            if (total <= 10) {
                return;
            }
            if (mRestNum.getAndAdd(total - total % 10) <= 0) {
                mHandler.post(this);
            }
        }

        @Override
        public void run() {
            // With 20 pending, the first run leaves 10 and reposts, and the second leaves 0 and
            // stops: 20 descriptors in all.
            boolean stop = (mRestNum.addAndGet(-10) <= 0);
            leakFd1(10);
            if (!stop) {
                // Post delayed for simulation. 100ms per 10 fd.
                mHandler.postDelayed(this, 100);
            }
        }

        // simulate a real fd leak scenes include several levels of invocation stack
        private void leakFd1(int num) {
            leakFd2(num);
        }

        private void leakFd2(int num) {
            leakFd3(num);
        }

        private void leakFd3(int num) {
            leakFd4(num);
        }

        private void leakFd4(int num) {
            leakFd5(num);
        }

        private void leakFd5(int num) {
            doLeakFd(num);
        }

        private void doLeakFd(int num) {
            // leak num fds to dev/null
            FileDescriptor fd = null;
            // If open fails, for example at the descriptor limit, the batch stops and descriptors
            // already opened stay in sLeakedFd; the log shows the last descriptor's number.
            try {
                for (int i = 0; i < num; i++) {
                    fd = Os.open("/dev/null", OsConstants.O_RDONLY | OsConstants.O_CLOEXEC, 0);
                    sLeakedFd.add(fd);
                }
                Log.i(TAG, "Succeeded leak fd num: " + num + ". Curr max fd: " + fd.getInt$());
            } catch (ErrnoException ex) {
                Log.e(TAG, "Failed to leak fd: ", ex);
            }
        }
    }
}
