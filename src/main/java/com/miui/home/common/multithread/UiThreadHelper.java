/*
 * Runs keyboard and orientation calls on one background HandlerThread created on first use.
 * getBackgroundLooper and getHandler create it lazily under the class lock, so every caller posts
 * to the same thread and queue. hideKeyboard is the one direct call; it runs on the caller's
 * thread with the app context.
 */
package com.miui.home.common.multithread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.inputmethod.InputMethodManager;

import com.miui.home.common.ContextProvider;

/**
 * A background thread for small UI-related calls that may block on system services (keyboard,
 * orientation), so they stay off the main thread.
 */
public class UiThreadHelper {
    private static HandlerThread sHandlerThread;
    private static Handler sHandler;

    public static synchronized Looper getBackgroundLooper() {
        if (sHandlerThread == null) {
            // Foreground priority, so posted UI work is not starved by ordinary background
            // threads.
            sHandlerThread = new HandlerThread("UiThreadHelper", Process.THREAD_PRIORITY_FOREGROUND);
            sHandlerThread.start();
        }
        return sHandlerThread.getLooper();
    }

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            // Built on the looper that getBackgroundLooper starts first; both methods hold the
            // class lock, so only one thread and handler exist.
            sHandler = new Handler(getBackgroundLooper());
        }
        return sHandler;
    }

    public static Handler getHandler(Context context) {
        return getHandler();
    }

    /** Hides the soft keyboard of the window at once, on the calling thread. */
    public static void hideKeyboard(IBinder token) {
        Context context = ContextProvider.INSTANCE.getAppContext();
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void hideKeyboardAsync(Context context, IBinder token) {
        getHandler().post(() -> {
            InputMethodManager imm = context.getSystemService(InputMethodManager.class);
            if (imm != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        });
    }

    public static void setOrientationAsync(Activity activity, int orientation) {
        // The request runs later on the background thread, so the caller does not wait for it.
        getHandler().post(() -> activity.setRequestedOrientation(orientation));
    }
}
