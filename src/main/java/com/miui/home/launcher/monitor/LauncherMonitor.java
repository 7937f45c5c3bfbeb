/*
 * Singleton ILauncherMonitor that wires frame monitoring, the FPS reporter and heap dumping
 * together. init must run before dumpHeap, since dumpHeap uses the heap dumper created there.
 */
package com.miui.home.launcher.monitor;

import android.view.MotionEvent;
import android.widget.Toast;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.DebugActivity;
import com.miui.home.launcher.common.ILauncherMonitor;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.tencent.matrix.resource.watcher.AndroidHeapDumper;
import com.tencent.matrix.resource.watcher.DumpStorageManager;

public class LauncherMonitor implements ILauncherMonitor {
    private static LauncherMonitor sInstance = new LauncherMonitor();
    private static AndroidHeapDumper sAndroidHeapDumper;

    private LauncherMonitor() {
    }

    @Override
    public void init(Application application) {
        // Initializes the UI thread monitor once; a RuntimeException from init is swallowed, so
        // the heap dumper is still created.
        if (!UIThreadMonitor.getMonitor().isInit()) {
            try {
                UIThreadMonitor.getMonitor().init();
            } catch (RuntimeException e) {
            }
        }
        sAndroidHeapDumper = new AndroidHeapDumper(application, new DumpStorageManager(application));
    }

    @Override
    public void startFpsReporter() {
        FpsReporter.getInstance().startMonitor();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Touch events reach the reporter only while the debug reporter flag is on, which keeps
        // gesture records out of normal use.
        if (DebugActivity.sIsReporterOn) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                FpsReporter.getInstance().onTouchDown();
            }
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || event.getActionMasked() == MotionEvent.ACTION_UP) {
                FpsReporter.getInstance().onTouchUp();
            }
        }
    }

    @Override
    public void stopFpsReporter() {
        FpsReporter.getInstance().stopMonitor();
    }

    @Override
    public void dumpHeap() {
        // The dump runs on the serial debug executor, and the result callback shows a toast with
        // the file path, or a failure message when no file came back.
        AsyncTaskExecutorHelper.execSerial(arg -> sAndroidHeapDumper.dumpHeap(), file -> {
            if (file != null) {
                Toast.makeText(Application.getInstance(), "dump hprof success:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Application.getInstance(), "dump fail", Toast.LENGTH_LONG).show();
            }
        }, null, AsyncTaskExecutorHelper.DEBUG_EXECUTOR);
    }

    public static ILauncherMonitor getInstance() {
        return sInstance;
    }
}
