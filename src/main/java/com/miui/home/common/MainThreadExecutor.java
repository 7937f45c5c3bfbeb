/*
 * Executor built on the main Looper, plus one shared static instance for posting work there.
 */
package com.miui.home.common;

import android.os.Looper;

import com.miui.launcher.utils.LooperExecutor;

public class MainThreadExecutor extends LooperExecutor {
  public static final MainThreadExecutor MAIN_THREAD_EXECUTOR = new MainThreadExecutor();

  public MainThreadExecutor() {
    super(Looper.getMainLooper());
  }
}
