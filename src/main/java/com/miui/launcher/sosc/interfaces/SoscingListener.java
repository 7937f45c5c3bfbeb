package com.miui.launcher.sosc.interfaces;

import com.miui.launcher.sosc.module.SoscEvent;

/** Observes split-screen (sosc) state changes of the launcher window. */
public interface SoscingListener {
    void onSoscChange(SoscEvent event);

    /** Tells whether this observer is still animating the last change. */
    boolean isInSoscing();

    void cancelSoscingAnim(boolean ignoreRotate);
}
