/*
 * Adds a worker-thread assertion that compares the calling thread, through the inherited
 * isSameLooper, against LauncherModel's worker looper and throws an IllegalStateException with no
 * message on any other thread.
 */
package com.miui.home.launcher.common;

import com.miui.home.launcher.LauncherModel;
import com.miui.home.library.utils.Preconditions;

public class LauncherPreconditions extends Preconditions {

    public static void assertWorkerThread() {
        if (!isSameLooper(LauncherModel.getWorkerLooper())) {
            throw new IllegalStateException();
        }
    }
}
