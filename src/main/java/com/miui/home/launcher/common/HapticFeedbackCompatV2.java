/*
 * Maps launcher interaction events to numeric haptic effect IDs and plays them through a miuix
 * HapticFeedbackCompat helper built on the Application context. Each method wraps one
 * performExtHapticFeedback call in a lambda handed to the inherited performBackground, so the ID
 * choice and any condition are evaluated when that lambda runs. Support for the linear
 * back-gesture effect is probed once per instance. Most methods ignore the View they receive, and
 * one reads its context.
 */
package com.miui.home.launcher.common;

import android.view.View;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.EditStateChangeReason;

public class HapticFeedbackCompatV2 extends HapticFeedbackCompat {

    // Compat library
    private final miuix.util.HapticFeedbackCompat mHapticHelper = new miuix.util.HapticFeedbackCompat(Application.getInstance());

    // Capability
    private final boolean mSupportEffectGestureBackLinear = mHapticHelper.isSupportExtHapticFeedback(162) && mHapticHelper.isSupportExtHapticFeedback(163);

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected HapticFeedbackCompatV2() { }

    @Override
    public boolean isSupportEffectGestureBackLinear() {
        // Returns the flag cached at construction, which is true only when the helper reports both
        // effect IDs as supported; it can be computed there because mHapticHelper is declared, and
        // so initialized, before it.
        return mSupportEffectGestureBackLinear;
    }

    @Override
    public void performEnterEditMode(View view, EditStateChangeReason reason) {
        // The EditStateChangeReason is ignored, so every reason yields the same effect.
        performBackground(() -> mHapticHelper.performExtHapticFeedback(216));
    }

    public void performStartDrag(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(1));
    }

    @Override
    public void performEnterOrCreateFolder(View view) {
        // Like several methods below, this plays effect ID 0, so these events feel the same.
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performRecentViewLockChanged(View view, boolean isLock) {
        // Locking and unlocking play different IDs, and the unlock ID is also the one
        // performNotEnough plays.
        performBackground(() -> {
            if (isLock) {
                mHapticHelper.performExtHapticFeedback(206);
            } else {
                mHapticHelper.performExtHapticFeedback(207);
            }
        });
    }

    @Override
    public void performEnterRecent(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performHomeGestureAccessibilitySwitch(View view) {
        performBackground(() -> {
            // Both checks run inside the lambda and read the view's context, so view must be
            // non-null; if either check is false, nothing is played.
            if (Utilities.isRemoveScreenReaderVibrator(view.getContext()) && Utilities.isTouchExplorationEnabled(view.getContext())) {
                mHapticHelper.performExtHapticFeedback(191);
            }
        });
    }

    @Override
    public void performClearAllRecentTasks() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(213));
    }

    public void performStopScreenPinning(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performBoom() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(214));
    }

    @Override
    public void performHold(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performEnough() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(165));
    }

    @Override
    public void performGestureReadyBack() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performGestureBackHandUp() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    public void performSqueezePosition(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    public void performCheckedStateInEditMode(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(4));
    }

    public void performReadyDrop(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    // Nothing now.
    public void performInjectKeyEvent(View view) {

    }

    public void performEnterHotSeat(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    public void performFastScrollSection(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(5));
    }

    /**
     * Overrides the parent with an empty body, so uninstalling plays no effect here.
     */
    @Override
    public void performUninstall() {

    }

    public void performClickNavBarTypePreference(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(2));
    }

    public void performNotEnough() {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(207));
    }

    @Override
    public void performMeshHeavy(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performMeshNormal(View view) {
        performBackground(() -> mHapticHelper.performExtHapticFeedback(0));
    }

    @Override
    public void performPickUp(View view) {
        // Shares effect ID 1 with performStartDrag, so picking up an item and starting a drag feel
        // the same.
        performBackground(() -> mHapticHelper.performExtHapticFeedback(1));
    }

}
