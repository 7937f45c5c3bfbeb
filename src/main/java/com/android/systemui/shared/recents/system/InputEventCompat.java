package com.android.systemui.shared.recents.system;

import android.view.InputEvent;

/** Reaches the hidden display-id setter of input events. */
public class InputEventCompat {
    public static void setDisplayId(InputEvent event, int displayId) {
        event.setDisplayId(displayId);
    }
}
