/*
 * Posts keyboard calls and runnables to the main thread's queue through one shared Handler. They
 * run after the main thread finishes its current work, whichever thread calls these methods.
 */
package com.miui.home.common.multithread;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Runs small UI calls (keyboard, runnables) later on the main thread.
 */
public class MainThreadHelper {
    /**
     * Bound to the main looper when the class loads, so posts from any thread land on the main
     * thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void hideKeyboardAsync(Context context, IBinder token) {
        sHandler.post(() -> {
            InputMethodManager imm = context.getSystemService(InputMethodManager.class);
            if (imm != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        });
    }

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showKeyboardAsync(Context context, View view) {
        sHandler.post(() -> {
            InputMethodManager imm = context.getSystemService(InputMethodManager.class);
            if (imm != null) {
                // Focus comes first because the soft keyboard is shown for the focused view.
                view.requestFocus();
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void sendAsyncRunnable(Context context, Runnable runnable) {
        sHandler.post(runnable);
    }
}
