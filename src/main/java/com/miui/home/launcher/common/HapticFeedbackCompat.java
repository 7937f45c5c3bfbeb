/*
 * Declares the launcher's haptic feedback operations and picks one implementation for the process.
 * getInstance lazily creates a HapticFeedbackCompatLinear when HapticFeedbackUtil reports linear
 * motor support and a HapticFeedbackCompatNormal otherwise, then returns that same object on later
 * calls. Subclasses can hand feedback to performBackground, which runs it on the background
 * thread.
 */
package com.miui.home.launcher.common;

import android.util.Log;
import android.view.View;

import com.miui.home.launcher.EditStateChangeReason;

import miui.util.HapticFeedbackUtil;

public abstract class HapticFeedbackCompat {
    private static HapticFeedbackCompat sInstance;
    private static final Object sInstanceLock = new Object();

    public abstract boolean isSupportEffectGestureBackLinear();

    public abstract void performBoom();

    public abstract void performClearAllRecentTasks();

    public abstract void performEnough();

    public abstract void performEnterEditMode(View view, EditStateChangeReason editStateChangeReason);

    public abstract void performEnterOrCreateFolder(View view);

    public abstract void performEnterRecent(View view);

    public abstract void performGestureBackHandUp();

    public abstract void performGestureReadyBack();

    public abstract void performHold(View view);

    public abstract void performHomeGestureAccessibilitySwitch(View view);

    public abstract void performMeshHeavy(View view);

    public abstract void performMeshNormal(View view);

    public abstract void performPickUp(View view);

    public abstract void performRecentViewLockChanged(View view, boolean isLock);

    public abstract void performUninstall();

    protected void performBackground(final Runnable hapticCommand) {
        // Posting at the front lets feedback run before background work that is already waiting.
        BackgroundThread.postAtFrontOfQueue(new Runnable() {
            public void run() {
                try {
                    // Any exception from the haptic command is logged and swallowed so it does not
                    // escape on the background thread.
                    hapticCommand.run();
                } catch (Exception e) {
                    Log.e("Launcher.Haptic", "performHapticFeedback error", e);
                }
            }
        });
    }

    public static HapticFeedbackCompat getInstance() {
        HapticFeedbackCompat hapticFeedbackCompat;
        // The lock makes the null check and creation one step, so concurrent first callers share a
        // single instance.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                if (HapticFeedbackUtil.isSupportLinearMotorVibrate()) {
                    sInstance = new HapticFeedbackCompatLinear();
                } else {
                    sInstance = new HapticFeedbackCompatNormal();
                }
            }
            hapticFeedbackCompat = sInstance;
        }
        return hapticFeedbackCompat;
    }
}
