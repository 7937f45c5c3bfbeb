package com.android.systemui.shared.recents.utilities;

/** Told when the shell has finished a transition that the launcher animated. */
public interface ShellTransitionCallback {
    void onFinish();
}
