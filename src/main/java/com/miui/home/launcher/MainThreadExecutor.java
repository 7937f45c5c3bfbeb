/*
 * Builds a LooperExecutor on the main thread's Looper.
 */
package com.miui.home.launcher;

import android.os.Looper;

import com.miui.launcher.utils.LooperExecutor;

public class MainThreadExecutor extends LooperExecutor {
    public MainThreadExecutor() {
        super(Looper.getMainLooper());
    }
}
