/*
 * Gives bottom-sheet lifecycle callbacks empty bodies, so a subclass overrides only the events it
 * needs.
 */
package com.miui.home.launcher.bottomsheet;

public abstract class BottomSheetListenerAdapter {
    public void onBottomSheetShowStart() {
    }

    public void onBottomSheetShow() {
    }

    public void onBottomSheetDismissStart() {
    }

    public void onBottomSheetDismiss() {
    }
}
