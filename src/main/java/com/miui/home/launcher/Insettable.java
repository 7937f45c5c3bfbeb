package com.miui.home.launcher;

import android.graphics.Rect;

/**
 * A view that is told the window insets (system bars, cutout) to keep its content clear of.
 */
public interface Insettable {
    void setInsets(Rect insets);
}
