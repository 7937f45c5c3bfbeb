/*
 * Installs itself as the process-wide default uncaught exception handler as soon as it is
 * constructed, keeping the previous handler. A throwable matches when it or any cause in its chain
 * is a DeadSystemException or an OutOfMemoryError, or has a message containing a listed string. A
 * matching throwable is recorded through FirebaseCrashUtils, where it is sent only if reporting is
 * allowed, and then the process is killed after one second. Every other throwable goes to the
 * previous handler when there is one.
 */
package com.miui.privacy.firebase;

import android.os.DeadSystemException;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * class For handle unCaughtException
 */
public class MiuiUnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final ArrayList<String> mUnCaughtExceptionList = new ArrayList<>();

    private Thread.UncaughtExceptionHandler mOriginalUncaughtExceptionHandler;

    public MiuiUnCaughtExceptionHandler() {
        // Saved before the replacement so that unmatched throwables can still reach the earlier
        // handler; it may be null.
        mOriginalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        initUnCaughtException();
    }


    private void initUnCaughtException() {
        // These entries match as substrings of the message at any level of the cause chain.
        mUnCaughtExceptionList.add("android:layout/decor_caption: width and height must be > 0");
        mUnCaughtExceptionList.add("android.os.DeadSystemException");
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (isLocalHandleThrowable(e)) {
            FirebaseCrashUtils.getInstance().logException(e);
            exitApp();
        } else {
            if (mOriginalUncaughtExceptionHandler != null) {
                mOriginalUncaughtExceptionHandler.uncaughtException(t, e);
            }

        }
    }

    /**
     * Walks e, then e.getCause(), and so on until null. For example, a RuntimeException whose
     * cause is a DeadSystemException matches on the second step.
     */
    private boolean isLocalHandleThrowable(Throwable throwable) {
        Throwable ex = throwable;
        while (ex != null) {
            if (isFilterCause(ex)) {
                return true;
            }
            ex = ex.getCause();
        }
        return false;
    }

    private boolean isFilterCause(Throwable e) {

        String message = e.getMessage();

        // The type checks come before the message checks, so these two types match even when the
        // message is null.
        if (e instanceof DeadSystemException) {
            Log.i("MiuiUnCaughtExceptionHandler", "DeadSystemException return true");
            return true;
        } else if (e instanceof OutOfMemoryError) {
            Log.i("MiuiUnCaughtExceptionHandler", "OutOfMemoryError return true");
            return true;
        }

        for (String str_checked : mUnCaughtExceptionList) {
            if (isMessageContains(message, str_checked)) {
                Log.e("MiuiUnCaughtExceptionHandler", "MiuiUnCaughtExceptionHandler + isFilterCause message: " + message);
                return true;
            }
        }

        return false;
    }

    private boolean isMessageContains(String message, String str_checked) {
        return message != null && message.contains(str_checked);
    }

    private void exitApp() {
        // Sleeps one second, then kills its own process by pid, with System.exit(1) as a second
        // way out.
        SystemClock.sleep(1000);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
