/*
 * Two shared executors, created at class load: one runs on the main looper, the other on the
 * background looper from UiThreadHelper.
 */
package com.miui.home.recents.util;

import android.os.Looper;

import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.launcher.utils.LooperExecutor;

public class Executors {
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());
    public static final LooperExecutor UI_HELPER_EXECUTOR = new LooperExecutor(UiThreadHelper.getBackgroundLooper());
}
