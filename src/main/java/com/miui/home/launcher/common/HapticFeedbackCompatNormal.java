package com.miui.home.launcher.common;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.miui.home.launcher.EditStateChangeReason;

/**
 * Haptic effects for devices with an ordinary vibration motor: only entering edit mode, picking
 * an item up and entering recents vibrate; the other events give no feedback.
 */
public class HapticFeedbackCompatNormal extends HapticFeedbackCompat {

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        return false;
    }

    @Override
    public void performBoom() {
    }

    @Override
    public void performClearAllRecentTasks() {
    }

    @Override
    public void performEnough() {
    }

    @Override
    public void performEnterEditMode(View view, EditStateChangeReason reason) {
        performBackground(() -> view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS));
    }

    @Override
    public void performEnterOrCreateFolder(View view) {
    }

    @Override
    public void performEnterRecent(View view) {
        performBackground(() -> view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY));
    }

    @Override
    public void performGestureBackHandUp() {
    }

    @Override
    public void performGestureReadyBack() {
    }

    @Override
    public void performHold(View view) {
    }

    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
    }

    @Override
    public void performMeshHeavy(View view) {
    }

    @Override
    public void performMeshNormal(View view) {
    }

    @Override
    public void performPickUp(View view) {
        performBackground(() -> view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS));
    }

    @Override
    public void performRecentViewLockChanged(View view, boolean isLock) {
    }

    @Override
    public void performUninstall() {
    }
}
