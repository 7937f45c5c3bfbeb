package com.miui.home.recents;

import android.content.Context;

/** The transition manager of the launcher, which also runs the quick switch and recents animations. */
public class LauncherAppTransitionManagerImpl extends QuickstepAppTransitionManagerImpl {
    public LauncherAppTransitionManagerImpl(Context context) {
        super(context);
    }

    /** Entering recents from an app: an open animation still running is broken off. */
    public void onEnterRecentsFromApp() {
        breakOpenAnim();
    }
}
