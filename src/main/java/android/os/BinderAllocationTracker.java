/*
 * Records each Binder created while tracking is on, grouped by the stack trace that created it,
 * and writes a report of those groups to a file descriptor. track captures up to 64 frames, prunes
 * dead weak references from the shared static map, and files a weak reference under its trace
 * unless the binder is already recorded or 5000 references are held. dump starts a background
 * thread that prints a histogram of interface descriptors and then the traces that created the
 * most live binders, closing the descriptor when done. Nothing is recorded until startTracking
 * sets the per-instance flag, while stopTracking empties the static records.
 */
package android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.util.ArrayMap;
import android.util.Log;

import com.android.internal.util.FastPrintWriter;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import libcore.io.IoUtils;

/** {@hide} */
public class BinderAllocationTracker extends BinderStub {

    /**
     * Cap on references held across all traces; once it is reached, track drops new binders until
     * pruning frees slots.
     */
    private static final int MAX_BINDER_COUNT = 5000;
    /**
     * Stacks deeper than this keep only their innermost frames, so allocations that differ only
     * further out share one key.
     */
    private static final int MAX_BACKTRACE_FRAMES = 64;

    /**
     * Number of traces the dump prints, chosen by MinHeap as those with the highest counts.
     */
    private static final int MAX_BACKTRACE_SIZE = 500;

    /**
     * Guarded by synchronizing on the map itself, and that lock also covers sBinderCount.
     */
    private static final ArrayMap<Backtrace, ArrayList<WeakReference<Binder>>> sAllocations = new ArrayMap<>();
    /**
     * Counts references in all lists, dead ones not yet pruned included; only iterateBindersLocked
     * decrements it, when it removes a dead entry.
     */
    private static int sBinderCount = 0;

    /**
     * Volatile so that track and dump running on other threads see start and stop without taking
     * the lock.
     */
    private volatile boolean mTracking = false;

    public void startTracking() {
        if (!isEnabled()) {
            return;
        }
        mTracking = true;
    }

    public void stopTracking() {
        if (mTracking) {
            synchronized (sAllocations) {
                sAllocations.clear();
                sBinderCount = 0;
            }
            mTracking = false;
        }
    }

    /**
     * Processes for which ActivityThread.isSystem() is true are never tracked, even after
     * startTracking.
     */
    private boolean isBeingTracked() {
        return mTracking && !ActivityThread.isSystem();
    }

    void track(Binder newBinder){
        if (!isEnabled()) return;
        if(Process.myUid() == 0) return;
        if (!isBeingTracked())return;
        // Captured before taking the lock so the stack walk does not lengthen the time other
        // threads wait on sAllocations.
        final Backtrace backtrace = getBacktrace();
        synchronized (sAllocations){
            // drop dead references; skip binders that are already recorded
            if(clearDeadBindersLocked(newBinder)){
                return;
            }
            // The limit is checked after pruning so freed slots are reused: at 5000 with 10 dead
            // references, pruning drops the count to 4990 and the new binder is added.
            if(sBinderCount >= MAX_BINDER_COUNT){
                return;
            }
            ArrayList<WeakReference<Binder>> binderRefs = sAllocations.get(backtrace);
            if(binderRefs == null){
                binderRefs = new ArrayList<>();
                sAllocations.put(backtrace, binderRefs);
            }
            // The count and the list grow together, keeping sBinderCount equal to the number of
            // stored references.
            sBinderCount++;
            binderRefs.add(new WeakReference<>(newBinder));
        }

    }

    private Backtrace getBacktrace(){
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        // The array starts at the innermost frame, so the copy drops the outermost callers.
        if (frames.length > MAX_BACKTRACE_FRAMES) {
            frames = Arrays.copyOf(frames, MAX_BACKTRACE_FRAMES);
        }
        return new Backtrace(frames);
    }
    public void dump(ParcelFileDescriptor fd) {
        if(fd == null)return;
        if (!isEnabled()){
            return;
        }
        if (!isBeingTracked()){
            return;
        }
        // FastPrintWriter buffers its output, so nothing reaches the descriptor until doDump's
        // final flush.
        final LogPrinterWriter pw = new LogPrinterWriter(
                new FastPrintWriter(new FileOutputStream(fd.getFileDescriptor()))
        );
        // The report is produced on a new thread, so dump returns before any output is written;
        // the thread owns fd and closes it whether doDump succeeds or throws.
        Thread doDumpThread = new Thread(()->{
            try {
                doDump(pw);
            } catch (Exception e) {
                Log.d("Binder", "failed to dump binder allocation records", e);
            } finally {
                IoUtils.closeQuietly(fd);
            }
        }, "BinderAllocationTracker");
        doDumpThread.start();
    }

    private static void doDump(LogPrinterWriter pw){
        pw.println("Process: " + currentProcessName() + ", uid: " + Process.myUid() + ", pid: " + Process.myPid());
        dumpSortedDebugDescriptors(pw);
        pw.println("");
        pw.println("Traces:");
        final Allocation[] allocations = getTopAllocations();
        for (Allocation alloc : allocations){
            // Each block shows the descriptor counts for one trace, most frequent first, followed
            // by its frames.
            pw.println(Arrays.toString(sortInterfaces(alloc.interfaces)) + " were allocated by:");
            for (StackTraceElement element : alloc.backtrace){
                pw.println(element.toString());
            }
            pw.println("");
        }
        pw.println("");
        pw.flush();
    }

    /**
     * Builds one Allocation per map key by merging consecutive callbacks: iterateBindersLocked
     * visits every reference under a key before moving on, and all of them share that key's frame
     * array, so the reference comparison detects a change of key. Example: key A with 3 live
     * binders and key B with 1 yield counts 3 and 1.
     */
    private static Allocation[] getTopAllocations(){
        final MinHeap minHeap = new MinHeap(MAX_BACKTRACE_SIZE);
        // A one-element array lets the lambda replace the current group; the null-backtrace
        // sentinel means no group has started yet.
        final Allocation[] prevAlloc = {new Allocation(null)};
        synchronized (sAllocations){
            // Dead references are skipped but not removed here, so counts cover live binders only.
            iterateBindersLocked((trace,binder)-> {
                Allocation alloc = prevAlloc[0];
                if(alloc.backtrace != trace.backtrace){
                    if (alloc.backtrace != null) {
                        minHeap.add(alloc);
                    }
                    prevAlloc[0] = alloc = new Allocation(trace.backtrace);
                }
                final String descriptor = getDebugDescriptor(binder);
                Integer count = alloc.interfaces.getOrDefault(descriptor, 0);
                alloc.interfaces.put(descriptor, count + 1);
                alloc.count++;
                return false;
            }, false);
        }
        // The callback only pushes a group when the key changes, so the last group is pushed here.
        if (prevAlloc[0].backtrace != null) {
            minHeap.add(prevAlloc[0]);
        }
        return minHeap.toSortedArray();
    }

    /**
     * Walks both levels backwards so remove(j) and removeAt(i) never shift entries still to be
     * visited. A callback returning true ends the whole walk at once; dead references and emptied
     * keys are removed only when removeDead is true.
     */
    private static void iterateBindersLocked(Filter callback, boolean removeDead){
        int size = sAllocations.size();
        for (int i = size - 1;i >= 0;i--){
            final ArrayList<WeakReference<Binder>> binderRefs = sAllocations.valueAt(i);
            final Backtrace backtrace = sAllocations.keyAt(i);
            for (int j = binderRefs.size() - 1;j >= 0;j--){
                Binder binder = binderRefs.get(j).get();
                if(binder == null){
                    if(removeDead){
                        sBinderCount--;
                        binderRefs.remove(j);
                    }
                }else if ((callback != null) && callback.accept(backtrace,binder)){
                    return;
                }

            }
            if(binderRefs.isEmpty() && removeDead){
                sAllocations.removeAt(i);
            }
        }
    }

    /**
     * Counts every live binder by descriptor and prints the ten most frequent.
     */
    private static void dumpSortedDebugDescriptors(LogPrinterWriter pw){
        HashMap<String, Integer> interfaces = new HashMap<>();
        synchronized (sAllocations){
            iterateBindersLocked((trace,binder)-> {
                final String descriptor = getDebugDescriptor(binder);
                Integer count = interfaces.getOrDefault(descriptor, 0);
                interfaces.put(descriptor, count + 1);
                return false;
            }, false);
        }
        pw.println("Binder descriptor histogram");
        final BinderProxy.InterfaceCount[] sorted = sortInterfaces(interfaces);
        for (int i = 0;i < Math.min(sorted.length,10); i++){
            pw.println(" #" + (i + 1) + ": " + sorted[i]);
        }
    }

    /**
     * The callback never stops the walk, so every call prunes all dead references across every
     * trace; the binder is matched by identity, not equals.
     */
    private static boolean clearDeadBindersLocked(Binder newBinder){
        final boolean[] exists = new boolean[1];
        iterateBindersLocked((trace,binder)->{
            if(newBinder == binder){
                exists[0] = true;
            }
            return false;
        }, true);

        return exists[0];
    }

    private static String getDebugDescriptor(IBinder binder){
        String desc = null;
        if (binder instanceof Binder) {
            desc = ((Binder) binder).getInterfaceDescriptor();
        }
        // Binders without an interface descriptor are reported under their class name.
        if (desc == null) {
            desc = binder.getClass().getName();
        }
        return desc + "";
    }

    private static String currentProcessName() {
        final String process = Application.getProcessName();
        return process != null ? process : "unknown";
    }

    /**
     * Orders descriptors by count, highest first; the sort is stable, so ties keep the HashMap's
     * iteration order.
     */
    private static BinderProxy.InterfaceCount[] sortInterfaces(HashMap<String, Integer> interfaces){

        final Map.Entry<String, Integer>[] sorted = interfaces.entrySet().toArray(new Map.Entry[interfaces.size()]);
        Arrays.sort(sorted,(a, b) -> b.getValue().compareTo(a.getValue()));

        BinderProxy.InterfaceCount[] ifaceCounts = new BinderProxy.InterfaceCount[sorted.length];
        for (int i = 0;i < sorted.length; i++){
            ifaceCounts[i] = new BinderProxy.InterfaceCount(sorted[i].getKey(),sorted[i].getValue());
        }
        return ifaceCounts;
    }

    /**
     * Returning true stops iterateBindersLocked immediately.
     */
    private interface Filter{
        boolean accept(Backtrace backtrace,Binder binder);
    }

    /**
     * Keeps the mMaxSize allocations with the highest counts: the head is the smallest kept, and a
     * new one replaces it only when strictly larger. Example: full with head count 3, a count of 3
     * is dropped and a count of 4 evicts the head.
     */
    private static class MinHeap{
        final int mMaxSize;
        PriorityQueue<Allocation> minHeap;

        private MinHeap(int maxSize) {
            minHeap = new PriorityQueue<>(MAX_BACKTRACE_SIZE, Comparator.comparingInt(o -> o.count));
            mMaxSize = maxSize;
        }

        void add(Allocation alloc){
            if (minHeap.size() < mMaxSize) {
                minHeap.add(alloc);
            }else {
                Allocation minAlloc = minHeap.peek();
                if (alloc.count > minAlloc.count){
                    minHeap.poll();
                    minHeap.add(alloc);
                }
            }
        }

        /**
         * Polls smallest first and fills from the end, so the array is in descending count order;
         * the heap is empty afterwards.
         */
        Allocation[] toSortedArray(){
            Allocation[] allocations = new Allocation[minHeap.size()];
            for (int i = allocations.length - 1; i >= 0; i--){
                allocations[i] = minHeap.poll();
            }
            return allocations;
        }

    }

    /**
     * Equality and hashing use the frames' contents, so separate captures of the same stack map to
     * one key.
     */
    private static class Backtrace{
        final StackTraceElement[] backtrace;

        public Backtrace(StackTraceElement[] backtrace) {
            this.backtrace = backtrace;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Backtrace other = (Backtrace) o;
            return Arrays.equals(backtrace, other.backtrace);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(backtrace);
        }
    }

    /**
     * count totals every binder in the group, and interfaces splits that total by descriptor.
     */
    private static class Allocation{
        final StackTraceElement[] backtrace;
        final HashMap<String,Integer> interfaces = new HashMap<>();
        int count = 0;

        public Allocation(StackTraceElement[] backtrace) {
            this.backtrace = backtrace;
        }
    }

    /**
     * With a null writer, lines would go to logcat with empty ones skipped; dump always supplies a
     * writer.
     */
    private static class LogPrinterWriter {
        final PrintWriter mPrinterWriter;

        LogPrinterWriter(PrintWriter pw) {
            mPrinterWriter = pw;
        }

        void println(String line) {
            if(line == null){
                return;
            }
            if (mPrinterWriter != null) {
                mPrinterWriter.println(line);
            } else if (!line.isEmpty()) {
                Log.i("Binder", line);
            }
        }

        void flush() {
            if (mPrinterWriter != null) {
                mPrinterWriter.flush();
            }
        }
    }
}
