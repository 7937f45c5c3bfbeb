/*
 * Wraps one of two recents animation controllers, chosen by the constructor: the window manager's
 * or the shell's. Each method calls the window manager controller directly when it is set.
 * Otherwise it calls the shell controller through callShell, which finds a public method by name
 * and exact parameter types. Errors are logged and swallowed, so callers never see an exception;
 * screenshotTask then returns an empty ThumbnailData rather than null.
 */
package com.android.systemui.shared.recents.system;

import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.internal.os.IResultReceiver;
import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.lang.reflect.Method;

/**
 * The controller of a running recents animation, from the window manager or (in shell
 * transitions) from the shell; the shell's controller is reached by its method names.
 */
public class RecentsAnimationControllerCompat {
    private static final String TAG = "RecentsAnimationControllerCompat";

    /**
     * Each constructor sets one of these two fields and leaves the other null, so at most one is
     * non-null.
     */
    private final android.view.IRecentsAnimationController mAnimationController;
    private final com.android.wm.shell.recents.IRecentsAnimationController mShellController;

    public RecentsAnimationControllerCompat(android.view.IRecentsAnimationController animationController) {
        mAnimationController = animationController;
        mShellController = null;
    }

    public RecentsAnimationControllerCompat(com.android.wm.shell.recents.IRecentsAnimationController shellController) {
        mAnimationController = null;
        mShellController = shellController;
    }

    /** The wrapped controller (the shell's or the window manager's), or null. */
    public Object getAnimationController() {
        // Only one field is set, so this returns whichever controller was given.
        return mShellController != null ? mShellController : mAnimationController;
    }

    private Object callShell(String name, Class<?>[] types, Object... args) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly; primitive parameters must be given as int.class or boolean.class, not
            // as their boxed classes.
            Method method = mShellController.getClass().getMethod(name, types);
            // The varargs call boxes the arguments and invoke unboxes them; a missing method, an
            // access error or an exception thrown inside the call (wrapped as
            // InvocationTargetException) is logged and gives null.
            return method.invoke(mShellController, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "Failed to call " + name, e);
            return null;
        }
    }

    public ThumbnailData screenshotTask(int taskId) {
        TaskSnapshot snapshot = null;
        try {
            if (mAnimationController != null) {
                snapshot = mAnimationController.screenshotTask(taskId);
            } else if (mShellController != null) {
                Object result = callShell("screenshotTask", new Class<?>[]{int.class}, taskId);
                // A null result from callShell, or a result of any other type, leaves the snapshot
                // null.
                snapshot = result instanceof TaskSnapshot ? (TaskSnapshot) result : null;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to screenshot task", e);
        }
        if (snapshot == null) {
            // With no snapshot, a ThumbnailData holding null info and a null bitmap is returned
            // instead of null.
            return new ThumbnailData(null, null);
        }
        TaskThumbnailInfo info = new TaskThumbnailInfo();
        android.graphics.Bitmap bitmap = null;
        // Width, height and the bitmap come only from the hardware buffer; without a buffer, width
        // and height are left unset and the bitmap stays null, while orientation, insets,
        // appearance and windowing mode are still copied.
        if (snapshot.getHardwareBuffer() != null) {
            info.taskWidth = snapshot.getHardwareBuffer().getWidth();
            info.taskHeight = snapshot.getHardwareBuffer().getHeight();
            bitmap = android.graphics.Bitmap.wrapHardwareBuffer(snapshot.getHardwareBuffer(), snapshot.getColorSpace());
        }
        info.screenOrientation = snapshot.getOrientation();
        info.insets.set(snapshot.getContentInsets());
        info.appearance = snapshot.getAppearance();
        info.mWindowMod = snapshot.getWindowingMode();
        return new ThumbnailData(info, bitmap);
    }

    public void setInputConsumerEnabled(boolean enabled) {
        try {
            if (mAnimationController != null) {
                mAnimationController.setInputConsumerEnabled(enabled);
            } else if (mShellController != null) {
                // callShell's return value is not needed here and is dropped, including the null
                // it gives on failure.
                callShell("setInputConsumerEnabled", new Class<?>[]{boolean.class}, enabled);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set input consumer enabled state", e);
        }
    }

    public void setAnimationTargetsBehindSystemBars(boolean behindSystemBars) {
        try {
            if (mAnimationController != null) {
                mAnimationController.setAnimationTargetsBehindSystemBars(behindSystemBars);
            } else if (mShellController != null) {
                callShell("setAnimationTargetsBehindSystemBars", new Class<?>[]{boolean.class}, behindSystemBars);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set whether animation targets are behind system bars", e);
        }
    }

    public void hideCurrentInputMethod() {
        // Here the shell controller is checked first, and the window manager controller's method
        // is also found by reflection, so a controller without that method only logs the failure.
        if (mShellController != null) {
            callShell("hideCurrentInputMethod", new Class<?>[0]);
        } else if (mAnimationController != null) {
            try {
                mAnimationController.getClass().getMethod("hideCurrentInputMethod").invoke(mAnimationController);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Failed to hide the input method", e);
            }
        }
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        try {
            if (mAnimationController != null) {
                mAnimationController.setWillFinishToHome(willFinishToHome);
            } else if (mShellController != null) {
                callShell("setWillFinishToHome", new Class<?>[]{boolean.class}, willFinishToHome);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set overview reached state", e);
        }
    }

    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        // Passes no result receiver; the three-argument form hands this null on to either
        // controller.
        finish(toHome, sendUserLeaveHint, null);
    }

    /** Ends the animation, leaving home (toHome) or the app in front. */
    public void finish(boolean toHome, boolean sendUserLeaveHint, IResultReceiver finishCb) {
        try {
            if (mAnimationController != null) {
                mAnimationController.finish(toHome, sendUserLeaveHint, finishCb);
            } else if (mShellController != null) {
                // These parameter types must match the shell method's signature exactly, or the
                // lookup fails and the call is only logged.
                callShell("finish", new Class<?>[]{boolean.class, boolean.class, IResultReceiver.class},
                        toHome, sendUserLeaveHint, finishCb);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to finish recents animation", e);
        }
    }

    /** Ends the animation of a split-screen transition; only the shell's controller knows it. */
    public void finishForSosc(int transition, boolean toOverview, boolean toHome, boolean sendUserLeaveHint) {
        if (mShellController != null) {
            callShell("finishForSosc", new Class<?>[]{int.class, boolean.class, boolean.class, boolean.class},
                    transition, toOverview, toHome, sendUserLeaveHint);
        } else {
            // The window manager controller has no such call, so the transition and toOverview are
            // dropped and a plain finish runs with toHome and sendUserLeaveHint.
            finish(toHome, sendUserLeaveHint);
        }
    }
}
