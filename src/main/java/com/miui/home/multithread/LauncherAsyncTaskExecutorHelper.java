/*
 * Forwards each wait-for-unlock request to the base AsyncTaskExecutorHelper and adds the
 * application context from ContextProvider, so callers pass only the runnable, an
 * InterruptedException handler and, for one variant, a UserHandle.
 */
package com.miui.home.multithread;

import android.os.UserHandle;

import com.miui.home.common.ContextProvider;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.function.Consumer;

public class LauncherAsyncTaskExecutorHelper extends AsyncTaskExecutorHelper {

    public static void waitForUnlockAndRunOnUiThread(
            Runnable runnable, Consumer<InterruptedException> exceptionHandler) {
        AsyncTaskExecutorHelper.waitForUnlockAndRunOnUiThread(
                runnable, exceptionHandler, ContextProvider.INSTANCE.getAppContext());
    }

    /**
     * The only variant that takes a UserHandle, which is passed through ahead of the context.
     */
    public static void waitForUserUnlockAndRunOnNonUiThread(
            Runnable runnable, Consumer<InterruptedException> exceptionHandler, UserHandle user) {
        AsyncTaskExecutorHelper.waitForUserUnlockAndRunOnNonUiThread(
                runnable, exceptionHandler, user, ContextProvider.INSTANCE.getAppContext());
    }

    public static void waitForUnlockAndRunOnNonUiThread(Runnable runnable, Consumer<InterruptedException> exceptionHandler) {
        AsyncTaskExecutorHelper.waitForUnlockAndRunOnNonUiThread(
                runnable, exceptionHandler, ContextProvider.INSTANCE.getAppContext());
    }
}
