/*
 * Watches retained-object reports and decides when to write a heap dump through a reflectively
 * loaded VM method. Retention callbacks check the count right away, while the app going to the
 * background schedules a delayed check. Both paths pass through shouldDumpHeap, which limits dumps
 * by count and interval. Each dump runs on its own thread and then clears the watched objects
 * older than the dump.
 */
package com.miui.leakcanary;

import android.app.Application;
import android.content.Context;
import android.os.FileUtils;
import android.os.SystemClock;
import android.util.Log;

import com.miui.leakcanary.internal.HandlerExt;

import java.io.File;
import java.lang.reflect.Method;

public class HeapDumpTrigger implements OnObjectRetainedListener {

  private static final String TAG = "HeapDumpTrigger";
  private static final String SEPARATOR = "_";
  private static final String HPROF_DIR = "/data/miuilog/stability/hprof/";
  private static final String HPROF_SUFFIX = ".prof";
  private static final long DUMP_HEAP_INTERVAL = 60 * 60 * 1000; // 3600 seconds
  private static final int RETAINED_VISIBLE_THRESHOLD = 5;
  private static final int MAX_DUMP_HEAP_TIMES = 2;
  private static final Method dumpHprofDataMethod;

  // Hidden VMDebug API used to write the heap dump; stays null when it can't be found.
  static {
    Method method = null;
    try {
      final Class<?> clazz = Class.forName("dalvik.system.VMDebug");
      method = clazz.getDeclaredMethod("dumpHprofData", new Class[]{
          String.class, boolean.class, boolean.class
      });
    } catch (Exception ignored) {
    }
    dumpHprofDataMethod = method;
  }

  private Context mContext;
  private boolean applicationVisible = true;
  private boolean checkScheduled = false;
  private int dumpHeapTimes = 0;
  private long lastHeapDumpUptimeMillis = 0;

  public HeapDumpTrigger(Application application) {
    mContext = application.getApplicationContext();
    // Registers so that onObjectRetained is called for each retained-object report.
    ObjectWatcher.getInstance().addOnObjectRetainedListener(this);
  }

  public void onApplicationVisibilityChanged(boolean applicationVisible) {
    this.applicationVisible = applicationVisible;
    if (!applicationVisible && shouldDumpHeap()) {
      scheduleRetainedObjectCheck();
    }
  }

  @Override public void onObjectRetained() {
    if (shouldDumpHeap()) {
      checkRetainedCount();
    }
  }

  /**
   * The checkScheduled flag folds repeated calls into one pending check, posted with a 5000 ms
   * delay; the flag is cleared when the check runs, so a later call can schedule again.
   */
  private void scheduleRetainedObjectCheck() {
    if (checkScheduled) {
      return;
    }
    checkScheduled = true;
    HandlerExt.getMainHandler().postDelayed(() -> {
      checkScheduled = false;
      if (shouldDumpHeap()) {
        checkRetainedCount();
      }
    }, 5000);
  }

  /**
   * More than five retained objects triggers a dump at once; with 1 to 5, a dump happens only
   * while invisible and only if objects are still retained after a GC. Example: 6 dumps, 3 while
   * visible does nothing.
   */
  private void checkRetainedCount() {
    int retainedReferenceCount = ObjectWatcher.getInstance().getRetainedObjectCount();
    if (retainedReferenceCount > RETAINED_VISIBLE_THRESHOLD) {
      dumpHeap();
      return;
    }
    if (retainedReferenceCount > 0 && !applicationVisible) {
      runGcWhenApplicationInvisible();
      if (ObjectWatcher.getInstance().getRetainedObjectCount() > 0) {
        dumpHeap();
      }
    }
  }

  /**
   * The 100 ms pause gives the collector time to enqueue references before finalizers run; an
   * interrupt is ignored.
   */
  private void runGcWhenApplicationInvisible() {
    Runtime.getRuntime().gc();
    try {
      Thread.sleep(100);
    } catch (InterruptedException e) {
    }
    System.runFinalization();
  }

  private boolean shouldDumpHeap() {
    if (dumpHprofDataMethod == null) {
      return false;
    }
    // At most two dumps per instance.
    if (dumpHeapTimes >= MAX_DUMP_HEAP_TIMES) {
      return false;
    }
    long now = SystemClock.uptimeMillis();
    // Because the last-dump time starts at 0, even the first dump needs device uptime of at least
    // one hour.
    return now - lastHeapDumpUptimeMillis >= DUMP_HEAP_INTERVAL;
  }

  private void dumpHeap() {
    // The count and time are updated before the thread starts, so shouldDumpHeap turns down new
    // dumps while this one is written.
    dumpHeapTimes++;
    lastHeapDumpUptimeMillis = SystemClock.uptimeMillis();
    KeyedWeakReference.setHeapDumpUptimeMillis(lastHeapDumpUptimeMillis);
    new Thread(() -> {
      try {
        // Name is the package name, "_", wall-clock milliseconds, then ".prof".
        File heapDumpFile = new File(HPROF_DIR, mContext.getPackageName() + SEPARATOR
            + System.currentTimeMillis() + HPROF_SUFFIX);
        dumpHprofDataMethod.invoke(null, new Object[]{
            heapDumpFile.getAbsolutePath(), true, true
        });
        // Octal 0660 gives owner and group read and write.
        FileUtils.setPermissions(heapDumpFile, 0660, -1, -1);
      } catch (Exception e) {
        Log.e(TAG, "", e);
      }
      // Runs even when the dump fails, because exceptions are only logged.
      HandlerExt.runInMainThread(
          () -> ObjectWatcher.getInstance().clearObjectsWatchedBefore(lastHeapDumpUptimeMillis));
    }).start();
  }

  public static boolean supportForkDump() {
    return dumpHprofDataMethod != null;
  }
}
