package com.miui.home.recents;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.recents.anim.StateManager;

/** Runs the launcher's side of app open and close animations. */
public abstract class LauncherAppTransitionManager {
    public static LauncherAppTransitionManager newInstance(Context context) {
        return new LauncherAppTransitionManagerImpl(context);
    }

    /** Options that open an app from the given view, growing from its rect. */
    public ActivityOptions getActivityLaunchOptions(BaseLauncher launcher, View v, Rect rect) {
        if (v == null || rect == null) {
            return ActivityOptions.makeBasic();
        }
        return ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
    }

    /** Whether an app is opening from home right now. */
    public boolean isOpenAnimRunning() {
        return StateManager.Companion.getInstance().isOpenFromHomeAnimRunning();
    }

    public abstract void onFsGestureStart();

    public abstract void registerRemoteTransitions();

    public abstract void unregisterRemoteTransitions();

    /** Drops what the manager holds; subclasses release their own parts. */
    public void release() {
        unregisterRemoteTransitions();
    }
}
