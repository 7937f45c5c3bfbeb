/*
 * Edit-state change reason that only hands its reason string to EditStateChangeReason.
 */
package com.miui.home.launcher.shortcuts;

import com.miui.home.state.api.EditStateChangeReason;

public class CancelShortcutMenuReason extends EditStateChangeReason {
    public CancelShortcutMenuReason(String reason) {
        super(reason);
    }
}
