/*
 * Adds no behavior to EditStateChangeReason; it passes its reason string up unchanged, so only its
 * type sets it apart.
 */
package com.miui.home.state.api;

public class CancelShortcutMenuReason extends EditStateChangeReason {
    public CancelShortcutMenuReason(String mReason) {
        super(mReason);
    }
}
