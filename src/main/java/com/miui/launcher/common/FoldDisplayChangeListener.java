package com.miui.launcher.common;

/** Told when a display folds or unfolds. */
public interface FoldDisplayChangeListener {
    void onDisplayFoldChanged(int displayId, boolean folded);
}
