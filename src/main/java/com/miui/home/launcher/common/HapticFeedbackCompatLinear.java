package com.miui.home.launcher.common;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.EditStateChangeReason;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackConstants;

/**
 * Haptic effects for devices with a linear vibration motor, which play the MIUI effect ids.
 */
public class HapticFeedbackCompatLinear extends HapticFeedbackCompat {
    private final miuix.util.HapticFeedbackCompat mHapticHelper;
    private final boolean mSupportEffectGestureBackLinear;

    /** Gesture-back support needs both the ready (162) and the hand-up (163) effect. */
    HapticFeedbackCompatLinear() {
        mHapticHelper = new miuix.util.HapticFeedbackCompat(Application.getInstance());
        mSupportEffectGestureBackLinear = mHapticHelper.isSupportExtHapticFeedback(162)
                && mHapticHelper.isSupportExtHapticFeedback(163);
    }

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        return mSupportEffectGestureBackLinear;
    }

    @Override
    public void performBoom() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(172));
    }

    @Override
    public void performClearAllRecentTasks() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(90));
    }

    @Override
    public void performEnough() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(165));
    }

    @Override
    public void performEnterEditMode(View view, EditStateChangeReason reason) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(87));
    }

    @Override
    public void performEnterOrCreateFolder(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_HOLD);
    }

    @Override
    public void performEnterRecent(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_HOLD);
    }

    @Override
    public void performGestureBackHandUp() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(163));
    }

    @Override
    public void performGestureReadyBack() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(162));
    }

    @Override
    public void performHold(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_HOLD);
    }

    /** Plays only while the screen reader is on, which otherwise gives its own vibration. */
    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
        performBackground(() -> {
            AccessibilityManager manager = view.getContext().getSystemService(AccessibilityManager.class);
            if (manager != null && manager.isTouchExplorationEnabled()) {
                mHapticHelper.performExtHapticFeedback(191);
            }
        });
    }

    @Override
    public void performMeshHeavy(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_HEAVY);
    }

    @Override
    public void performMeshNormal(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_MESH_NORMAL);
    }

    @Override
    public void performPickUp(View view) {
        HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_PICK_UP);
    }

    @Override
    public void performRecentViewLockChanged(View view, boolean isLock) {
        if (isLock) {
            HapticCompat.performHapticFeedbackAsync(view, HapticFeedbackConstants.MIUI_SWITCH);
        } else {
            performBackground(() -> mHapticHelper.performHapticFeedback(HapticFeedbackConstants.MIUI_SWITCH, 1));
        }
    }

    @Override
    public void performUninstall() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(83));
    }
}
