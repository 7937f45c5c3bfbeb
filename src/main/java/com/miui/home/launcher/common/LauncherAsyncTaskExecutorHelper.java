/*
 * Adds static overloads that forward to the inherited AsyncTaskExecutorHelper methods of the same
 * name, filling in the Application singleton as the trailing context argument so callers need not
 * hold a Context.
 */
package com.miui.home.launcher.common;

import android.os.UserHandle;

import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.function.Consumer;

public class LauncherAsyncTaskExecutorHelper extends AsyncTaskExecutorHelper {

    public static void waitForUnlockAndRunOnUiThread(Runnable workOnUiThread,
                                                     Consumer<InterruptedException> handleInterruptedException) {
        waitForUnlockAndRunOnUiThread(workOnUiThread, handleInterruptedException, Application.getInstance());
    }

    /**
     * The only overload that takes a UserHandle, which it passes through unchanged along with the
     * work and the interrupt handler.
     */
    public static void waitForUserUnlockAndRunOnNonUiThread(Runnable work,
                                                            Consumer<InterruptedException> handlerInterruptedException,
                                                            UserHandle user) {
        waitForUserUnlockAndRunOnNonUiThread(work, handlerInterruptedException, user, Application.getInstance());
    }

    public static void waitForUnlockAndRunOnNonUiThread(Runnable work, Consumer<InterruptedException> handlerInterruptedException) {
        waitForUnlockAndRunOnNonUiThread(work, handlerInterruptedException, Application.getInstance());
    }
}
